package ui.widget;

/**
 * Presenter 的基础接口
 */
public interface BasePresenter {
    void start();
}

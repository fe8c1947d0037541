/*
 * Contract for a view paired with a presenter of type T: it receives the presenter and reports
 * whether it is active.
 */
package ui.widget;

/**
 * View 的基础接口
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

    boolean isActive();
}

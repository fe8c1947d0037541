/*
 * Adds load-more to a pull-to-refresh layout. It finds its first ListView child, after inflation
 * or on a later layout, and becomes that list's scroll listener. Each onScroll checks whether the
 * last row is visible. If no load, refresh or end-of-data flag blocks it, onScroll sets the
 * loading flag and calls onLoad. The caller must clear that flag with setLoading(false) or
 * setNoMoreLoading(true) once a page arrives, or paging stays stopped.
 */
package ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新，并在列表滑到最后一行时加载更多。
 * 加载中或已没有更多时不再回调 onLoad；setNoMoreLoading 同时结束加载状态。
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean mIsLoading;
    private boolean mNoMoreLoading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findListView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Picks up a list added after inflation; once one is found this search stops running.
        if (mListView == null) {
            findListView();
        }
    }

    /**
     * 找到布局里的 ListView 并监听它的滑动
     */
    private void findListView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                mListView = (ListView) child;
                // This replaces any scroll listener the list already had.
                mListView.setOnScrollListener(this);
                return;
            }
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    /**
     * 没有更多数据时不再加载，同时结束正在加载的状态
     */
    public void setNoMoreLoading(boolean noMoreLoading) {
        mNoMoreLoading = noMoreLoading;
        if (noMoreLoading) {
            mIsLoading = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 只有列表里有数据行（不算头部）且最后一行可见时才加载，刷新中不加载
        boolean hasRows = mListView != null && totalItemCount > mListView.getHeaderViewsCount();
        // For example, first 5, visible 6 and total 11 give 5 + 6 >= 11, so the last row is on
        // screen; zero visible items never trigger.
        boolean lastRowVisible = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (hasRows && lastRowVisible && !mIsLoading && !mNoMoreLoading && !isRefreshing()
                && mOnLoadListener != null) {
            // Setting the flag before the callback keeps the repeated onScroll calls of one fling
            // from asking for the same page twice.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * 加载更多的回调
     */
    public interface OnLoadListener {
        void onLoad();
    }
}

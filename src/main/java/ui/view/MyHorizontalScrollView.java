/*
 * A horizontal strip that shows one view per adapter item: the constructor puts a single
 * horizontal LinearLayout inside the scroll view, and initDatas refills that container from a
 * BaseAdapter. Nothing is recycled, so each call builds every item view anew.
 */
package ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滑动的图片/视频条：内部一个横向 LinearLayout，每一项一个视图
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout mContainer;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container is the scroll view's only child, as HorizontalScrollView allows just one;
        // its height fills the strip and its width grows with the items.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 清空后按适配器的每一项添加一个视图
     */
    public void initDatas(BaseAdapter adapter) {
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getView(i, null, mContainer);
            mContainer.addView(itemView);
        }
    }
}

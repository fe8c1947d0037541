/*
 * Wraps one item view for BaseRecyclerAdapter and returns its children by id, typed as ImageView
 * or TextView.
 */
package ui.util.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用ViewHolder，按id查找的控件缓存起来，重复绑定时不再findViewById。
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    private View getView(int id) {
        View view = mViews.get(id);
        // A missing id stores null, and since get also returns null for it, the lookup repeats on
        // each call.
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public ImageView getImageView(int id) {
        // The cast throws ClassCastException if the id belongs to another kind of view.
        return (ImageView) getView(id);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }
}

/*
 * Base adapter that inflates item views from a subclass layout, binds each position's item through
 * bindData and reports clicks to one optional listener. The click handler is attached once per
 * holder and reads the listener and the position at click time, so a listener set later, or an
 * item that has moved, still reports correctly.
 */
package ui.util.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView适配器基类：子类给出条目布局并绑定数据。
 * 传入的列表直接作为mItems保存（不复制），调用方与适配器共用同一个列表。
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected List mItems;
    protected Context mContext;
    protected LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context ctx, List list) {
        mItems = list;
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void bindData(RecyclerViewHolder holder, int position, Object item);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerViewHolder holder = new RecyclerViewHolder(mInflater.inflate(getItemLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击条目时回调当前的布局位置
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // bindData receives the raw element at that index, and subclasses cast it to their own
        // type.
        bindData(holder, position, mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * 追加到列表末尾并刷新
     */
    public void addAll(List list) {
        // Appends to the shared list, so the caller's list grows too, and notifyDataSetChanged
        // rebinds all rows.
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}

/*
 * List adapter for discover entries. It keeps RemoteScript items in the base class's mItems and
 * inflates game_list_item for every row. Each row gets its icon, title, content and date from the
 * item at the holder's position, with the image URL loaded through Glide. addData appends items
 * and refreshData replaces them; both then redraw every row.
 */
package ui.util.recyclerview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.app.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ui.data.source.RemoteScript;

/**
 * 发现列表adapter适配器
 */

public class DiscoverRecycleAdapter extends BaseRecyclerAdapter {

    public DiscoverRecycleAdapter(Context ctx, List list) {
        super(ctx, list);
    }

    public ArrayList<RemoteScript> getAll() {
        // The unchecked cast holds only if the list given to the constructor is an ArrayList of
        // RemoteScript.
        return (ArrayList<RemoteScript>) mItems;
    }

    public void addData(ArrayList<RemoteScript> items) {
        // Appends to the end of the current list; duplicates are not filtered.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void refreshData(ArrayList<RemoteScript> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.game_list_item;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, Object item) {
        ImageView ivIcon = holder.getImageView(R.id.iv_icon);
        TextView tvTitle = holder.getTextView(R.id.tv_title);
        TextView tvContent = holder.getTextView(R.id.tv_content);
        TextView tvDateTime = holder.getTextView(R.id.tv_date);

        // Reads the item by holder.getLayoutPosition() instead of the position argument; both name
        // the row being bound.
        RemoteScript script = (RemoteScript) this.mItems.get(holder.getLayoutPosition());
        // 加载网络图片
        Glide.with(mContext)
                .load(script.getImgUrl())
                .into(ivIcon);

        tvTitle.setText(script.getTitle());
        tvContent.setText(script.getContent());
        tvDateTime.setText(script.getDate());
    }
}

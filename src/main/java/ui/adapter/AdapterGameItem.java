/*
 * Feeds RemoteScript rows to a ListView from its own internal list. refreshData replaces the rows
 * and loadMoreData appends a page, and both end by notifying the list. getView recycles row views,
 * keeping a ViewHolder in each row's tag, and binds title, content, date and a Glide-loaded icon.
 */
package ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.app.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ui.data.source.RemoteScript;

/**
 * 发现列表和搜索结果列表的适配器
 */
public class AdapterGameItem extends BaseAdapter {
    private Activity mActivity;
    private LayoutInflater mInflater;
    /** 适配器自己的列表：调用方之后改动自己的集合（如搜索前清空）不影响列表 */
    private final List<RemoteScript> mScriptList = new ArrayList<>();

    /**
     * data 可以为空（发现页先传 null，数据到达后 refreshData）
     */
    public AdapterGameItem(Activity activity, List<RemoteScript> data) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
        // The constructor reuses the append path, so a null list starts the adapter empty but
        // still notifies.
        loadMoreData(data);
    }

    /**
     * 用新的数据替换列表内容
     */
    public void refreshData(List<RemoteScript> data) {
        // Clears, then appends: refreshData(null) empties the list and still notifies.
        mScriptList.clear();
        loadMoreData(data);
    }

    /**
     * 把下一页数据追加到列表末尾
     */
    public void loadMoreData(List<RemoteScript> data) {
        if (data != null) {
            // addAll copies the references into the adapter's list, so clearing the caller's
            // collection later leaves the rows in place.
            mScriptList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mScriptList.size();
    }

    @Override
    public RemoteScript getItem(int position) {
        // Out-of-range positions return null rather than throwing; getView skips binding in that
        // case.
        return (position >= 0) && (position < mScriptList.size()) ? mScriptList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Its ViewHolder is stored as the
        // tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.game_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RemoteScript script = getItem(position);
        if (script != null) {
            viewHolder.tvTitle.setText(script.getTitle());
            viewHolder.tvContent.setText(script.getContent());
            viewHolder.tvDate.setText(script.getDate());
            // 加载网络图标
            Glide.with(mActivity).load(script.getImgUrl()).into(viewHolder.ivIcon);
        }
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        TextView tvDate;
    }
}

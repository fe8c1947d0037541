/*
 * Shows RecordItem entries as log_list_item rows with title and date. Each row's delete icon is
 * hidden, and a second icon passes the row's position to the ChangeToTheLogFile callback given to
 * the constructor. getView reuses a recycled row through its ViewHolder tag, and initViews rebinds
 * it. setData swaps in a new list, refreshData refills the held list in place, and both make the
 * list view redraw.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.app.R;

import java.util.ArrayList;
import java.util.List;

import ui.activity.annotation.Injector;
import ui.activity.annotation.ViewId;
import ui.bean.RecordItem;

public class AdapterLogFilesItem extends BaseAdapter {
    /**
     * Backing list; when null the adapter reports no rows. It is the caller's own list object, so
     * refreshData changes the caller's list too.
     */
    private List<RecordItem> mRecordItemDataList;
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ChangeToTheLogFile mChangeToTheLogFile;

    public AdapterLogFilesItem(Activity context, ArrayList<RecordItem> data,
            ChangeToTheLogFile changeToTheLogFile) {
        this.mRecordItemDataList = data;
        this.mContext = context;
        this.mActivity = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mChangeToTheLogFile = changeToTheLogFile;
    }

    @Override
    public int getCount() {
        return (mRecordItemDataList != null) ? mRecordItemDataList.size() : 0;
    }

    @Override
    public RecordItem getItem(int position) {
        // Returns null for a null list or a position outside 0..size-1, e.g. position 3 of a
        // three-item list.
        return (mRecordItemDataList != null) && (position >= 0)
                && (position < mRecordItemDataList.size()) ? mRecordItemDataList.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A holder is built and filled only when a new row is inflated, and is kept as its tag so
        // recycled rows skip the view lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.log_list_item, parent, false);
            Injector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initViews(viewHolder, position, parent);
        return convertView;
    }

    private void initViews(ViewHolder viewHolder, final int position, final ViewGroup parent) {
        // Visibility and icon are set on every bind, so a recycled row always ends in the same
        // state.
        viewHolder.ivDelete.setVisibility(View.GONE);
        viewHolder.ivToTheScriptLog.setVisibility(View.VISIBLE);
        viewHolder.ivIcon.setImageResource(R.drawable.contain_script_file);
        RecordItem data = getItem(position);
        if (data != null) {
            viewHolder.tvTitle.setText(data.getTitle());
            viewHolder.tvDateTime.setText(data.getDate());
        }

        viewHolder.ivToTheScriptLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; if the list has since shrunk,
                // e.g. to three items while position is 4, the tap is ignored.
                if ((position >= 0) && (position < mRecordItemDataList.size())) {
                    mChangeToTheLogFile.changeToTheLogFile(position);
                }
            }
        });
    }

    public void setData(ArrayList<RecordItem> dataList) {
        mRecordItemDataList = dataList;
        notifyDataSetChanged();
    }

    public void refreshData(ArrayList<RecordItem> dataList) {
        // Clears and refills the held list object itself; if dataList is that same object, clear
        // empties it first and the list ends empty.
        mRecordItemDataList.clear();
        mRecordItemDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        @ViewId(R.id.iv_icon)
        private ImageView ivIcon;

        @ViewId(R.id.tv_title)
        private TextView tvTitle;

        @ViewId(R.id.tv_date)
        private TextView tvDateTime;

        @ViewId(R.id.iv_delete)
        private ImageView ivDelete;

        @ViewId(R.id.to_the_script_log_iv)
        private ImageView ivToTheScriptLog;
    }

    public interface ChangeToTheLogFile {
        void changeToTheLogFile(int position);
    }

}

/*
 * Shows RecordItem entries as log_list_item rows with title and date, and deletes a row's folder
 * on external storage straight from its delete icon, with no confirmation. The item's date field
 * picks the folder: when it equals the app_name string the path is under ais_debug, otherwise
 * under AisDownloaded with the date as an extra folder. After deleting, the item is removed from
 * the held list and the list view redraws. The redraw rebinds the remaining rows with their new
 * positions.
 */
package ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import api.ContextUtil;

import com.ais.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ui.activity.annotation.Injector;
import ui.activity.annotation.ViewId;
import ui.bean.RecordItem;
import ui.util.FileUtils;

public class AdapterLogsItem extends BaseAdapter {
    /**
     * When null, getCount reports no rows; it is the caller's list object, so removals and
     * refreshData change the caller's list as well.
     */
    private List<RecordItem> mRecordItemDataList;
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private Dialog mDialog;

    public AdapterLogsItem(Activity context, ArrayList<RecordItem> data) {
        this.mRecordItemDataList = data;
        this.mContext = context;
        this.mActivity = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return (mRecordItemDataList != null) ? mRecordItemDataList.size() : 0;
    }

    @Override
    public RecordItem getItem(int position) {
        return (mRecordItemDataList != null) && (position >= 0)
                && (position < mRecordItemDataList.size()) ? mRecordItemDataList.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is created only for a newly inflated row and kept as its tag, so recycled
        // rows reuse it.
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

    private void initViews(final ViewHolder viewHolder, final int position, ViewGroup parent) {

        RecordItem data = getItem(position);
        if (data != null) {
            viewHolder.tvTitle.setText(data.getTitle());
            viewHolder.tvDateTime.setText(data.getDate());
        }

        // The listener captures this bind's position; the notifyDataSetChanged after a removal
        // rebinds rows, so later taps use the shifted positions.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theScriptName = mRecordItemDataList.get(position).getTitle();
                String theScriptId = mRecordItemDataList.get(position).getDate();
                String appName = ContextUtil.getInstance().getString(R.string.app_name);
                // Compares the item's date field with the app_name string resource to choose
                // between the two base folders.
                if (appName.equals(theScriptId)) {
                    String rootScriptFileDir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + "ais_debug";
                    String outTargetFileDir = rootScriptFileDir + File.separator + theScriptName;
                    File theScriptFile = new File(outTargetFileDir);
                    // For title "log1" this branch deletes <external storage>/ais_debug/log1; the
                    // date is not part of this path.
                    FileUtils.deleteAllFilesOfDir(theScriptFile);
                    mRecordItemDataList.remove(position);
                    AdapterLogsItem.this.notifyDataSetChanged();
                } else {
                    String rootScriptFileDir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + "AisDownloaded";
                    // For title "log1" and date "42" this yields <external
                    // storage>/AisDownloaded/42/log1.
                    String outTargetFileDir = rootScriptFileDir + File.separator + theScriptId
                            + File.separator + theScriptName;
                    File theScriptFile = new File(outTargetFileDir);
                    FileUtils.deleteAllFilesOfDir(theScriptFile);
                    mRecordItemDataList.remove(position);
                    AdapterLogsItem.this.notifyDataSetChanged();
                }
            }
        });
    }

    public void setData(ArrayList<RecordItem> dataList) {
        mRecordItemDataList = dataList;
        notifyDataSetChanged();
    }

    public void refreshData(ArrayList<RecordItem> dataList) {
        // Refills the held list in place; passing that same list object leaves it empty, since
        // clear runs before addAll.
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
    }
}

/*
 * Shows RecordItem entries as record_list_item rows with title, date, an image that Glide loads
 * from the item's URL, an update badge for items flagged as new versions, and a delete icon. The
 * badge opens DetailActivity with the item's id, title, image URL, date and version name. Delete
 * opens a confirmation dialog kept in mDialog. Confirming removes the item's database record
 * through ScriptDetailDBUtil, then its folder under AisDownloaded, then the row itself; closing
 * only dismisses the dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.app.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ui.activity.DetailActivity;
import ui.activity.annotation.Injector;
import ui.activity.annotation.ViewId;
import ui.bean.RecordItem;
import ui.db.utils.ScriptDetailDBUtil;
import ui.util.FileUtils;

public class AdapterRecordItem extends BaseAdapter {
    /**
     * When null, getCount reports no rows; it is the caller's list object, so deletes and
     * refreshData change it in place.
     */
    private List<RecordItem> mRecordItemDataList;
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * The dialog opened by the latest delete tap; set on each tap and reset to null when the
     * dialog is closed either way.
     */
    private Dialog mDialog;

    public AdapterRecordItem(Activity context, ArrayList<RecordItem> data) {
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
        // Out-of-range positions, e.g. 5 in a five-item list, give null rather than throwing.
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
        // The holder is built only for a newly inflated row and kept as its tag, so recycled rows
        // reuse the looked-up views.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.record_list_item, parent, false);
            Injector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initViews(viewHolder, position, parent);
        return convertView;
    }

    private void initViews(final ViewHolder viewHolder, final int position, final ViewGroup parent) {

        RecordItem data = getItem(position);
        if (data != null) {
            viewHolder.tvTitle.setText(data.getTitle());
            viewHolder.tvDateTime.setText(data.getDate());

            // Each bind starts a new Glide load into the same ImageView, so a recycled row's icon
            // is replaced by this item's image.
            Glide.with(mContext).load(data.getImgUrl()).into(viewHolder.ivIcon);
        }

        // The flag is cleared as soon as the badge is shown, so a later bind of the same item does
        // not show it again. Tapping the badge hides it before opening the detail screen. A row
        // without the flag hides it, as a recycled view may still show an earlier item's badge.
        if (data.mIsNewVersion) {
            data.mIsNewVersion = false;
            viewHolder.ivUpdate.setVisibility(View.VISIBLE);
            viewHolder.ivUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.ivUpdate.setVisibility(View.INVISIBLE);
                    // Looks the item up again at tap time, using the position captured at bind.
                    RecordItem script = getItem(position);
                    DetailActivity.startDetail(mActivity, script.getId(), script.getTitle(),
                            script.getImgUrl(), script.getDate(), script.mVersionName);
                }
            });
        } else {
            viewHolder.ivUpdate.setVisibility(View.INVISIBLE);
        }

        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and layout are built on every tap; both buttons close over this
                // bind's position and parent.
                mDialog = new Dialog(mContext, R.style.CustomDialog);
                View layout = mInflater.inflate(R.layout.dialog_certain_delete, parent, false);
                ImageView closeBtn = (ImageView) layout.findViewById(R.id.iv_close);
                Button certainBtn = (Button) layout.findViewById(R.id.btn_certain);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.cancel();
                        mDialog = null;
                    }
                });
                certainBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list may have shrunk since this row was bound; in that case nothing
                        // is deleted, but the dialog is still closed below.
                        if (position < mRecordItemDataList.size()) {
                            String theScriptName = mRecordItemDataList.get(position).getTitle();
                            String theScriptId = mRecordItemDataList.get(position).getId();
                            String rootScriptFileDir = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + File.separator + "AisDownloaded";
                            // The database uses the id, but the folder path uses only the title,
                            // e.g. title "demo" gives <external storage>/AisDownloaded/demo.
                            String outTargetFileDir = rootScriptFileDir + File.separator
                                    + theScriptName;
                            File theScriptFile = new File(outTargetFileDir);

                            ScriptDetailDBUtil.deleteScript(mContext, theScriptId); // 先去删除数据库的数据

                            // File deletion is skipped when the folder is absent, while the
                            // database record and the row are removed regardless.
                            if (theScriptFile.exists()) {
                                FileUtils.deleteAllFilesOfDir(theScriptFile);
                            }

                            mRecordItemDataList.remove(position);
                            // Redrawing rebinds the remaining rows, so their listeners pick up the
                            // shifted positions.
                            AdapterRecordItem.this.notifyDataSetChanged();

                        }
                        mDialog.cancel();
                        mDialog = null;
                    }
                });
                mDialog.setContentView(layout);
                // Touching outside the dialog does not dismiss it, so it is normally ended by the
                // close icon or the confirm button.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();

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

        @ViewId(R.id.iv_update)
        private ImageView ivUpdate;

        @ViewId(R.id.tv_title)
        private TextView tvTitle;

        @ViewId(R.id.tv_date)
        private TextView tvDateTime;

        @ViewId(R.id.iv_delete)
        private ImageView ivDelete;
    }
}

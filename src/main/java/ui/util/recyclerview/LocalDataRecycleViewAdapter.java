/*
 * Adapter for the history list of RecordItem entries, each row showing an icon, title, date, an
 * update button and a delete button. The update button appears only when an item has a newer
 * version it has not yet switched to; tapping it clears that flag and opens DetailActivity. Delete
 * opens a confirm dialog kept in mDialog. Confirming removes the record from the database, deletes
 * its download folder under external storage and drops the row from the list.
 */
package ui.util.recyclerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.app.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import ui.activity.DetailActivity;
import ui.bean.RecordItem;
import ui.db.utils.ScriptDetailDBUtil;
import ui.util.FileUtils;

/**
 * 历史记录
 */
public class LocalDataRecycleViewAdapter extends BaseRecyclerAdapter {
    /**
     * Tracks the one open confirm dialog; it is set to null whenever the dialog is closed or
     * confirmed.
     */
    private Dialog mDialog;

    public LocalDataRecycleViewAdapter(Context ctx, List list) {
        super(ctx, list);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.record_list_item;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, Object item) {
        ImageView ivIcon = holder.getImageView(R.id.iv_icon);
        TextView tvTitle = holder.getTextView(R.id.tv_title);
        TextView tvDateTime = holder.getTextView(R.id.tv_date);
        ImageView ivUpdate = holder.getImageView(R.id.iv_update);
        ImageView ivDelete = holder.getImageView(R.id.iv_delete);

        final RecordItem script = (RecordItem) this.mItems.get(holder.getLayoutPosition());

        // 加载网络图片
        Glide.with(mContext)
                .load(script.getImgUrl())
                .into(ivIcon);

        tvTitle.setText(script.getTitle());
        tvDateTime.setText(script.getDate());

        // Rows are recycled, so both branches set visibility; the else branch hides an icon that a
        // reused view may have left visible.
        if (script.mIsNewVersion && script.mIsChangedVersion == false){ // 需要更新最新版本且未更新
            ivUpdate.setVisibility(View.VISIBLE);

            ivUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing mIsNewVersion on the item keeps the icon hidden when this row is
                    // bound again.
                    script.mIsNewVersion = false;
                    ivUpdate.setVisibility(View.INVISIBLE);
                    DetailActivity.startDetail(mContext, script.getId(), script.getTitle(), script.getImgUrl(), script.getDate(), script.mVersionName);
                }
            });
        }else {
            ivUpdate.setVisibility(View.INVISIBLE);
        }

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new dialog on every tap from the dialog_certain_delete layout with the
                // CustomDialog style. Touches outside it are ignored, as set below.
                mDialog = new Dialog(mContext, R.style.CustomDialog);
                View layout = mInflater.inflate(R.layout.dialog_certain_delete, null, false);
                ImageView closeBtn = (ImageView)layout.findViewById(R.id.iv_close);
                Button certainBtn = (Button)layout.findViewById(R.id.btn_certain);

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
                        String theScriptName = script.getTitle();
                        String theScriptId = script.getId();
                        // The title, not the id, names the folder. For a title "Demo", the path is
                        // the external storage root, then AisDownloaded, then Demo.
                        String rootScriptFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AisDownloaded";
                        String outTargetFileDir = rootScriptFileDir + File.separator + theScriptName;

                        File theScriptFile = new File(outTargetFileDir);

                        // The database record is deleted by id whether or not the folder exists;
                        // the folder is removed only if it is present.
                        ScriptDetailDBUtil.deleteScript(mContext, theScriptId);
                        if (theScriptFile.exists())
                            FileUtils.deleteAllFilesOfDir(theScriptFile);

                        // Removing from mItems and notifying just this position animates only the
                        // removed row instead of rebinding the whole list.
                        mItems.remove(holder.getLayoutPosition());
                        notifyItemRemoved(holder.getLayoutPosition());

                        mDialog.cancel();
                        mDialog = null;
                    }
                });

                mDialog.setContentView(layout);
                // The dialog closes through its close or confirm button, not through a tap outside
                // it.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        });
    }
}

/*
 * Shows one cell per VideoData with the last path segment as its label, reading directly from the
 * caller's list.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ais.app.R;

import java.util.List;

import ui.data.VideoData;

/**
 * 详情页视频条的适配器：每个视频一格，显示视频文件名
 */
public class VideoHorizontalScrollViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<VideoData> mVideoDatas;

    public VideoHorizontalScrollViewAdapter(Context context, List<VideoData> videoDatas) {
        this.mInflater = LayoutInflater.from(context);
        this.mVideoDatas = videoDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (mVideoDatas != null) ? mVideoDatas.size() : 0;
    }

    @Override
    public VideoData getItem(int position) {
        return mVideoDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.detail_video_item, parent, false);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.tv_detail_video_name);
        String path = getItem(position).getPath();
        // 只显示路径最后的文件名
        String fileName = path;
        // For example, "video/demo.mp4" has its last slash at index 5, so the label is "demo.mp4".
        // A path without a slash is shown whole, and a trailing slash gives an empty label.
        if (path != null && path.lastIndexOf('/') >= 0) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }
        nameTv.setText(fileName);
        return convertView;
    }
}

/*
 * Shows one image per cell by loading ImageData URLs with Glide. It reads directly from the list
 * passed in, which is not copied, and looks the image view up on every bind.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ais.app.R;
import com.bumptech.glide.Glide;

import java.util.List;

import ui.data.ImageData;

/**
 * 详情页图片条的适配器，图片通过 Glide 加载
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ImageData> mImageDatas;

    public HorizontalScrollViewAdapter(Context context, List<ImageData> imageDatas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list reference, so changes the caller makes appear after the next
        // notify.
        this.mImageDatas = imageDatas;
    }

    @Override
    public int getCount() {
        // A null list shows zero cells, so getItem is never called for it.
        return (mImageDatas != null) ? mImageDatas.size() : 0;
    }

    @Override
    public ImageData getItem(int position) {
        return mImageDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.detail_image_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_detail_image_item);
        // Glide.with(context) follows that context's lifecycle for the request.
        Glide.with(mContext).load(getItem(position).getUrl()).into(imageView);
        return convertView;
    }
}

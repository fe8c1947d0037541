/*
 * Lets the banner widget load each picture through Glide, passing path on unchanged, so any model
 * Glide accepts, such as a URL string, works.
 */
package ui.fragment;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 发现页 banner 的图片加载器，通过 Glide 加载
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}

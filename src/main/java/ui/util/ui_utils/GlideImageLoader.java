/*
 * Lets the image picker show local pictures: displayImage wraps path in a File and has Glide,
 * bound to the calling activity, load it into imageView.
 */
package ui.util.ui_utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 图片选择器的图片加载器，用Glide把本地图片文件显示到ImageView
 */
public class GlideImageLoader implements ImageLoader
{
	@Override
	public void displayImage(Activity activity, String path, ImageView imageView, int width, int height)
	{
		Glide.with(activity).load(new File(path)).into(imageView);
	}
}

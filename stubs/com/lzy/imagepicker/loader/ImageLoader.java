// Stand-in for the ImagePicker library's image loader interface (com.lzy.imagepicker), which no
// registry here serves. Written from the app's callers.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** 图片加载器：把path处的图片显示到imageView中 */
public interface ImageLoader
{
	void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}

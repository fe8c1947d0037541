// Stand-in for the Banner library's com.youth.banner.loader.ImageLoader (no registry here serves
// that library): only the member the app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 把一张图片（地址或其他图片来源）显示到 Banner 为它建立的 ImageView 里
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

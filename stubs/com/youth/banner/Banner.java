// Stand-in for the Banner library's com.youth.banner.Banner (no registry here serves that
// library): only the members the app calls, written from the app's use of them.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：start() 为每张图片建立一个与 Banner 同宽的 ImageView，横向排成一条，
 * 每个 ImageView 交给 ImageLoader 填充；左右滑动翻页。
 */
public class Banner extends HorizontalScrollView {
    private LinearLayout mStrip;
    private ImageLoader mImageLoader;
    private List<Object> mImages = new ArrayList<>();

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        mStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = new ArrayList<>();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    /**
     * 按当前图片列表重建轮播的视图，可重复调用
     */
    public Banner start() {
        // Unlike the library's Banner, which by default starts automatic page turning every few
        // seconds once start() runs, this stub only builds the pages; a HorizontalScrollView also
        // scrolls freely rather than snapping page by page.
        mStrip.removeAllViews();
        int pageWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        for (Object image : mImages) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mStrip.addView(imageView, new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), image, imageView);
            }
        }
        scrollTo(0, 0);
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 每页与 Banner 同宽
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            View child = mStrip.getChildAt(i);
            child.getLayoutParams().width = w;
        }
        mStrip.requestLayout();
    }
}

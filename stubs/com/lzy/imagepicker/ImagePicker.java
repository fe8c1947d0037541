// Stand-in for the ImagePicker library (com.lzy.imagepicker.ImagePicker), which no registry here
// serves. Written from the app's callers. The stand-in grid (ImageGridActivity) returns the tapped
// image as it is, so the camera, crop, limit and size settings are taken and not used.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/** 图片选择的设置（单例） */
public class ImagePicker
{
	private static ImagePicker mInstance;

	private ImageLoader imageLoader;

	private ImagePicker()
	{
	}

	public static synchronized ImagePicker getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ImagePicker();
		}
		return mInstance;
	}

	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader)
	{
		this.imageLoader = imageLoader;
	}

	public void setShowCamera(boolean showCamera)
	{
	}

	public void setCrop(boolean crop)
	{
	}

	public void setSelectLimit(int selectLimit)
	{
	}

	public void setStyle(CropImageView.Style style)
	{
	}

	public void setFocusWidth(int focusWidth)
	{
	}

	public void setFocusHeight(int focusHeight)
	{
	}

	public void setOutPutX(int outPutX)
	{
	}

	public void setOutPutY(int outPutY)
	{
	}

	public void setMultiMode(boolean multiMode)
	{
	}
}

// Stand-in for the ImagePicker library (com.lzy.imagepicker.ImagePicker), which no registry here
// serves. Written from the app's callers: it keeps the settings they make.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/** 图片选择的设置（单例） */
public class ImagePicker
{
	private static ImagePicker mInstance;

	private ImageLoader imageLoader;
	private boolean showCamera;
	private boolean crop;
	private int selectLimit;
	private CropImageView.Style style;
	private int focusWidth;
	private int focusHeight;
	private int outPutX;
	private int outPutY;
	private boolean multiMode;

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
		this.showCamera = showCamera;
	}

	public void setCrop(boolean crop)
	{
		this.crop = crop;
	}

	public void setSelectLimit(int selectLimit)
	{
		this.selectLimit = selectLimit;
	}

	public void setStyle(CropImageView.Style style)
	{
		this.style = style;
	}

	public void setFocusWidth(int focusWidth)
	{
		this.focusWidth = focusWidth;
	}

	public void setFocusHeight(int focusHeight)
	{
		this.focusHeight = focusHeight;
	}

	public void setOutPutX(int outPutX)
	{
		this.outPutX = outPutX;
	}

	public void setOutPutY(int outPutY)
	{
		this.outPutY = outPutY;
	}

	public void setMultiMode(boolean multiMode)
	{
		this.multiMode = multiMode;
	}
}

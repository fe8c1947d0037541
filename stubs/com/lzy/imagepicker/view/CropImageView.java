// Stand-in for the ImagePicker library's CropImageView (com.lzy.imagepicker), which no registry
// here serves. The app uses only its Style enum.
package com.lzy.imagepicker.view;

/** 裁剪框 */
public class CropImageView
{
	/** 裁剪框的形状 */
	public enum Style
	{
		CIRCLE
	}
}

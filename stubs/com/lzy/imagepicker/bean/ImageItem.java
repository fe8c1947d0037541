// Stand-in for the ImagePicker library's ImageItem (com.lzy.imagepicker), which no registry here
// serves. Written from the app's callers.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** 选中的图片 */
public class ImageItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 图片文件的路径 */
	public String path;
}

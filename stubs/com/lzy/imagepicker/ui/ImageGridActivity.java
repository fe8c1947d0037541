// Stand-in for the ImagePicker library's image grid (com.lzy.imagepicker.ui.ImageGridActivity),
// which no registry here serves. Written from the app's callers: it lists the pictures on external
// storage and returns the tapped one.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片选择页：列出外部存储DCIM和Pictures目录（含子目录）下的jpg/jpeg/png图片，
 * 点击一张即以结果码1004返回，"extra_result_items"中是只含这一张的ArrayList&lt;ImageItem&gt;。
 * 带"TAKE"时本应拍照，本机没有相机，同样列出已有图片。
 */
public class ImageGridActivity extends Activity
{
	private static final int RESULT_CODE_ITEMS = 1004;
	private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
	private static final int COLUMNS = 3;

	private final List<File> mImageFiles = new ArrayList<>();
	private int mCellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Unlike the library, which reads the device's images through the media store and groups
		// them by folder, this stub only walks the DCIM and Pictures folders and keeps files by
		// their name's ending.
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// 新的在前
		Collections.sort(mImageFiles, new Comparator<File>()
		{
			@Override
			public int compare(File a, File b)
			{
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		int padding = dp(8);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView titleTv = new TextView(this);
		titleTv.setText("选择图片");
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setBackgroundColor(Color.parseColor("#2F9BFF"));
		root.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		String hint = null;
		if (getIntent().getBooleanExtra("TAKE", false))
		{
			hint = "本机没有相机，请从已有图片中选择";
		}
		if (mImageFiles.isEmpty())
		{
			hint = hint == null ? "没有找到图片" : hint + "（没有找到图片）";
		}
		if (hint != null)
		{
			TextView hintTv = new TextView(this);
			hintTv.setText(hint);
			hintTv.setTextColor(Color.parseColor("#333333"));
			hintTv.setPadding(padding, padding, padding, padding);
			root.addView(hintTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		GridView gridView = new GridView(this);
		gridView.setNumColumns(COLUMNS);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Unlike the library, which honours the multi-select, limit and crop settings,
				// this stub returns the tapped picture at once, so the result list always holds
				// exactly one item.
				ImageItem imageItem = new ImageItem();
				imageItem.path = mImageFiles.get(position).getAbsolutePath();
				ArrayList<ImageItem> items = new ArrayList<>();
				items.add(imageItem);
				Intent data = new Intent();
				data.putExtra(EXTRA_RESULT_ITEMS, items);
				setResult(RESULT_CODE_ITEMS, data);
				finish();
			}
		});
		root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
	}

	/** 递归查找图片文件 */
	private void findImages(File dir)
	{
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				findImages(file);
			}
			else
			{
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
				{
					mImageFiles.add(file);
				}
			}
		}
	}

	private int dp(float value)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private class ImageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mImageFiles.size();
		}

		@Override
		public File getItem(int position)
		{
			return mImageFiles.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView = (ImageView) convertView;
			if (imageView == null)
			{
				imageView = new ImageView(ImageGridActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundColor(Color.parseColor("#DDDDDD"));
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
			}
			String path = getItem(position).getAbsolutePath();
			ImageLoader imageLoader = ImagePicker.getInstance().getImageLoader();
			if (imageLoader != null)
			{
				imageLoader.displayImage(ImageGridActivity.this, path, imageView, mCellSize, mCellSize);
			}
			else
			{
				imageView.setImageURI(Uri.fromFile(new File(path)));
			}
			return imageView;
		}
	}
}

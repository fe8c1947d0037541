/*
 * Builds a bottom-anchored pick list from a list of strings. The constructor inflates the
 * select_dialog layout and fills its ListView with one row per name. It wires the rows, the cancel
 * text and any outside touch to close the dialog. A row tap first reports the position to the
 * optional listener, then dismisses. The window is then pinned to the bottom edge at full width.
 */
package ui.util.ui_utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ais.app.R;

import java.util.List;

/**
 * 底部选择对话框：列出names，点击一项通知监听者并关闭；最下面是“取消”
 */
public class SelectDialog extends Dialog
{
	/** 选项点击监听 */
	public interface SelectDialogListener
	{
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * style is a theme resource passed straight to Dialog; listener may be null, in which case a
	 * row tap only closes the dialog.
	 */
	public SelectDialog(Activity activity, int style, final SelectDialogListener listener, List<String> names)
	{
		super(activity, style);
		View layout = activity.getLayoutInflater().inflate(R.layout.select_dialog, null);
		ListView listView = (ListView) layout.findViewById(R.id.select_dialog_list);
		TextView cancelTv = (TextView) layout.findViewById(R.id.select_dialog_cancel_tv);

		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.select_dialog_item, R.id.select_dialog_item_tv, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (listener != null)
				{
					listener.onItemClick(parent, view, position, id);
				}
				dismiss();
			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		setContentView(layout);
		setCanceledOnTouchOutside(true);

		// 贴在屏幕底部，宽度铺满
		Window window = getWindow();
		if (window != null)
		{
			window.setGravity(Gravity.BOTTOM);
			// Edits to these attributes take effect only once they are passed back through
			// setAttributes below.
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
	}
}

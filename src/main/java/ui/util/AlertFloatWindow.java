/*
 * Shows and removes floating overlay windows through WindowManager: a waiting-for-reload panel, a
 * confirm box for deleting a log, and a download result box. A helper also restarts
 * TFloatWinService for a script. Every window uses a centered, wrap-content, toast-type layout
 * that does not take focus. The static WindowManager and LayoutParams fields are rebuilt by each
 * create method and shared by all of them. The delete and download boxes share
 * mCertainCloseFloatWnd, so only one of them can be up at a time; a create call while it is set
 * adds nothing, and closeCertainCloseFloatWnd clears it for the next.
 */
package ui.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.ContextUtil;

import app.ais.dev.TFloatWinService;

import com.ais.app.R;

import java.io.File;
import java.util.List;

import ui.activity.MainActivity;
import ui.adapter.AdapterLogsItem;
import ui.bean.RecordItem;

public class AlertFloatWindow {
	static WindowManager mHtml5WindowManager;
	static WindowManager.LayoutParams wmHtml5WndParams;
	static LinearLayout mCertainCloseFloatWnd;
	static FrameLayout mHtml5FloatFlameLayout;
	private static boolean isdeleteLog = false;

	/** 显示等待重新加载的悬浮窗 */
	public static void createAlertFloatWindow() {
		// Params and window manager are rebuilt on each call, even when the panel is already shown
		// and nothing new is added.
		wmHtml5WndParams = new WindowManager.LayoutParams();
		Application app = MainActivity.mActivityThis.getApplication();
		mHtml5WindowManager = (WindowManager) app
				.getSystemService(Context.WINDOW_SERVICE);
		wmHtml5WndParams.type = LayoutParams.TYPE_TOAST;
		wmHtml5WndParams.format = PixelFormat.RGBA_8888;
		// Leaving out FLAG_NOT_TOUCHABLE lets the window receive taps on its own content, while
		// FLAG_NOT_TOUCH_MODAL passes touches outside it to the windows behind.
		wmHtml5WndParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmHtml5WndParams.gravity = Gravity.CENTER;
		wmHtml5WndParams.alpha = 1.0f;
		wmHtml5WndParams.width = LayoutParams.WRAP_CONTENT;
		wmHtml5WndParams.height = LayoutParams.WRAP_CONTENT;
		// A null panel means none is shown; closeFloatWindow sets it back to null, so each create
		// pairs with one close.
		if (mHtml5FloatFlameLayout == null) {
			mHtml5FloatFlameLayout = (FrameLayout) LayoutInflater.from(
					MainActivity.mActivityThis).inflate(
					R.layout.wait_reload_app, null);
			mHtml5WindowManager.addView(mHtml5FloatFlameLayout,
					wmHtml5WndParams);
		}
	}

	/** 重新下载的回调 */
	public static interface RedownloadFile {
		void redownload();
	}

	/** 确认是否删除日志，确定则删除对应的日志并刷新列表 */
	public static boolean createDeleteTheLogFloatWindow(Activity activity,
			String deleteLoc, final List<RecordItem> mRecordItemDataList,
			final int position, final AdapterLogsItem adapterLogsItem) {
		wmHtml5WndParams = new WindowManager.LayoutParams();
		// Needs TFloatWinService.wInstance to be set, and inflates with that service as context
		// rather than the passed activity.
		Application app = TFloatWinService.wInstance.getApplication();
		mHtml5WindowManager = (WindowManager) app
				.getSystemService(Context.WINDOW_SERVICE);
		wmHtml5WndParams.type = LayoutParams.TYPE_TOAST;
		wmHtml5WndParams.format = PixelFormat.RGBA_8888;
		wmHtml5WndParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmHtml5WndParams.gravity = Gravity.CENTER;
		wmHtml5WndParams.alpha = 1.0f;
		wmHtml5WndParams.width = LayoutParams.WRAP_CONTENT;
		wmHtml5WndParams.height = LayoutParams.WRAP_CONTENT;
		if (mCertainCloseFloatWnd == null) {
			isdeleteLog = false; // 新窗口尚未确认
			mCertainCloseFloatWnd = (LinearLayout) LayoutInflater.from(
					TFloatWinService.wInstance).inflate(
					R.layout.dialog_certain_delete, null);
			ImageView closeBtn = (ImageView) mCertainCloseFloatWnd
					.findViewById(R.id.iv_close);
			// 确定删除的提示
			TextView textViewDelete = (TextView) mCertainCloseFloatWnd
					.findViewById(R.id.certain_delete_log_tv);
			textViewDelete.setText(ContextUtil.getInstance().getString(
					R.string.float_windpw_delete_the_log));
			Button certainBtn = (Button) mCertainCloseFloatWnd
					.findViewById(R.id.btn_certain);
			// 关闭DeleteTheLogFloatWindow
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isdeleteLog = false;
					closeCertainCloseFloatWnd();
				}
			});
			// 删除对应的日志并刷新列表
			certainBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isdeleteLog = true;
					// deleteLoc, the list and position are captured when the window is built, so
					// position must still point at the same entry of mRecordItemDataList when the
					// user confirms.
					File theScriptFile = new File(deleteLoc);
					FileUtils.deleteAllFilesOfDir(theScriptFile);
					mRecordItemDataList.remove(position);
					adapterLogsItem.notifyDataSetChanged();
					closeCertainCloseFloatWnd();
				}
			});
			mHtml5WindowManager.addView(mCertainCloseFloatWnd, wmHtml5WndParams);
		}
		// Returns at once, before any tap, so the value is false: a new window starts unconfirmed,
		// and a confirmed window has already closed.
		return isdeleteLog;
	}

	public static void changeToLocalFloatWindow(final Activity activity,
			final String scriptName, final String scriptUrl,
			String downloadCondition, final RedownloadFile redownloadFile,
			final String scriptId) {
		// Unlike the other create methods, this one takes its window manager and inflation context
		// from the passed activity.
		wmHtml5WndParams = new WindowManager.LayoutParams();
		Application app = activity.getApplication();
		mHtml5WindowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		wmHtml5WndParams.type = LayoutParams.TYPE_TOAST;
		wmHtml5WndParams.format = PixelFormat.RGBA_8888;
		wmHtml5WndParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmHtml5WndParams.gravity = Gravity.CENTER;
		wmHtml5WndParams.alpha = 1.0f;
		wmHtml5WndParams.width = LayoutParams.WRAP_CONTENT;
		wmHtml5WndParams.height = LayoutParams.WRAP_CONTENT;

		if (mCertainCloseFloatWnd == null) {
			mCertainCloseFloatWnd = (LinearLayout) LayoutInflater.from(activity)
					.inflate(R.layout.dialog_download_finished, null);
			ImageView closeBtn = (ImageView) mCertainCloseFloatWnd
					.findViewById(R.id.iv_close);
			Button changeToLocal = (Button) mCertainCloseFloatWnd
					.findViewById(R.id.btn_change_to_local);
			Button certainBtn = (Button) mCertainCloseFloatWnd
					.findViewById(R.id.btn_certain);

			// downloadCondition must not be null and is matched against the localized success and
			// failure strings; any other value leaves the confirm button with no listener.
			if (downloadCondition
					.equals(activity.getString(R.string.download_succeed))) {
				certainBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {// 打开已下载的脚本
						FileUtils.openTheDownloadedScript(activity, scriptName,
								scriptUrl, scriptId);
						closeCertainCloseFloatWnd();
					}
				});
			} else if (downloadCondition.equals(activity
					.getString(R.string.download_failed))) {
				((ImageView) mCertainCloseFloatWnd
						.findViewById(R.id.download_statue_iv))
						.setImageResource(R.drawable.download_failed_icon);
				((TextView) mCertainCloseFloatWnd
						.findViewById(R.id.download_succeed_hint_tv))
						.setVisibility(View.INVISIBLE);
				((TextView) mCertainCloseFloatWnd
						.findViewById(R.id.download_succeed_hint_specific_tv))
						.setText(R.string.download_scritp_fail_hint);
				certainBtn.setText(activity
						.getString(R.string.download_redownload_it));
				// In the failure case the icon, hint texts and button label have been switched to
				// the retry state; the retry calls redownloadFile only when one was given, and
				// closes the box either way.
				certainBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (redownloadFile != null) {
							redownloadFile.redownload();
						}
						closeCertainCloseFloatWnd();
					}
				});
			}
			closeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeCertainCloseFloatWnd();
				}
			});
			// Finishes the calling activity and, when MainActivity's static listener is set, asks
			// it to come forward with a message whose what is AWAKEN_ACTION_MSG and obj is 2; the
			// box closes even without a listener.
			changeToLocal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
					Message msg = new Message();
					msg.what = StringNamesUtil.AWAKEN_ACTION_MSG;
					msg.obj = 2;
					mOnAwakeMainActiviyInterface = MainActivity.mOnAwakeMainActiviyInterfacelmpl;
					if (mOnAwakeMainActiviyInterface != null) {
						mOnAwakeMainActiviyInterface.awakeTheMainActivity(msg);
					}
					closeCertainCloseFloatWnd();
				}
			});
			// Added once per window; each button that closes it removes it and clears the shared
			// reference.
			mHtml5WindowManager.addView(mCertainCloseFloatWnd, wmHtml5WndParams);
		}
	}

	/**
	 * Refilled from MainActivity's static listener on each tap, so it holds the value current at
	 * that tap rather than at window creation.
	 */
	private static TFloatWinService.OnAwakeMainActiviyInterface mOnAwakeMainActiviyInterface;

	/** 关闭等待重新加载的悬浮窗 */
	public static void closeFloatWindow() {
		// Must follow createAlertFloatWindow; nulling the reference afterwards lets the next
		// create call add a new panel.
		mHtml5WindowManager.removeView(mHtml5FloatFlameLayout);
		mHtml5FloatFlameLayout.setVisibility(View.GONE);
		mHtml5FloatFlameLayout = null;
	}

	/** 关闭确认悬浮窗 */
	public static void closeCertainCloseFloatWnd() {
		// Must follow a create call that added the box; it clears both the view and the shared
		// params, which every create method rebuilds.
		mHtml5WindowManager.removeView(mCertainCloseFloatWnd);
		mCertainCloseFloatWnd.setVisibility(View.GONE);
		mCertainCloseFloatWnd = null;
		wmHtml5WndParams = null;
	}

	public static void startFloatWnd(Activity activity, String scriptName,
			String scriptFileName, String scriptId) {
		// The running service is stopped first; the same intent, now carrying type 0 and the
		// script's name, file name and id, then starts it again.
		Intent mServiceIntent = new Intent(activity, TFloatWinService.class);
		activity.stopService(mServiceIntent);
		mServiceIntent.putExtra("float_win_type", 0);
		mServiceIntent.putExtra("scriptName", scriptName);
		mServiceIntent.putExtra("scriptFileName", scriptFileName);
		mServiceIntent.putExtra("scriptId", scriptId);
		activity.startService(mServiceIntent);
	}
}

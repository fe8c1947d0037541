/*
 * Reads the installed app's version name and code, and shows the update dialog that starts an APK
 * download and tracks its progress. certainUpdateOrNot inflates the dialog and keeps it and its
 * progress views in static fields. It also builds a Handler that CheckNewVersionUtils receives for
 * posting ApkMsgEvent messages. A visible event updates the bar and counter text; an invisible one
 * closes the dialog and the app. An updateType of "1" forces the update: no cancel button, no
 * back-key dismissal, and closing the dialog closes the app.
 */
package ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import api.ContextUtil;

import com.ais.app.R;

import ui.activity.MainActivity;
import ui.util.eventbus.ApkMsgEvent;

/** 获取当前版本号、版本名称以及弹出更新对话框 */
public class AisVersionUtil {
	/**
	 * mIsStillDownApk blocks a second download while one is running.
	 */
	public static boolean mExistLattestVersionOrNot = false, mIsStillDownApk = false;
	public static final int UPDATE_PROGRESSBAR = 1;
	private static TextView mUpdateProgressTv;
	private static ProgressBar mUpdateProgressBar;
	private static Dialog dialog;
	public static String mLattestVersionUrl, mLattestUpdateContent;
	private static final String FORCE_UPDATE = "1";// 是否下载新版本必要1,不必要为0
	private static Handler mProgressHandler;

	// 获取版本名称
	public static String getVerName(Context context) {
		// Falls back to an empty string when no package named "com.ais.app" is found; the error is
		// only logged.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.ais.app", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("cq", e.getMessage());
		}
		return verName;
	}

	// 获取版本号
	public static int getVerCode(Context context) {
		// -1 marks a failed lookup and sits below any real version code.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.ais.app", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("cq", e.getMessage());
		}
		return verCode;
	}

	/**
	 * 用户点击了更新才进行更新
	 */
	public static void certainUpdateOrNot(final Activity activity, final String url, String updateContent, final String updateType) {
		// A later call replaces this static reference and the progress views, so the handler and
		// buttons always act on the newest dialog.
		dialog = new Dialog(activity, R.style.CustomDialog);
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog_certain_update, null);
		ImageView closeImagBtn = (ImageView) layout.findViewById(R.id.iv_close);
		final Button certainBtn = (Button) layout.findViewById(R.id.btn_certain);
		final Button cancelBtn = (Button) layout.findViewById(R.id.btn_cancel);
		ScrollView upDateScrollView = (ScrollView) layout.findViewById(R.id.update_content_sv);
		TextView upDateTextView = (TextView) layout.findViewById(R.id.update_content_tv);
		mUpdateProgressTv = (TextView) layout.findViewById(R.id.progress_hint_tv);
		mUpdateProgressBar = (ProgressBar) layout.findViewById(R.id.version_update_bar);
		// Built with the no-argument constructor, it binds to the calling thread's Looper, so this
		// method must run on the UI thread, which the dialog needs anyway. Each message must carry
		// an ApkMsgEvent in obj.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ApkMsgEvent apkMsgEvent = (ApkMsgEvent) msg.obj;
				int totalProgress = apkMsgEvent.mTotalProgress;
				int curProgress = apkMsgEvent.mCurProgress;
				boolean visible = apkMsgEvent.mVisibility;
				// Example: total 2048 and current 512 set the bar maximum to 2048 and show the
				// progress label followed by 512/2048.
				if (visible) {
					mUpdateProgressBar.setVisibility(View.VISIBLE);
					mUpdateProgressTv.setVisibility(View.VISIBLE);
					mUpdateProgressBar.setMax(totalProgress);
					mUpdateProgressBar.setProgress(curProgress);
					mUpdateProgressTv.setText(ContextUtil
							.getInstance().getString(
									R.string.download_real_progress)
							+ " "
							+ curProgress
							+ "/"
							+ totalProgress);
				} else {
					// An invisible event ends the flow: the dialog is dismissed and the whole app
					// closes, whatever the update type.
					mUpdateProgressBar.setVisibility(View.GONE);
					mUpdateProgressTv.setVisibility(View.GONE);
					if (dialog != null) {
						dialog.cancel();
						dialog = null;
					}
					MainActivity.closeApp();
				}
			}
		};
		// With no update text the scroll area is hidden instead of showing an empty box.
		if (updateContent != null && !updateContent.equals("")) {
			upDateTextView.setText(updateContent);
		} else {
			upDateScrollView.setVisibility(View.GONE);
		}
		/* 点击关闭按钮Close弹窗 */
		closeImagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resets mIsStillDownApk below so a later dialog may start a download again; in
				// forced mode the app is closed as well.
				dialog.cancel();
				dialog = null;
				mProgressHandler = null;
				if (FORCE_UPDATE.equals(updateType)) {
					MainActivity.closeApp();
				}
				mIsStillDownApk = false;
			}
		});
		if (!FORCE_UPDATE.equals(updateType)) {
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Leaves mIsStillDownApk alone; this button stops being clickable once a
					// download starts, so it only acts before any download.
					dialog.cancel();
					dialog = null;
					mProgressHandler = null;
				}
			});
		} else {
			cancelBtn.setVisibility(View.GONE);
			dialog.setCancelable(false);// 强制更新：返回键也不能关闭
			certainBtn.setText(ContextUtil.getInstance().getString(
					R.string.user_fragment_delete_title));
			certainBtn.setBackgroundResource(R.drawable.certain_btn_selector);
		}

		certainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the current mProgressHandler to the downloader; the flag, shared by all
				// dialogs, lets only one download start until the close icon resets it.
				if (!mIsStillDownApk) {
					CheckNewVersionUtils checkNewVersionUtils = new CheckNewVersionUtils(activity, url, mProgressHandler);
					checkNewVersionUtils.downloadApk();
					mIsStillDownApk = true;
					cancelBtn.setClickable(false);
					certainBtn.setText(ContextUtil.getInstance().getString(R.string.download_apk_ing));
					if (!FORCE_UPDATE.equals(updateType)) {
						certainBtn.setBackgroundResource(R.drawable.certain_btn_selector);
						cancelBtn.setVisibility(View.GONE);
					}
				}
			}
		});
		dialog.setContentView(layout);
		// Touching outside never dismisses the dialog; only the buttons, and the back key when the
		// update is not forced, close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}

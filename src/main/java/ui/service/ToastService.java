/*
 * Shows a text box in a toast-type window at a chosen screen spot for a set time, then stops
 * itself. startToastServier packs a MsgBoxParams into the start intent. onStartCommand reads it,
 * clamps alpha and font size, and calls createToast, which clamps the position to the screen, adds
 * or updates one reused root view, and schedules a timer task. Repeated starts reuse the same view
 * and timer, so each start replaces the text and restarts the countdown. onDestroy cancels the
 * timer and removes the view.
 */
package ui.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import app.ais.dev.MsgBoxParams;

import com.ais.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastService extends Service {

	private WindowManager mWindowManager; // 窗口管理者
	private Timer mTimer; // 计时器
	private View mRootView; // 自定义contentView
	private MsgBoxParams mMsgBoxParams; // 消息参数
	private String mMsgContent; // 显示的文字内容
	/**
	 * Set in createToast: true when mRootView was already attached by an earlier start, so its
	 * layout is updated rather than added a second time.
	 */
	private boolean mIsExist; // true 当前窗口存在， false 当前窗口不存在
	private TimerTask mTimerTask; // 计时任务
	/**
	 * Set true by every start and false by the timer task; the task stops the service only if no
	 * start has set it back during its one-second wait.
	 */
	private boolean mActive = false; // 是否激活
	private long mShowTime; // 显示时间， 单位ms
	private int mX; // 显示的位置
	private int mY; // 显示的位置
	private int mAlpha; // 设置背景透明度 ,最小为0，完全透明，255为实心(黑色)
	private int mFontSize; // 字体大小
	private static final int MIN_FONT_SIZE = 10;
	private static final int MAX_FONT_SIZE = 40;
	private static final int MAX_ALPHA = 255; // 透明度最大值
	private static final int MIN_ALPHA = 0; // 透明度最小值
	/**
	 * Margin in pixels kept between the box position and the left and top edges, and subtracted
	 * from the screen width and height for the far edges.
	 */
	private static final int DEFAULT_MIN_VALUE = 20; // 垂直，水平默认最小值

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Synchronized because onStartCommand calls this on the main thread while the timer task calls
	 * it from the Timer thread.
	 */
	public synchronized void changeActive(boolean isActive) {
		mActive = isActive;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		changeActive(true);
		// The key must match the one written in startToastServier. The extra must be present,
		// because its getters are called without a check; the service is therefore not sticky, as
		// a sticky restart would bring a null intent.
		mMsgBoxParams = (MsgBoxParams) intent.getSerializableExtra("params");
		mMsgContent = mMsgBoxParams.getContent();
		mShowTime = mMsgBoxParams.getTime();
		mX = mMsgBoxParams.getPosX();
		mY = mMsgBoxParams.getPosY();
		mAlpha = mMsgBoxParams.getAlpha();
		// Clamps to 0..255, the range Drawable.setAlpha takes; for example 300 becomes 255 and -5
		// becomes 0.
		if (mAlpha < MIN_ALPHA) {
			mAlpha = MIN_ALPHA;
		}
		if (mAlpha > MAX_ALPHA) {
			mAlpha = MAX_ALPHA;
		}
		mFontSize = mMsgBoxParams.getFontSize();
		// Clamps to 10..40, for example 8 becomes 10; the value later goes to
		// TextView.setTextSize, which reads it as scaled pixels.
		if (mFontSize < MIN_FONT_SIZE) {
			mFontSize = MIN_FONT_SIZE;
		}
		if (mFontSize > MAX_FONT_SIZE) {
			mFontSize = MAX_FONT_SIZE;
		}
		createToast();
		return START_NOT_STICKY;
	}

	/**
	 * Stores params under the key "params" for onStartCommand; calling again while the service
	 * runs delivers a new intent to the same instance and refreshes the box.
	 */
	public static void startToastServier(Context context, MsgBoxParams params) {
		Intent intent = new Intent(context, ToastService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("params", params);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	public static void stopToastService(Context context) {
		Intent intent = new Intent(context, ToastService.class);
		context.stopService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createToast() {
		// 1.【建LayoutParams对象】窗口类型为TYPE_TOAST
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		Application app = getApplication();
		mWindowManager = (WindowManager) app.getSystemService(
				Context.WINDOW_SERVICE);

		wmParams.type = LayoutParams.TYPE_TOAST;
		wmParams.format = PixelFormat.RGBA_8888; // 设置ImageView背景透明
		// Neither focusable nor touchable, so the box never takes input and taps reach whatever
		// lies beneath it.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCHABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不能抢占聚焦点 不能接收触摸事件

		// Top-left gravity makes x and y pixel offsets from the top-left corner of the screen.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗的位置
		wmParams.alpha = 1.0f;
		// 2.【平移自定义view】
		// 获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		// 判断显示区域，不可超过屏幕区域
		if (mX < DEFAULT_MIN_VALUE) {
			wmParams.x =DEFAULT_MIN_VALUE;
		} else if (mX > dm.widthPixels - DEFAULT_MIN_VALUE) {
			wmParams.x = dm.widthPixels - DEFAULT_MIN_VALUE;
		}else{
			wmParams.x = mX;
		}
		if (mY < DEFAULT_MIN_VALUE) {
			wmParams.y = DEFAULT_MIN_VALUE;
		} else if (mY > dm.heightPixels - DEFAULT_MIN_VALUE) {
			wmParams.y = dm.heightPixels - DEFAULT_MIN_VALUE;
		}else{
			wmParams.y = mY;
		}
		// 设置悬浮窗口大小 , 可以动要求动态
		wmParams.width = LayoutParams.WRAP_CONTENT;// 设置大小
		wmParams.height = LayoutParams.WRAP_CONTENT;

		// 3.【加载自定义布局】
		LayoutInflater inflater = LayoutInflater.from(this);
		// mRootView survives across starts, so only the first start inflates and adds it; later
		// starts take the update path with new text, alpha and position.
		mIsExist = true;
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.toast_custom, null);
			mIsExist = false;
		}
		// 设置背景透明度 ,最小为0，完全透明，255为实心
		mRootView.getBackground().setAlpha(mAlpha);
		// 取出TextView显示文本信息
		TextView textView = (TextView) mRootView.findViewById(R.id.tv_content);
		textView.setText(mMsgContent);
		textView.setTextSize(mFontSize);
		textView.setAlpha(1.0f);

		// 4.【添加view到窗口中】
		if (mIsExist) {
			// 更新
			mWindowManager.updateViewLayout(mRootView, wmParams);
		} else {
			// 窗口中添加xx
			mWindowManager.addView(mRootView, wmParams);
		}

		// 5.【取出消失的时间】
		if (mTimer != null) {
		}

		// The timer is shared across starts. Each start cancels the task of the earlier start, so
		// only the latest show time ends the service.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}

		// 6. 【配置自动销毁】
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Clears the flag, then waits a second; a start arriving in that second sets
				// mActive to true again and keeps the service alive, otherwise stopSelf leads to
				// onDestroy.
				changeActive(false);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!mActive) {
					stopSelf(); // 停止自己
				}

			}
		};
		// Fires once after mShowTime milliseconds; run executes on the Timer's own thread, not the
		// main thread.
		mTimer.schedule(mTimerTask, mShowTime);
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer drops any pending task, so no stopSelf call is made after the
		// service has been torn down.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Removes the view that createToast added; this relies on at least one start having run
		// createToast.
		mWindowManager.removeView(mRootView);

		super.onDestroy();
	}

}

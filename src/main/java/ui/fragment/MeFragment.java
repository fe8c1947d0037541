/*
 * Runs the "me" screen: login, phone registration with a verify code, profile completion, the
 * float-window switch, avatar picking, the new-version badge and the links to feedback, agreement
 * and disclaimer pages. onCreateView registers for EventBus and then calls init, initView,
 * initDialog and initListener in that order, because the click listeners need the views that
 * initView binds. Registration is a chain: the gain-code button starts a one-second Timer that
 * reports to MyHandler, the register button sends the code, a "000" reply opens the profile
 * dialog, and a "000" reply to that request opens the personal center. Login replies go through
 * HttpLoginResult into loadSucceed. The static mUserId is shared across these steps and with other
 * screens, and each server reply is Base64-decoded and parsed by Gson into Regist_Return before
 * its code string is checked.
 */
package ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ais.dev.TFloatWinService;

import com.ais.app.R;
import com.google.gson.Gson;
import com.jauker.widget.BadgeView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pcservice.Bean.Regist_Return;
import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.activity.MainActivity;
import ui.activity.PersonalCenterActivity;
import ui.activity.SuggestionsFeedBack;
import ui.activity.UserContractActivity;
import ui.util.AesUtil;
import ui.util.AisVersionUtil;
import ui.util.Base64Util;
import ui.util.DensityUtils;
import ui.util.GetUrlsConfigUtils;
import ui.util.SendUserClickLogsUtil;
import ui.util.SpUtils;
import ui.util.StringNamesUtil;
import ui.util.ToastUtil;
import ui.util.UrlUtils;
import ui.util.eventbus.ShowNewVersion;
import ui.util.ui_utils.GlideImageLoader;
import ui.util.ui_utils.SelectDialog;
import ui.view.SwitchButton;

/**
 * 
 * 功能简述: “我的”页面fragment
 */
public class MeFragment extends Fragment implements View.OnClickListener
{
	private Context mContext;
	/** 登陆状态标识 */
	private boolean mIsLoaded = false;
	
	/** 更新验证码等待时间的消息 */
	private static final int HANDLE_UPDATE_AUTH_CODE_WAIT_TIME = 1;
	/**
	 * Countdown start in seconds. The timer ticks every 1000 ms, so the gain-code button stays
	 * disabled for about this many seconds unless a server reply ends the countdown early.
	 */
	private static final int GAIN_AUTH_CODE_VALID_TIME = 60;	// 申请验证码的有效时间 	
	
	// 跟换头像
	private ImagePicker imagePicker;
	/**
	 * The camera branch of the image picker sets its limit to maxImgCount minus this list's size.
	 * No shown code adds to the list, so the limit works out to 8 - 0 = 8.
	 */
	private ArrayList<ImageItem> selImageList; 	// 当前选中的图片
	private int maxImgCount = 8;               	// 允许选择图片最大数,暂时设定8张
	
	
	private TextView mPgTitleTv;				// 标题	
	private ImageView mUserIcon;				// 用户图标
	private TextView mUserLoginTv;				// 用户登陆
	private TextView mUserRegisterTv;			// 用户注册 
	private TextView mExitLoginTv;				// 用户退出
    /**
     * Static, so each run of initView replaces it with the switch from the newest view.
     */
    public static SwitchButton mSwitchBtn;      // 悬浮窗开关
    /**
     * Only startFloatWnd assigns this intent.
     */
    Intent mServiceIntent ;					    //startFloatWnd
	private LinearLayout mUserFeedBackIv;		// 用户反馈
	private RelativeLayout mVersionUpdateIv;	// 版本更新
	private LinearLayout mNoDutyDeclareIv;		// 免责声明
	private LinearLayout mUserContractLl;		// 用户协议
	private TextView mVersionHintTv;			// 当前版本
	private LinearLayout mLogsFileLL;
	private LinearLayout mAboatAisLL;
	/**
	 * Replaced by a new Dialog on every showLoginDialog call, and set to null by loadSucceed after
	 * a successful login.
	 */
	private Dialog mLoginDialog;				// 登录对话框
	/**
	 * Null means no register dialog is open. showRegisterDialog builds one only while this is
	 * null, and both the close button and the cancel listener set it back to null.
	 */
	private Dialog mRegistDialog;				// 注册对话框
	private TextView mErrorTip;					// 登录异常提示
	/**
	 * Set to true only when the registration reply carries code "000".
	 */
	private boolean mIsVerifySucceed;			// 注册验证成功
	/**
	 * Set to null whenever the register dialog closes, so processHandlerMsg and
	 * HttpVerifyCodeResult skip button updates that arrive late.
	 */
	private Button mGainAuthCodeBtn;			// 获取验证码按钮
	/**
	 * The Timer thread decrements this value and the main thread reads it in processHandlerMsg.
	 */
	private int mGainAuthCodeCountTime;			// 获取验证码操作倒计时	
	/**
	 * Created in init during onCreateView on the main thread, so messages posted from the Timer
	 * thread are handled on the main thread.
	 */
	private MyHandler mHandler;					// 回调线程间通信
	/**
	 * Holds at most one running countdown. closeTimer cancels it and clears the field, so calling
	 * closeTimer twice does no harm.
	 */
	private Timer mTimer;						// 定时器
	public ProgressDialog mProgressDialog;		// 进度条对话框
	private String mUserName;					// 存放用户名
	/**
	 * Set to true only by a "000" verify-code reply, and the register button refuses to send a
	 * request until it is set.
	 */
	private boolean mIsVerifyCodeSucceed;		// 验证码验证成功
	/**
	 * The code from the last login reply, passed to the personal center as "login_code".
	 */
	private String mReturnCode;					// 登陆信息返回码
	private Dialog mAltPwdDialog;				// 修改姓名密码对话框
	/**
	 * Written by the verify-code, profile-completion and login replies and cleared by exitLogin.
	 * It is sent with the profile upload and passed to the feedback and personal-center screens.
	 */
	public static String mUserId;				// Fragment间变量传递，传递用户Id用于获取用户信息和用户反馈
	/**
	 * Path of the last picked avatar image, set in onActivityResult and passed on as
	 * "icon_drawable".
	 */
	private String mUserIconDir;
    /**
     * Static, so the badge built by the sticky event and the one built in initView share one
     * field, and the newer badge replaces the older.
     */
    public static BadgeView mNewAppVersionBadgeView;

	/**
	 *  创建碎片视图
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		// No parent is given to the inflater, so the layout's root layout params are not applied
		// here; the fragment manager attaches the returned view.
		View meView = inflater.inflate(R.layout.fragment_me, null); 
		mContext = getActivity();		
		// Registering delivers any sticky ShowNewVersion already posted. onDestroyView
		// unregisters, so the next onCreateView can register again without EventBus rejecting a
		// duplicate subscriber.
		EventBus.getDefault().register(this);
		// init must run first because it creates mHandler and configures the image picker.
		// initListener must come after initView because it attaches listeners to views that
		// initView finds.
		init();
		initView(meView);
		initDialog();
		initListener();
		return meView;
	}

	
	
	@Override
	public void onDestroyView()
	{
		// 解除EventBus（视图重建时onCreateView再次注册）
		EventBus.getDefault().unregister(this);
		// Pairs with the register call in onCreateView.
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// 停止验证码倒计时
		closeTimer();
		// Cancelling the countdown here stops the Timer thread from posting more messages to
		// mHandler after the fragment is gone.
		super.onDestroy();
	}
	
	/**
	 * Sticky and delivered on the main thread. Each event builds a new badge on the version-update
	 * row, with the same settings initView uses when a newer version is already known.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onShowNewVersionEvent(ShowNewVersion showNewVersion)
	{
		// 更新最新版本提示按钮
		mNewAppVersionBadgeView = new BadgeView(MainActivity.mActivityThis);
		mNewAppVersionBadgeView.setTargetView(mVersionUpdateIv);
		mNewAppVersionBadgeView.setPadding(DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 2));
		mNewAppVersionBadgeView.setBackground(6, Color.RED);
		mNewAppVersionBadgeView.getOffsetForPosition(4, 2);			
		mNewAppVersionBadgeView.setText(getString(R.string.person_center_new_editon));
		mNewAppVersionBadgeView.setTextSize(7);					
	}
	
	// 初始化信息
	private void init()
	{
		// The handler keeps only a weak reference to the fragment, so queued countdown messages do
		// not keep it alive.
		mHandler = new MyHandler(this);

		// 调用图库控件
		selImageList = new ArrayList<>();
		
		// ImagePicker is a shared instance, so these settings also affect later uses of it, such
		// as the limit change in createImageSelector.
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());               	// 设置图片加载器
		imagePicker.setShowCamera(true);                      				// 显示拍照按钮
		imagePicker.setCrop(true);                            				// 允许裁剪（单选才有效）
		imagePicker.setSelectLimit(1);                        				// 选中数量限制
		imagePicker.setStyle(CropImageView.Style.CIRCLE);     				// 裁剪框的形状
		// The string resource must hold a plain integer, or Integer.valueOf throws
		// NumberFormatException. The value is read as dip and converted to pixels. For example, 50
		// dip on a 2.0-density screen gives 100 px, so the crop frame is 200 px wide and tall.
		Integer radius = Integer.valueOf(getString(R.string.person_center_chose_pic_diameter)); // 裁剪框的半径，单位像素（圆形自动取宽高最小值）
		radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics());
		imagePicker.setFocusWidth(radius * 2);                            	// 裁剪框的宽度。单位像素（圆形自动取宽高最小值）
		imagePicker.setFocusHeight(radius * 2);                           	// 裁剪框的高度。单位像素（圆形自动取宽高最小值）
		// The cropped avatar is saved as 800 x 800 pixels, whatever the size of the crop frame.
		imagePicker.setOutPutX(800);                         				// 保存文件的宽度。单位像素
		imagePicker.setOutPutY(800);								  // 保存文件的高度。单位像素
	}
	
	/**
	 * 初始化控件
	 * @param view
	 */
	private void initView(View view)
	{
		// 设置标题
		mPgTitleTv = (TextView) view.findViewById(R.id.tv_title);
		mPgTitleTv.setText(getResources().getText(R.string.tab_me));
		
		mUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		// A short tap opens the personal center or the login dialog; a long press opens the
		// picture chooser.
		mUserIcon.setOnClickListener(this);
		
		// 长按更换头像
		mUserIcon.setOnLongClickListener(new OnLongClickListener()
		{			
			@Override
			public boolean onLongClick(View v)
			{
				createImageSelector();	
				// Returning true consumes the long press, so the click listener does not also fire
				// when the finger lifts.
				return true;
			}
		});
		
		mUserLoginTv = (TextView) view.findViewById(R.id.tv_login);
		mUserLoginTv.setOnClickListener(this);
		
		mUserRegisterTv = (TextView) view.findViewById(R.id.tv_register);	
		mUserRegisterTv.setOnClickListener(this);
		
		mExitLoginTv = (TextView) view.findViewById(R.id.tv_exit_login);
		mExitLoginTv.setOnClickListener(this);
		// Hidden until loadSucceed shows it after a successful login.
		mExitLoginTv.setVisibility(View.GONE);
		
        mSwitchBtn = (SwitchButton) view.findViewById(R.id.sb_float_wnd_toggle);

		mUserFeedBackIv = (LinearLayout) view.findViewById(R.id.freeback_iv);		
		
		mVersionUpdateIv = (RelativeLayout) view.findViewById(R.id.version_update);			

		// 获取当前版本号
		mVersionHintTv = (TextView) view.findViewById(R.id.current_version_tv);
		String curVersionName = AisVersionUtil.getVerName(getActivity());
		// Shows the label followed by the installed version name, with a space between them.
		mVersionHintTv.setText(getActivity().getString(R.string.float_window_cur_version) + " "  +  curVersionName);
		
			
		// AisVersionUtil.mExistLattestVersionOrNot表示是否存在最新版本 
		if (AisVersionUtil.mExistLattestVersionOrNot)
		{
			/** 最新版本提醒控件 */
			mNewAppVersionBadgeView = new BadgeView(MainActivity.mActivityThis);
			mNewAppVersionBadgeView.setTargetView(mVersionUpdateIv);
			mNewAppVersionBadgeView.setPadding(DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 2), DensityUtils.dip2px(getActivity(), 2));
			mNewAppVersionBadgeView.setBackground(6, Color.RED);
			mNewAppVersionBadgeView.getOffsetForPosition(4, 2);			
			mNewAppVersionBadgeView.setText(getString(R.string.person_center_new_editon));
			mNewAppVersionBadgeView.setTextSize(7);					
		}

				
		mUserContractLl = (LinearLayout) view.findViewById(R.id.user_contract_ll);	
		mNoDutyDeclareIv = (LinearLayout) view.findViewById(R.id.no_duty_declare);
		mAboatAisLL = (LinearLayout) view.findViewById(R.id.about_ais);
		mLogsFileLL = (LinearLayout) view.findViewById(R.id.log_file_ll);
	    // The switch state is saved under "float_win_toggle". setChecked runs here before the
	    // change listener is attached, so restoring the saved state does not log a click or
	    // restart the service.
	    boolean floatWndTollge = SpUtils.getBoolean(getActivity(), "float_win_toggle", false);
	    if (floatWndTollge)
		{
	    	mSwitchBtn.setChecked(true);
            // If the saved state is on but the service flag shows it is not running, the float
            // window is started again.
            if (!TFloatWinService.mTFloatWinServiceOpened)
            {
                startFloatWnd();
            }
		}
	    else
		{
			mSwitchBtn.setChecked(false);
		}
	    

        // Attached after the initial state is set, so only user changes reach it. Each change logs
        // a click, saves the new state, and then starts or stops the service.
        mSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(SwitchButton view,
                                         boolean isChecked)
            {
            	
        		//发送用户点击页面日志
        		String scriptId = "";
				String mark = getResources().getString(R.string.float_window_show_btn);
				String markInfo = getResources().getString(R.string.float_window_show_btn_info);
				SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
            	
                Intent serviceIntent = new Intent(getActivity(),
                        TFloatWinService.class);
                if (isChecked) {
                    // The state is saved before the service starts, so it is restored on the next
                    // screen build even if the start fails later.
                    SpUtils.putBoolean(getActivity(), "float_win_toggle", isChecked);
                    // 如果已经打开，先关闭，然后打开,避免因为已经打开，  点击第二次的时候，没有反应
                    getActivity().stopService(serviceIntent);
                    // 设置启动了悬浮窗
                    serviceIntent.putExtra("float_win_type", 0);
                    // The intent carries float_win_type 0, the same as in startFloatWnd.
                    getActivity().startService(serviceIntent);
                } else {
                    SpUtils.putBoolean(getActivity(), "float_win_toggle", isChecked);
                    getActivity().stopService(serviceIntent);
                }
            }
        });

	}
	
	/**
	 * 初始化监听
	 */
	private void initListener()
	{
		CustomListener customListener = new CustomListener();
		mUserFeedBackIv.setOnClickListener(customListener);
		mVersionUpdateIv.setOnClickListener(customListener);
		mNoDutyDeclareIv.setOnClickListener(customListener);
		mUserContractLl.setOnClickListener(customListener);
		mAboatAisLL.setOnClickListener(customListener);
		mLogsFileLL.setOnClickListener(customListener);
	}
	
    private void startFloatWnd()
    {
    	// Stops any running instance before starting, so the service is restarted with
    	// float_win_type 0 rather than left in its old state.
    	mServiceIntent = new Intent(getActivity(), TFloatWinService.class);
    	getActivity().stopService(mServiceIntent);
    	//设置启动了悬浮窗
    	mServiceIntent.putExtra("float_win_type", 0);
    	getActivity().startService(mServiceIntent);
    }
    
    private void closeFloatWnd()
    {
    	Intent intent = new Intent(getActivity(), TFloatWinService.class);
    	getActivity().stopService(intent);
    }
	
	@Override
	public void onClick(View view)
	{
		// The avatar tap depends on login state: when logged in it opens the personal center,
		// otherwise it opens the login dialog, as the login text does.
		switch (view.getId())
		{
			// 用户头像
			case R.id.iv_user_icon:
				// 记录点击日志
				String scriptId = "";
				String mark = getResources().getString(R.string.me_fragment_user_icon);
				String markInfo = getResources().getString(R.string.me_fragment_user_icon_info);
				SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
				if (mIsLoaded)
				{
					loadPersonalCenter();
				}
				else
				{					
					showLoginDialog();	
				}			
				break;
			// 登陆
			case R.id.tv_login:
				showLoginDialog();							
				break;
			
			// 注册
			case R.id.tv_register:
				showRegisterDialog();				
				break;
				
			// 退出登陆
			case R.id.tv_exit_login:
				exitLogin();								
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * 初始化对话框
	 */
	private void initDialog()
	{
		// Created only once, so the spinner shown during registration and cancelled by
		// HttpRegisterListener is always the same dialog.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(getActivity());
		}

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setIcon(R.drawable.ic_launcher);
		mProgressDialog.setTitle("提示");
		mProgressDialog.setMax(100);
	}
	
	/**
	 * 显示登陆对话框
	 */
	private void showLoginDialog()
	{	
		// A new dialog and a new mErrorTip are created on each call, so HttpLoginResult always
		// writes its error text into the newest login dialog.
		mLoginDialog = new Dialog(getActivity(), R.style.CustomDialog);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
		ImageView closeBtn = (ImageView) view.findViewById(R.id.iv_close);
		final EditText accountEt = (EditText) view.findViewById(R.id.et_account);
		final EditText passwdEt = (EditText) view.findViewById(R.id.et_passwd);
		TextView forgetPassword = (TextView) view.findViewById(R.id.tv_forget_passwd);
		mErrorTip = (TextView) view.findViewById(R.id.tv_account_passwd_error_tip);
		Button loginBtn = (Button) view.findViewById(R.id.btn_login);
		ImageView qqLogin = (ImageView) view.findViewById(R.id.iv_qq_login);
		ImageView weixinLogin = (ImageView) view.findViewById(R.id.iv_weixin_login);
		ImageView weiboLogin = (ImageView) view.findViewById(R.id.iv_weibo_login);
		
		mErrorTip.setVisibility(View.INVISIBLE);
		
		closeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mLoginDialog.dismiss();
			}
		});
		
		forgetPassword.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
			}
		});
		
		loginBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The account is stored before the reply arrives, because loadPersonalCenter later
				// passes mUserName on as "name".
				mUserName = accountEt.getText().toString();
				// 用户名可以是手机号或邮箱或用户名
				
				String pwd = passwdEt.getText().toString();
				// 登陆方式1.用户名2.手机号3.邮箱 
				String loginMethod = "1";
				SimpleRetrofitLogin retrofitLogin = new SimpleRetrofitLogin();
				HttpLoginResult httpLoginResult = new HttpLoginResult();
					
				// The reply goes to a new HttpLoginResult, which checks the code and calls
				// loadSucceed on "000".
				retrofitLogin.loginSync(mUserName, pwd, loginMethod, httpLoginResult, StringNamesUtil.REGIST_SERVER_URL_FRONT, "LoginServlet");
				
			}
		});
		
		qqLogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
			}
		});
		
		weixinLogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
			}
		});
		
		weiboLogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
			}
		});
		
		mLoginDialog.setContentView(view);
		mLoginDialog.setCanceledOnTouchOutside(false);
		mLoginDialog.show();
	}
	
	
	/**
	 * 关闭定时器
	 */
	private void closeTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * 显示注册对话框
	 */
	private void showRegisterDialog()
	{
		//发送用户点击页面日志
		String scriptId = "";
		String mark = getResources().getString(R.string.register);
		String markInfo = getResources().getString(R.string.register_info);
		SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
		
		// While a register dialog is open, tapping register again only logs the click and builds
		// nothing.
		if (mRegistDialog == null)
		{
			mRegistDialog = new Dialog(getActivity(), R.style.CustomDialog);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_register, null);
			ImageView closeBtn = (ImageView) layout.findViewById(R.id.iv_close);
			final EditText accountEt = (EditText) layout.findViewById(R.id.et_account);
			final EditText authCodeEt = (EditText) layout.findViewById(R.id.et_verify_code);
			mGainAuthCodeBtn = (Button) layout.findViewById(R.id.btn_gain_verify_code);
			TextView authCodeErrorTipTv = (TextView) layout.findViewById(R.id.tv_auth_error_tip);
			Button registerBtn = (Button) layout.findViewById(R.id.btn_register);
			ImageView qqLogin = (ImageView) layout.findViewById(R.id.iv_qq_login);
			ImageView weixinLogin = (ImageView) layout.findViewById(R.id.iv_weixin_login);
			ImageView weiboLogin = (ImageView) layout.findViewById(R.id.iv_weibo_login);
			
			authCodeErrorTipTv.setVisibility(View.INVISIBLE);
			
			closeBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// The timer is stopped and the button reference dropped before cancelling, so
					// late ticks find no button. cancel also runs the OnCancelListener below,
					// which repeats the same clean-up; that is harmless.
					closeTimer();	
					mGainAuthCodeBtn = null;
					mRegistDialog.cancel();
					mRegistDialog = null;
				}
			});

			mGainAuthCodeBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					//发送用户点击页面日志
					String scriptId = "";
					String mark = getResources().getString(R.string.gain_auth_code);
					String markInfo = getResources().getString(R.string.gain_auth_code_info);
					SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
					
					// The button is disabled and the counter reset, and any earlier timer is
					// cancelled, so repeated taps never leave two countdowns running.
					mGainAuthCodeBtn.setEnabled(false);
					mGainAuthCodeCountTime = GAIN_AUTH_CODE_VALID_TIME;
					if (mTimer != null)
					{
						mTimer.cancel();
					}
					// 实例化定时器
					mTimer = new Timer();
					// The task first runs with no delay and then every 1000 ms. It runs on the
					// Timer's own thread, so it only posts messages and never touches views.
					mTimer.schedule(new TimerTask()
					{
						
						@Override
						public void run()
						{
							// 获取Message对象，当然，也可以自己new一个
							Message msg = mHandler.obtainMessage();
							msg.what = HANDLE_UPDATE_AUTH_CODE_WAIT_TIME;
							// The value is boxed before the decrement. The first tick posts 60 and
							// leaves the field at 59, so the button shows the count as it was
							// before each decrement.
							msg.obj = mGainAuthCodeCountTime;
							mHandler.sendMessage(msg);
							mGainAuthCodeCountTime--;
						}
						// schedule方法的第一个参数是执行的任务，第二个参数是延迟多长时间执行，
						// 第三个参数是每隔多长时间执行一次
					}, 0, 1000);
					// 发送获取验证码请求
					SimpleRetrofitLogin simpleRetrofitRegister = new SimpleRetrofitLogin();
					HttpVerifyCodeResult httpVerifyCodeResult = new HttpVerifyCodeResult();
					
					String phoneNumber = accountEt.getText().toString();
					// 用户类型(1:手机 2:邮箱） 用户输入;
					String userType = "1";
					// 注册标志(0:不是第一次注册，1：是第一次注册）;
					String registerFlag = "1";
					// Sends the account as a phone number (type "1") with the first-registration
					// flag "1". HttpVerifyCodeResult handles the reply and ends the countdown.
					simpleRetrofitRegister.sendVerifyCode(phoneNumber, userType, registerFlag, httpVerifyCodeResult, StringNamesUtil.REGIST_SERVER_URL_FRONT, "RegistServlet");
				}
			});
			
			registerBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Blocked until a verify-code reply has returned "000". The typed code is sent
					// as the third argument of register.
					if (mIsVerifyCodeSucceed)
					{
						SimpleRetrofitLogin retrofitRegister = new SimpleRetrofitLogin();
						HttpRegisterListener httpRegisterListener = new HttpRegisterListener();
						String phoneNumber = accountEt.getText().toString();
						// 用户类型(1:手机 2:邮箱） 用户输入;
						String userType = "1";
						// 验证码;
						String registerFlag = authCodeEt.getText().toString();		
						retrofitRegister.register(phoneNumber, userType, registerFlag, httpRegisterListener, StringNamesUtil.REGIST_SERVER_URL_FRONT, "RegistServlet");
						// Shown after the request is started; HttpRegisterListener cancels it as
						// soon as any reply arrives.
						mProgressDialog.show();					
					}
					else
					{
						ToastUtil.showToast(getActivity(), getResources().getString(R.string.verify_code_fail));
					}					
				}
			});
			
			qqLogin.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					
				}
			});
			
			weixinLogin.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					
				}
			});
			
			weiboLogin.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					
				}
			});
			
			// 返回键关闭或注册成功后同样清空，下次重新创建对话框
			mRegistDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					closeTimer();
					mGainAuthCodeBtn = null;
					mRegistDialog = null;
				}
			});
			mRegistDialog.setContentView(layout);
			mRegistDialog.setCanceledOnTouchOutside(false);
			mRegistDialog.show();
		}
	}

	/**
	 * 显示“完成资料”对话框 (设置姓名，头像，密码）
	 */
	private void showAltPwdDialog()
	{
		// Built anew on each call. The only shown caller is a "000" registration reply.
		mAltPwdDialog = new Dialog(getActivity(), R.style.CustomDialog);

		// 获取fragment布局控间
		View layoutView = getActivity().getLayoutInflater().inflate(R.layout.set_name_pwd, null);
		ImageView imageViewClose = (ImageView) layoutView.findViewById(R.id.iv_close);
		final EditText userNameEt = (EditText) layoutView.findViewById(R.id.user_name_et);
		final EditText firstPwdEt = (EditText) layoutView.findViewById(R.id.first_pwd_et);
		final EditText secondPwdEt = (EditText) layoutView.findViewById(R.id.second_pwd_et);
		Button certainBtn = (Button) layoutView.findViewById(R.id.certain_pwd_code_btn);
		final TextView difPwdCaution = (TextView) layoutView.findViewById(R.id.dif_pwd_caution_tv);
		
		imageViewClose.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAltPwdDialog.cancel();				
			}
		});
		
		certainBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String userName = userNameEt.getText().toString();
				mUserName = userName;
				String firstPwd = firstPwdEt.getText().toString();
				String secondPwd = secondPwdEt.getText().toString();
				// Both fields must match exactly; two empty fields also match and are sent.
				if (firstPwd.equals(secondPwd))
				{
					SimpleRetrofitLogin retrofitRegister = new SimpleRetrofitLogin();
					HttpRegistInfoListener httpRegisterInfoListener = new HttpRegistInfoListener();
					
					// The avatar is read from the activity's view tree through its drawing cache,
					// compressed as JPEG at quality 100, and Base64-encoded. Base64.DEFAULT
					// inserts line breaks into the encoded text.
					ImageView iconPicImag =(ImageView) getActivity().findViewById(R.id.iv_user_icon);
					iconPicImag.setDrawingCacheEnabled(true);
					Bitmap bitmap = iconPicImag.getDrawingCache(); //获取ImageView上的bitmap 
										
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
				    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//通过流的方式读取 
				    try
					{
						bos.flush();
						bos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				    String imageStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);   // 将byte[] 编码成字符串                  
				    String userType = "1";
					// mUserId here comes from the earlier verify-code reply. The reply goes to
					// HttpRegistInfoListener.
					retrofitRegister.registerInfo(imageStr, userName, firstPwd, mUserId, userType, httpRegisterInfoListener, StringNamesUtil.REGIST_SERVER_URL_FRONT, "RegistInfoServlet");				    
				}
				else
				{
					difPwdCaution.setVisibility(View.VISIBLE);
					ToastUtil.showToast(getActivity(), getString(R.string.alt_pwd_dif_pwd_input_caution));
				}
			}
		});
		
		mAltPwdDialog.setContentView(layoutView);
		mAltPwdDialog.setCanceledOnTouchOutside(false);
		mAltPwdDialog.show();
	}

	// 处理handler消息
	public void processHandlerMsg(Message msg)
	{
		// Runs on the main thread, called from MyHandler.
		switch (msg.what)
		{
		// 计时LOG一分钟后重新获取验证码
		case HANDLE_UPDATE_AUTH_CODE_WAIT_TIME:
			if (mGainAuthCodeBtn != null)
			{			
				// The button shows the count carried in the message. The field that decides when
				// to stop has already been decremented by the timer thread.
				mGainAuthCodeBtn.setText(String.format(
						getResources().getText(
								R.string.gain_auth_code_wait_tip).toString(),
						(Integer) msg.obj));
				// When the countdown reaches zero, the timer is stopped and the button gets back
				// its normal text and becomes clickable again.
				if (mGainAuthCodeCountTime <= 0)
				{
					closeTimer();
					mGainAuthCodeBtn.setText(getText(R.string.gain_auth_code));
					mGainAuthCodeBtn.setEnabled(true);
				}
			}			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 加载成功
	 */
	private void loadSucceed()
	{
		// 登陆成功
		ToastUtil.showToast(getActivity(), getResources().getString(R.string.verify_success));
		// Marks the user as logged in, so later avatar taps open the personal center instead of
		// the login dialog.
		mIsLoaded = true;
		// Closes and forgets the login dialog, then swaps the login and register links for the
		// exit link.
		mLoginDialog.cancel();
		mLoginDialog = null;
		mUserLoginTv.setVisibility(View.GONE);
		mUserRegisterTv.setVisibility(View.GONE);
		mExitLoginTv.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * 退出登陆
	 */
	private void exitLogin()
	{
		// Both the mark and the mark info sent with the log use the exit_login_info string.
		String scriptId = "";
		String mark = getResources().getString(R.string.exit_login_info);
		String markInfo = getResources().getString(R.string.exit_login_info);
		SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
		
		ToastUtil.showToast(getActivity(), getResources().getString(R.string.exit_login_success));
		
		// Only local state is reset here: the links, the login flag, the user name, the static
		// user id and the default avatar. No request is sent.
		mExitLoginTv.setVisibility(View.GONE);
		mUserLoginTv.setVisibility(View.VISIBLE);
		mUserRegisterTv.setVisibility(View.VISIBLE);

		mIsLoaded  = false;
		mUserName = null;
		MeFragment.mUserId = null;
		mUserIcon.setImageResource(R.drawable.user_icon);	
	}
	
	/**
	 * 跳转到个人中心界面
	 */
	private void loadPersonalCenter()
	{
		// Passes the avatar path, user name, user id, server address and last login code. Any of
		// these may be null, for example the avatar path before an image has been picked.
		Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
		intent.putExtra("icon_drawable", mUserIconDir);
		intent.putExtra("name", mUserName);
		intent.putExtra("userId", mUserId);
		intent.putExtra("server_url", StringNamesUtil.REGIST_SERVER_URL_FRONT);
		intent.putExtra("login_code", mReturnCode);
		startActivity(intent);
	}
	
	
	/**
	 * One handler for the six rows bound in initListener, told apart by view id.
	 */
	private class CustomListener implements OnClickListener
	{		
		public void onClick(View v)
		{
			int viewId = v.getId();
			switch (viewId)
			{
				
			//点击用户反馈
			case R.id.freeback_iv:
				// mUserId is null when no user is logged in or registered.
				SuggestionsFeedBack.intentToFreeBackActivity(getActivity(), mUserId);
				break;
				
		    //点击了版本更新
			case R.id.version_update:		
				// Without a newer version it only shows a toast. With one, the update prompt
				// appears only when the stored address is a valid URL whose last segment ends in
				// ".apk".
				if (AisVersionUtil.mExistLattestVersionOrNot)
				{
					if (UrlUtils.isURL(AisVersionUtil.mLattestVersionUrl))
					{
						// The last segment after splitting on "/" is taken as the file name. For
						// example, "…/app-2.apk" gives "app-2.apk", its last dot gives ".apk", and
						// the prompt opens. A name without a dot gives null, and nothing happens.
						String[] fileDirStrs = AisVersionUtil.mLattestVersionUrl.split("/");
						String netPackName = fileDirStrs[fileDirStrs.length - 1];
						// 没有扩展名时不是安装包
						int dotIndex = netPackName.lastIndexOf(".");
						String netPackEndName = dotIndex >= 0 ? netPackName.substring(dotIndex) : null;
						if (netPackEndName != null && netPackEndName.equals(".apk"))
						{
							AisVersionUtil.certainUpdateOrNot(getActivity(), AisVersionUtil.mLattestVersionUrl, AisVersionUtil.mLattestUpdateContent, null);
						}
					}
				}
				else
				{
					ToastUtil.showToast(getActivity(), getString(R.string.person_center_lattest_version));
				}
				break;
			
		    //点击了用户协议							
			case R.id.user_contract_ll:
				// Opens the user agreement page in UserContractActivity with the agreement title.
				UserContractActivity.intentFromUserContractMeFragment(getActivity(), getString(R.string.user_agreement), "http://file.vendor.example/app/userPact.html");
					
			    break;
				    	
		    //点击了日志文件
			case R.id.log_file_ll:
				// Log files and About only show a message in the shown code.
				ToastUtil.showToast(getActivity(), getString(R.string.person_center_charge_fun_develop_caution));
				
				break;
					
			//点击了关于
			case R.id.about_ais:
				ToastUtil.showToast(getActivity(), getString(R.string.person_center_charge_fun_develop_caution));
				
				break;
					
			//点击了免责声明
			case R.id.no_duty_declare:
				// Same screen as the agreement, with the disclaimer title and page.
				UserContractActivity.intentFromUserContractMeFragment(getActivity(), getString(R.string.disclaimer), "http://file.vendor.example/app/disclaimer.html");
				break;
			
			default:
				break;
			}
		}			
	}
		
	
	/*
	 * 信息完善网络请求异步调度任务
	 */
	private class HttpRegistInfoListener implements OnHttpResultListener
	{
		public HttpRegistInfoListener()
		{
			
		}
		
		@Override
		public void onHttpResult(Object result)
		{			
			// The reply is Base64-decoded and parsed. mUserId is replaced only when parsing gives
			// an object. If no object is parsed, the code stays null and none of the branches run.
			if (result != null)
			{
			    String resultCodeStr = null;
				String decodeStrResult = Base64Util.base64DecodeString((String)result, "utf-8");
				Gson gson = new Gson();
				Regist_Return regist_return = gson.fromJson(decodeStrResult, Regist_Return.class);
				if (regist_return != null)
				{
					mUserId = regist_return.userid;
					resultCodeStr = regist_return.code;
				}
							
				// "000" opens the personal center. "001" to "003" show their messages, and any
				// other code is ignored without a message.
				if ("000".equals(resultCodeStr))
				{					
					Log.d("cq", getString(R.string.complete_msg_success));
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.complete_msg_success));
					loadPersonalCenter();
				}
				else if("001".equals(resultCodeStr))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.pwd_cannot_null));
				}
				else if("002".equals(resultCodeStr))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.file_upload_failure));
				}
				else if("003".equals(resultCodeStr))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.data_err_call_manager));
				}
			}
			else
			{
				Log.d("cq", "注册完善资料result为空!");
				ToastUtil.showToast(getActivity(), "注册完善资料result为空!");
			}
		}
	}
	
	/*
	 * 注册网络请求异步调度任务
	 */
	private class HttpRegisterListener implements OnHttpResultListener
	{
		public HttpRegisterListener()
		{
			
		}
		
		@Override
		public void onHttpResult(Object result)
		{			
			// Cancelled first so the spinner closes for every outcome, including a null reply.
			mProgressDialog.cancel();
			if (result != null)
			{
			    String resultCodeStr = null;
				String decodeStrResult = Base64Util.base64DecodeString((String)result, "utf-8");
				Gson gson = new Gson();
				Regist_Return regist_return = gson.fromJson(decodeStrResult, Regist_Return.class);
				if (regist_return != null)
				{
					resultCodeStr = regist_return.code;
				}
							
				// On "000" the register dialog is cancelled, which through its cancel listener
				// stops the timer and clears its fields, and then the profile dialog opens.
				if ("000".equals(resultCodeStr))
				{					
					mIsVerifySucceed = true;
					mProgressDialog.cancel();
					if (mIsVerifySucceed)
					{
						mRegistDialog.cancel();
						showAltPwdDialog();							
					}	
					else
					{
						ToastUtil.showToast(getActivity(), getString(R.string.verify_fail));
						Log.d("cq", getString(R.string.verify_fail));
					}
					
					Log.d("cq", getString(R.string.verify_success));
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.verify_success));
				}
				else if ("001".equals(resultCodeStr))
		    	{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_param_err));
		    	}
		    	else if ("002".equals(resultCodeStr))
		    	{
		    		ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_null));
		    	}
		    	else if ("003".equals(resultCodeStr))
		    	{
		    		ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_err));
		    	}
		    	else if ("004".equals(resultCodeStr))
		    	{
		    		ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_param_err));
		    	}
		    	else if ("005".equals(resultCodeStr))
		    	{
		    		ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_null));
		    	}
				else if ("006".equals(resultCodeStr))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_err));
				}
				else if ("007".equals(resultCodeStr))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_null));
				}
				else if ("008".equals(resultCodeStr))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_err));
				}
			}
			else
			{
				Log.d("cq", "注册result为空!");
				ToastUtil.showToast(getActivity(), "注册result为空!");
			}
		}
	}
	
	/*
	 * 获取验证码网络请求异步调度任务
	 */
	private class HttpVerifyCodeResult implements OnHttpResultListener
	{
		public HttpVerifyCodeResult()
		{
			
		}
		
		@Override
		public void onHttpResult(Object result)
		{			
			if (result != null)
			{
				// Fields are read only when parsing gives an object, and otherwise stay null.
				// mUserId keeps its previous value if parsing fails.
				String jsonStr = Base64Util.base64DecodeString((String)result, "utf-8");
				Gson gson = new Gson();
				Regist_Return regist_return = gson.fromJson(jsonStr, Regist_Return.class);	
				String resultCodeStr = regist_return != null ? regist_return.code : null;
				String verifyCode = regist_return != null ? regist_return.des : null;
				mUserId = regist_return != null ? regist_return.userid : mUserId;
				Log.d("cq", "mUserId------>  " + mUserId);
				Log.d("cq", "regist_return.code------>  " + resultCodeStr);
						
			    if (resultCodeStr != null)
			    {					
					// Only "000" marks the code as verified. Every message appends the returned
					// des field after the verify-code label.
					if ("000".equals(resultCodeStr))
				    {
						mIsVerifyCodeSucceed = true;
						ToastUtil.showToast(getActivity(), getResources().getString(R.string.verify_success) + getResources().getString(R.string.its_verify_code) + verifyCode);
				    }
				    else if ("001".equals(resultCodeStr))
				    {
				    	ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_param_err) + getResources().getString(R.string.its_verify_code) + verifyCode);
				    }
				    else if ("002".equals(resultCodeStr))
				    {
				    	ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_null) + getResources().getString(R.string.its_verify_code) + verifyCode);
				    }
				    else if ("003".equals(resultCodeStr))
				    {
				    	ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_err) + getResources().getString(R.string.its_verify_code) + verifyCode);
				    }
				    else if ("004".equals(resultCodeStr))
				    {
				    	ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_param_err) + getResources().getString(R.string.its_verify_code) + verifyCode);
				    }
				    else if ("005".equals(resultCodeStr))
				    {
				    	ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_null) + getResources().getString(R.string.its_verify_code) + verifyCode);
				    }
			    }
			    else
			    {
			    	ToastUtil.showToast(getActivity(), "返回码为空!");
			    }
				// Any non-null reply, success or not, ends the countdown early and re-enables the
				// button if the dialog is still open.
				closeTimer();
				if (mGainAuthCodeBtn != null)
				{
					mGainAuthCodeBtn.setText(getText(R.string.gain_auth_code));
					mGainAuthCodeBtn.setEnabled(true);
				}
			}
			else
			{
				Log.d("cq", "注册完善资料result为空!");
				ToastUtil.showToast(getActivity(), "注册完善资料result为空!");
			}
	    }
	}
	
	/*
	 * 登陆网络请求异步调度任务
	 */
	private class HttpLoginResult implements OnHttpResultListener
	{
		public HttpLoginResult()
		{
			
		}
		
		@Override
		public void onHttpResult(Object result)
		{	
			if (result != null)
			{
				String resultString = null;
				// Login replies are Base64-decoded and then AES-decrypted with a key read from the
				// app config before Gson parses them. Any exception leaves regist_return null.
				String decodeStrResult = Base64Util.base64DecodeString((String)(result), "utf-8");
				Gson gson = new Gson();
				Regist_Return regist_return = null;
				try
				{
					String decriptStr = AesUtil.aesDecrypt(decodeStrResult, GetUrlsConfigUtils.getApkPorts("aes_pass"));
					regist_return = gson.fromJson(decriptStr, Regist_Return.class);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				
				// With no parsed object, the data-error toast shows, resultString stays null, and
				// none of the branches below run.
				if (regist_return != null)
				{
					resultString = regist_return.code;	
					mReturnCode = regist_return.code;
					mUserId = regist_return.userid;					
				}
				else
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.data_err_call_manager));
				}
				
				// 处理登陆结果
				if ("000".equals(resultString))
				{					
					// 记录登录行为
					String scriptId = "";
					String mark = getResources().getString(R.string.login);
					String markInfo = getResources().getString(R.string.login_info);
					SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
					loadSucceed();					
				}
				else if ("001".equals(resultString))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_param_err));
					mErrorTip.setVisibility(View.VISIBLE);
					mErrorTip.setText(getResources().getString(R.string.login_param_err));
				}
				else if ("002".equals(resultString))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_null));
					mErrorTip.setVisibility(View.VISIBLE);
					mErrorTip.setText(getResources().getString(R.string.user_pwd_null));
				}
				else if ("003".equals(resultString))
				{
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.user_pwd_err));
					mErrorTip.setVisibility(View.VISIBLE);
					mErrorTip.setText(getResources().getString(R.string.user_pwd_err));
				}			
			}
			else
			{
				Log.d("cq", "登录result为空!");
				ToastUtil.showToast(getActivity(), "登录result为空!");
			}
		}
	}
	
	/**
	 * Static, so it holds no hidden reference to the fragment. Messages that arrive after the
	 * fragment is collected or detached are dropped.
	 */
	static class MyHandler extends Handler
	{
		private WeakReference<MeFragment> mWeakRef;

		public MyHandler(MeFragment fragment)
		{
			mWeakRef = new WeakReference<MeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MeFragment fragment = mWeakRef.get();
			if (fragment != null && !fragment.isDetached())
			{
				fragment.processHandlerMsg(msg);
			}
		}
	}

	/**
	 * 选择图片并显示
	 */
	private void createImageSelector()
	{
        // The order of this list matches the positions checked in onItemClick: 0 opens the camera,
        // 1 opens the gallery.
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.person_center_take_photo));
        names.add(getString(R.string.person_center_photos));

        showDialog(new SelectDialog.SelectDialogListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:   // 直接调起相机
                        // 打开选择,本次允许选择的数量
                        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                        intent.putExtra("TAKE", true);
                        startActivityForResult(intent, 100);
                        break;
                    case 1:   // 打开图库
                        // 打开图库,直接处理图片
                        imagePicker.setMultiMode(false);
                        Intent photosIntent = new Intent(getActivity(), ImageGridActivity.class);
                        photosIntent.putExtra("IMAGES", images);
                        startActivityForResult(photosIntent, 100);
                        break;
                    default:
                        break;
                }
            }
        }, names);
    }
	
	/**
	 * 显示图片选择对话框
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names)
    {
        SelectDialog dialog = new SelectDialog(getActivity(), R.style.transparentFrameWindowStyle, listener, names);
        // The dialog is not shown while the activity is finishing, but it is still returned.
        if (!getActivity().isFinishing())
        {
            dialog.show();
        }
        return dialog;
    }
	
	/**
	 * The last list the picker returned; it is null until the first successful pick and is passed
	 * back to the gallery.
	 */
	ArrayList<ImageItem> images = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 1004, the result this code expects from the picker, is handled. Any
		// other result code, such as a cancelled pick, passes straight to super.
		if (resultCode == 1004)
		{
			if (data != null && requestCode == 100)
			{
				images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				if (images != null && images.size() > 0)
				{
					mUserIcon.setAdjustViewBounds(true);
					// Only the first returned image is shown and its path stored, so with several
					// images the rest are ignored.
					ImageItem imageItem = images.get(0);  // 当图片多于两张时，只显示第一张图
					imagePicker.getImageLoader().displayImage(getActivity(), imageItem.path, mUserIcon, mUserIcon.getWidth(), mUserIcon.getHeight());
					mUserIconDir = imageItem.path;   // 把做后存储图片的地址
				}
			}
			else
			{
				// Shown when the picker result carries no data or comes back with a request code
				// other than 100.
				ToastUtil.showToast(getActivity(), getString(R.string.person_center_no_date));
			}
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

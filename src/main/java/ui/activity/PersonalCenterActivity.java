/*
 * Shows a signed-in user's profile screen and runs a two-step password change. On creation it
 * reads the user's name, id and icon path from the launching intent and asks the server for
 * details. The reply is Base64-encoded JSON whose des field holds a second JSON object, and it
 * fills the profile views. Tapping the change-password text opens a verification-code dialog:
 * requesting a code starts a once-per-second Timer whose ticks reach the main thread through a
 * weakly held static Handler, and a matching code opens a second dialog that submits the old and
 * new passwords. The timer, both dialogs and the code state are activity fields shared by these
 * callbacks, and closeTimer is the one place that stops the countdown.
 */
package ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ais.app.R;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import pcservice.Bean.Regist_Return;
import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.bean.Code_date;
import ui.util.Base64Util;
import ui.util.StringNamesUtil;
import ui.util.ToastUtil;

/**
 * Its network callbacks and dialog handlers are inner classes that read and write the fields below
 * directly, so state such as mUserId or mGainAuthCodeBtn can change between one callback and the
 * next.
 */
public class PersonalCenterActivity extends Activity {

    private ImageView mBackIv;
    private ImageView mUserIconIv;
    private TextView mUserNameTv;
    private TextView mUserIdTv;
    private TextView mAltPwdTv;
    private TextView mIsNameVerifyTv;
    private TextView mPhoneNumTv;
    private TextView mAlipayAccountTv;
    private TextView mBalanceTv;
    private TextView mRechargeTv;
    private TextView mAccountStatueTv;
    private TextView mLastLoadTimeValueTV;
    private TextView mLoadIpValueTv;
    private Button mExitLoadBtn;

    private String mServerUrl;
    /**
     * Read from the intent and sent with every request in this class; each parsed password-change
     * reply replaces it.
     */
    private String mUserId;
    private String mUserIconDir;   //头像缓存网址。
    private String mReturnCode;

    private CustomOnClickListener mCustomOnClickListener;

    /**
     * Result codes found in the code field of the decoded server reply. The profile callback
     * switches on these, while the other two callbacks compare the same literal strings directly.
     */
    private static final String LOAD_SUCCEED = "000";
    private static final String ROLE_PARAM_ERR = "001";
    private static final String USER_NOT_EXIST = "002";
    private static final String SYSTEM_ERR = "003";

    private final String LAST_LOGIN_DATE_SETTING = "setting";
    private final String LAST_LOGIN_DATE = "login_date";

    //修改密码，发送验证码对话框
    private Dialog mGetVefityCodeDialog;
    /**
     * Non-null only while the verification dialog exists. Both close paths set it back to null,
     * and the tick handler and the verify-code callback check for null before touching it.
     */
    private Button mGainAuthCodeBtn;   //手机注册，点击按钮获取验证码，用来修改密码。
    private TextView mAuthCodeErrorTipTv;          //验证码错误提示。

    //倒计时相关组件
    private Timer mTimer;
    private static final int HANDLE_UPDATE_AUTH_CODE_WAIT_TIME = 1 ;
    private static final int GAIN_AUTH_CODE_VALID_TIME = 60;

    /**
     * Set on the main thread when a code is requested. The Timer's background thread decrements it
     * after sending each tick, so the tick carrying 60 leaves it at 59.
     */
    private int mGainAuthCodeCountTime;        //验证码收取倒计时，初始为60，发送HANDLE_UPDATE_AUTH_CODE_WAIT_TIME后，自减1。
    /**
     * Created in initListener during onCreate, before any click can start the timer that posts to
     * it.
     */
    private CustomHandler mHandler;

    //验证码相关组件
    private String mVerifyCode;
    /**
     * Only a "000" verify-code reply sets this to true, and nothing in this class sets it back to
     * false.
     */
    private boolean mIsVerifyCodeSucceed = false;

    //修改密码对话框
    private Dialog mAltPwdDialog;
    /**
     * Hint inside the new-password dialog, shown when the two new-password entries differ.
     */
    private TextView mDiffPwdTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On Android 4.4 and later the status bar is made translucent so the layout can draw
        // beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上有用
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_personal_center);
        // The order matters: initData writes into the views that initView looks up, and
        // initListener creates mHandler before any listener can start the countdown.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer first keeps its thread from posting more ticks after the screen is
        // gone. Dismissing the dialogs keeps them from outliving the activity window.
        closeTimer();   //离开界面时停止倒计时，关闭对话框
        if (mGetVefityCodeDialog != null) {
            mGetVefityCodeDialog.dismiss();
        }
        if (mAltPwdDialog != null) {
            mAltPwdDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up every view the later steps write to. The back icon is made visible because tapping
     * it finishes this screen.
     */
    private void initView(){
        TextView title = findViewById(R.id.tv_title);
        title.setText(getResources().getText(R.string.person_center_pg_title));
        Log.d("cq", "-----:-----  ");
        mUserIconIv = findViewById(R.id.iv_user_icon);
        mUserNameTv = findViewById(R.id.user_name_tv);
        mUserIdTv = findViewById(R.id.user_id_tv);
        mAltPwdTv = findViewById(R.id.alt_pwd_tv);
        mIsNameVerifyTv = findViewById(R.id.name_verified_statue_tv);
        mPhoneNumTv = findViewById(R.id.phone_num_value_tv);
        mAlipayAccountTv = findViewById(R.id.alipay_account_value_tv);
        mBalanceTv = findViewById(R.id.balance_tv);
        mRechargeTv = findViewById(R.id.recharge_tv);
        mAccountStatueTv = findViewById(R.id.normal_use_tv);
        mLastLoadTimeValueTV = findViewById(R.id.last_load_time_value_tv);
        mLoadIpValueTv = findViewById(R.id.load_ip_value_tv);
        mExitLoadBtn = findViewById(R.id.exit_login_btn);
        mBackIv = findViewById(R.id.iv_back);
        mBackIv.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the launch extras into fields and views, loads the avatar only when an icon path was
     * passed, then requests the user's details. Any missing extra leaves its field null.
     */
    private void initData(){
        Intent intent = getIntent();
        mUserNameTv.setText(intent.getStringExtra("name"));   //用户名
        mUserId = intent.getStringExtra("userId");   //用户id。
        mReturnCode = intent.getStringExtra("login_code");  //服务器返回部分
        mServerUrl = intent.getStringExtra("server_url");  //服务器网址。
        mUserIconDir = intent.getStringExtra("icon_drawable");  //用户头像。
        Log.d("cq", "-----mUerIconDir:-----  " + mUserIconDir);
        // A null path skips the image loader, so the image view keeps whatever the layout gave it.
        if (mUserIconDir != null) {
            ImagePicker imagePicker = ImagePicker.getInstance();
            // Sets the shared ImagePicker instance to a circular style before drawing the avatar.
            imagePicker.setStyle(CropImageView.Style.CIRCLE);
            imagePicker.getImageLoader().displayImage(PersonalCenterActivity.this, mUserIconDir, mUserIconIv, mUserIconIv.getWidth(), mUserIconIv.getHeight());
        }
        SimpleRetrofitLogin simpleRetrofitLogin = new SimpleRetrofitLogin();
        OnPersonalCenterRequestResultlmpl onPersonalCenterRequestResultlmpl = new OnPersonalCenterRequestResultlmpl();
        // OnPersonalCenterRequestResultlmpl handles the reply and fills the remaining profile
        // views.
        simpleRetrofitLogin.sendPersonCenterMsg(onPersonalCenterRequestResultlmpl, StringNamesUtil.REGIST_SERVER_URL_FRONT, "UserDetailsServlet", mUserId);

    }

    /**
     * 通用点击事件回调
     */
    private void initListener(){

        // One shared listener handles the exit button, the change-password text and the back icon
        // by view id. Recharge only shows a not-yet-available toast.
        mCustomOnClickListener = new CustomOnClickListener();
        mExitLoadBtn.setOnClickListener(mCustomOnClickListener);
        mAltPwdTv.setOnClickListener(mCustomOnClickListener);
        mBackIv.setOnClickListener(mCustomOnClickListener);
        // Built with this activity so the Handler keeps only a weak reference to it.
        mHandler = new PersonalCenterActivity.CustomHandler(this);
        mRechargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(PersonalCenterActivity.this, getString(R.string.person_center_charge_fun_develop_caution));
            }
        });
    }

    //修改密码，发送验证码对话框
    private void showGetVerifyCodeDialog(){
        // Because of the null check, a second tap while the dialog exists does nothing. Both close
        // paths reset the field, so the next tap rebuilds the dialog from scratch.
        if (mGetVefityCodeDialog == null) {
            mGetVefityCodeDialog = new Dialog(PersonalCenterActivity.this, R.style.CustomDialog);
            // Reuses the registration layout with a new title. Its fast-login and other-login
            // sections are hidden, and the submit button is relabelled and re-margined as a
            // next-step button.
            View layout = getLayoutInflater().inflate(R.layout.dialog_register, null);
            TextView pageTitleTv = layout.findViewById(R.id.page_title_tv);
            pageTitleTv.setText(getString(R.string.person_center_alt_pwd));
            ImageView closeBtn = layout.findViewById(R.id.iv_close);   //对话框关闭image。
            EditText accountEt = layout.findViewById(R.id.et_account);   //电话号码
            final EditText authCodeEt = layout.findViewById(R.id.et_verify_code);   //验证码
            mGainAuthCodeBtn = layout.findViewById(R.id.btn_gain_verify_code);   //获取验证码按钮。
            mAuthCodeErrorTipTv = layout.findViewById(R.id.tv_auth_error_tip);   //验证码错误提示。
            Button nextStepBtn = layout.findViewById(R.id.btn_register);   //下一步，进入设置新密码对话框。
            nextStepBtn.setText(getString(R.string.person_center_next_step));
            LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) nextStepBtn.getLayoutParams();
            pa.setMargins(
                    (int) getResources().getDimension(R.dimen.register_button_margin_left),
                    (int) getResources().getDimension(R.dimen.register_button_margin_top),
                    (int) getResources().getDimension(R.dimen.register_button_margin_right),
                    (int) getResources().getDimension(R.dimen.login_fast_image_margin_buttom));
            nextStepBtn.setLayoutParams(pa);
            LinearLayout fastLoginLayout = layout.findViewById(R.id.fast_login_layout);
            LinearLayout otherLoginLayout = layout.findViewById(R.id.other_login_layout);
            fastLoginLayout.setVisibility(View.GONE);
            otherLoginLayout.setVisibility(View.GONE);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {    //关闭对话框，清空弹框资源
                    // cancel() also fires the cancel listener set below, which repeats these
                    // resets, so the close icon and the back key leave the same state.
                    closeTimer();
                    mGainAuthCodeBtn = null;
                    mGetVefityCodeDialog.cancel();
                    mGetVefityCodeDialog = null;
                }
            });

            // Requests a code: disables the button, restarts the 60-second countdown, and sends
            // the user id and the typed phone number to the server.
            mGainAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {  //点击获取验证码。
                    mGainAuthCodeBtn.setEnabled(false);  //获取验证码按钮失效。
                    mGainAuthCodeCountTime = GAIN_AUTH_CODE_VALID_TIME;
                    // Cancels any countdown still running so only one Timer posts ticks at a time.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = new Timer();
                    // Runs at once and then every 1000 ms on the Timer thread. Each run sends the
                    // current count and then decrements it, so the button shows 60, 59, 58 and so
                    // on.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = mHandler.obtainMessage();
                            msg.what = HANDLE_UPDATE_AUTH_CODE_WAIT_TIME;
                            msg.obj = mGainAuthCodeCountTime;
                            mHandler.sendMessage(msg);
                            mGainAuthCodeCountTime--;
                        }
                    }, 0, 1000);

                    //发送需要的参数给后台
                    SimpleRetrofitLogin simpleRetrofitRegister = new SimpleRetrofitLogin();
                    HttpVerifyCodeResult httpVerifyCodeResult = new HttpVerifyCodeResult();
                    String phoneNumber = accountEt.getText().toString();
                    String loginMethod = "1";
                    // HttpVerifyCodeResult handles the reply. It stores the server's code and ends
                    // the countdown as soon as any decodable reply arrives.
                    simpleRetrofitRegister.sendAltPwdVerifyCode(mUserId, phoneNumber, loginMethod, httpVerifyCodeResult, StringNamesUtil.REGIST_SERVER_URL_FRONT, "ModifyPwdCodeServlet");
                }
            });

            nextStepBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {    //点击下一步，进入设置新密码对话框
                    String verifyCode = authCodeEt.getText().toString();  //获取用户输入的验证码

                    // Both conditions must hold: the server reported success, and the typed text
                    // equals the code taken from the latest reply. For example, if the reply's des
                    // was "1234", typing "1234" passes and anything else shows the failure toast.
                    // A null stored code never matches.
                    if ((mIsVerifyCodeSucceed) && verifyCode.equals(mVerifyCode)) {
                        // Cancelling also triggers the cancel listener, which stops the countdown
                        // and drops the button reference before the password dialog opens.
                        mGetVefityCodeDialog.cancel();
                        mGetVefityCodeDialog = null;
                        showSetNewPwdDialog();
                    }else {
                        ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.verify_code_fail));
                    }
                }
            });
            mGetVefityCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {    //返回键关闭时同样清空弹框资源，下次重新创建
                    closeTimer();
                    mGainAuthCodeBtn = null;
                    mGetVefityCodeDialog = null;
                }
            });
            mGetVefityCodeDialog.setContentView(layout);
            mGetVefityCodeDialog.setCanceledOnTouchOutside(false); //点击外部不可取消对话框。
            mGetVefityCodeDialog.show();
        }

    }

    //设置新密码弹窗
    private void showSetNewPwdDialog(){

        // Unlike the code dialog, this one is built anew on every call and can be dismissed by
        // tapping outside it.
        mAltPwdDialog = new Dialog(PersonalCenterActivity.this, R.style.CustomDialog);
        View layout = getLayoutInflater().inflate(R.layout.set_new_pwd, null);
        ImageView closeBtn = layout.findViewById(R.id.iv_close);   //对话框关闭image。
        final EditText orangePwdEt = layout.findViewById(R.id.orange_pwd_et);   //原密码
        final EditText firstPwdEt = layout.findViewById(R.id.first_pwd_et);   //新密码
        final EditText secondPwdEt = layout.findViewById(R.id.second_pwd_et);   //再次输入新密码
        mDiffPwdTv = layout.findViewById(R.id.dif_pwd_caution_tv);   //两次密码不一致提示。
        Button nextStepBtn = layout.findViewById(R.id.certain_btn);   //确认按钮。

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {    //关闭对话框，清空弹框资源

                mAltPwdDialog.cancel();
                mAltPwdDialog = null;
            }
        });

        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {    //点击确认，提交修改密码

                String oldPwd = orangePwdEt.getText().toString();
                String firstPwd = firstPwdEt.getText().toString();
                String secondPwd = secondPwdEt.getText().toString();

                // Only the two new entries are compared here. Two empty fields count as equal and
                // are sent, and the old password is checked by the server alone.
                if(firstPwd.equals(secondPwd)){
                    SimpleRetrofitLogin retrofitRegister = new SimpleRetrofitLogin();
                    HttpAltPwdResult httpAltPwdResult = new PersonalCenterActivity.HttpAltPwdResult();
                    String loginMethod = "1";   //登录方式为账号登陆而非第三方
                    Log.d("cq", "mUserId " + mUserId);
                    // HttpAltPwdResult handles the reply and closes this dialog on success.
                    retrofitRegister.modifyPwdServlet(oldPwd, firstPwd, mUserId, loginMethod, httpAltPwdResult, StringNamesUtil.REGIST_SERVER_URL_FRONT, "ModifyPwdServlet");

                }else {
                    ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.alt_pwd_dif_pwd_input_caution));
                    mDiffPwdTv.setVisibility(View.VISIBLE);
                }
            }
        });
        mAltPwdDialog.setContentView(layout);
        mAltPwdDialog.setCanceledOnTouchOutside(true);
        mAltPwdDialog.show();


    }

    /**
     * Handles the user-details reply. The response is cast to String, Base64-decoded as UTF-8 and
     * parsed into Regist_Return; its des field holds a second JSON object, which is parsed into
     * Code_date.
     */
    private class OnPersonalCenterRequestResultlmpl implements OnHttpResultListener{

        @Override
        public void onHttpResult(Object result) {
            String decodeStrResult = null;
            String resultCodeString = null;
            String loginResult = null;
            Code_date code_date = null;

            decodeStrResult = Base64Util.base64DecodeString((String) result, "utf-8");
            Gson gson = new Gson();
            Regist_Return regist_return = gson.fromJson(decodeStrResult, Regist_Return.class);

            if(regist_return != null){
                resultCodeString = regist_return.code;
                loginResult = regist_return.des;
            }

            // A reply that did not parse, or that has no code, is dropped without any message.
            if (resultCodeString == null) {
                return;
            }

            // A code outside the four constants matches no case and changes nothing.
            switch (resultCodeString){
                case LOAD_SUCCEED:
                    ToastUtil.showToast(PersonalCenterActivity.this, getString(R.string.person_center_load_success));
                    if(loginResult != null){
                        // des is parsed only on success. A null des leaves code_date null, so only
                        // the toast appears.
                        code_date = gson.fromJson(loginResult, Code_date.class);
                    }
                    if(code_date != null){
                        mUserIdTv.setText(getString(R.string.person_center_pg_id) + " " + code_date.code);
                        // A non-empty Alipay name marks the user as name-verified and is shown as
                        // the account. An empty one puts the same placeholder string in both
                        // views.
                        if(!(code_date.aplipayName.equals(""))){   //不为空
                            mIsNameVerifyTv.setText(getString(R.string.person_center_name_verified_txt));
                            mAlipayAccountTv.setText(code_date.aplipayName);
                        }else {   //为空
                            mIsNameVerifyTv.setText(getString(R.string.person_center_alipay_num_value));
                            mAlipayAccountTv.setText(getString(R.string.person_center_alipay_num_value));
                        }
                        String phoneNum = code_date.phone;  //隐藏中间四位
                        // Keeps the first three characters and everything from index 7 on. An
                        // 11-digit "12345678901" becomes "123****8901", a 7-character value
                        // becomes its first three plus "****", and null or anything shorter than
                        // seven is shown as is.
                        String formatdePhoneNum = phoneNum == null || phoneNum.length() < 7 ? phoneNum : phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
                        mPhoneNumTv.setText(formatdePhoneNum);
                        mBalanceTv.setText(getString(R.string.person_center_balance) + " " + code_date.gold);
                        mLastLoadTimeValueTV.setText(code_date.lastLoginTime);
                        mLoadIpValueTv.setText(code_date.lastLoginIp);

                    }
                    break;
                case ROLE_PARAM_ERR:
                    ToastUtil.showToast(PersonalCenterActivity.this, getString(R.string.person_center_role_param_err));
                    break;
                case USER_NOT_EXIST:
                    ToastUtil.showToast(PersonalCenterActivity.this, getString(R.string.person_center_user_not_exist));
                    break;
                case SYSTEM_ERR:
                    ToastUtil.showToast(PersonalCenterActivity.this, getString(R.string.person_center_system_err));
                    break;
            }
        }
    }

    /*
      * 验证码获取后，处理服务器返回的数据
      * */
    private class HttpVerifyCodeResult implements OnHttpResultListener {
        public HttpVerifyCodeResult() {
        }
        /**
         * Handles the verification-code reply. It stores des as the expected code whatever the
         * result code, sets the success flag only for "000", and shows a message for each code
         * from "001" to "005". Every non-null reply, including one with an unknown or missing
         * code, then stops the countdown and re-enables the button, so the user can request again
         * without waiting the full 60 seconds.
         */
        @Override
        public void onHttpResult(Object result) {
            if (result != null) {
                String responseStr = (String) result;
                //解析responseStr，取出验证码和错误代码
                String jsonStr = Base64Util.base64DecodeString(responseStr, getString(R.string.utf_8));
                Gson gson = new Gson();
                Regist_Return regist_return = gson.fromJson(jsonStr, Regist_Return.class);
                String resultCodeStr = regist_return != null ? regist_return.code : null;
                // Replaced by each reply whatever its code, so the next-step check always compares
                // against the latest reply's des.
                mVerifyCode = regist_return != null ? regist_return.des : null;
                Log.d("cq", "regist_return.code------>  " + resultCodeStr);

                if (resultCodeStr != null) {
                    if ("000".equals(resultCodeStr)) {//success
                        mIsVerifyCodeSucceed = true;
                        ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.verify_success) + getResources().getString(R.string.its_verify_code) + mVerifyCode);
                    } else{
                        if ("001".equals(resultCodeStr)) {
                            ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.login_param_err) + getResources().getString(R.string.its_verify_code) + mVerifyCode);
                            // Only the "001" case shows the error hint inside the dialog.
                            mAuthCodeErrorTipTv.setVisibility(View.VISIBLE);
                        }else if("002".equals(resultCodeStr)) {
                            ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.user_pwd_null) + getResources().getString(R.string.its_verify_code) + mVerifyCode);
                        }else if ("003".equals(resultCodeStr)){
                            ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.user_pwd_err) + getResources().getString(R.string.its_verify_code) + mVerifyCode);
                        }else if ("004".equals(resultCodeStr)){
                            ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.login_param_err) + getResources().getString(R.string.its_verify_code) + mVerifyCode);
                        }else if ("005".equals(resultCodeStr)){
                            ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.user_pwd_null) + getResources().getString(R.string.its_verify_code) + mVerifyCode);
                        }
                    }

                } else {
                    ToastUtil.showToast(PersonalCenterActivity.this, getString(R.string.return_code_null));
                }
                closeTimer();          //关闭时间计数器
                // The button is null when the dialog was closed before the reply arrived; the
                // timer is still stopped in that case.
                if (mGainAuthCodeBtn != null) {
                    mGainAuthCodeBtn.setText(getText(R.string.gain_auth_code));
                    mGainAuthCodeBtn.setEnabled(true);
                }
            } else {
                // Reached when the network layer passes null. The countdown is not reset here, so
                // the button stays disabled until the tick handler sees the counter reach 0.
                Log.d("cq", "注册完善资料result为空!");
                ToastUtil.showToast(PersonalCenterActivity.this, "注册完善资料result为空!");
            }
        }
    }

    /*
      * 登录后，处理服务器返回的修改密码的数据。
      * */
    private class HttpAltPwdResult implements OnHttpResultListener {
        public HttpAltPwdResult() {
        }
        /**
         * Handles the password-change reply, decoding and parsing it like the other callbacks. It
         * updates mUserId from the reply's userid and closes the new-password dialog only on
         * "000". The codes "001" to "003" keep the dialog open with a message so the user can
         * retry, and any other code shows nothing.
         */
        @Override
        public void onHttpResult(Object result) {
            if (result != null) {
                String decodeStrResult = Base64Util.base64DecodeString((String) result, "utf-8");
                Gson gson = new Gson();
                Regist_Return regist_return = gson.fromJson(decodeStrResult, Regist_Return.class);
                String resultCodeStr = null;

                if(regist_return != null){
                    resultCodeStr = regist_return.code;
                    // Any parsed reply replaces mUserId, whatever its code. A reply without a
                    // userid sets it to null for later requests.
                    mUserId = regist_return.userid;
                }

                if ("000".equals(resultCodeStr)) {//success
                    ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.alt_pwd_succeed));
                    Log.d("cq", getResources().getString(R.string.alt_pwd_succeed));
                    mAltPwdDialog.cancel();
                    mAltPwdDialog = null;
                } else if ("001".equals(resultCodeStr)) {
                    ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.login_param_err));
                } else if ("002".equals(resultCodeStr)) {
                    ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.user_pwd_null));
                } else if ("003".equals(resultCodeStr)) {
                    ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.user_pwd_err));
                }
            } else {
                // Reached when the network layer passes null; the dialog stays open.
                Log.d("cq", getResources().getString(R.string.return_code_null));
                ToastUtil.showToast(PersonalCenterActivity.this, getResources().getString(R.string.return_code_null));
            }
        }
    }

    /*
   * 通用点击事件处理
   * */
    private class CustomOnClickListener implements View.OnClickListener {

        /**
         * Dispatches on the clicked view's id. Exit and back both finish the activity, and exit
         * shows a toast first. The change-password text opens the code dialog.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.exit_login_btn:
                    ToastUtil.showToast(PersonalCenterActivity.this, getString(R.string.person_center_already_exit_login_txt));
                    PersonalCenterActivity.this.finish();
                    break;
                case R.id.alt_pwd_tv:
                    showGetVerifyCodeDialog();
                    break;
                case R.id.iv_back:
                    PersonalCenterActivity.this.finish();
            }

        }
    }

    /**
     * Cancels the Timer so no more ticks are scheduled, and nulls the field so the next code
     * request starts a fresh one. Calling it when no timer exists does nothing.
     */
    private void closeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /*
    *  倒计时静态Handler，弱引用PersonalCenterActivity。
    * */

    static class CustomHandler extends Handler {    //静态Handler，防止内存泄漏。

        private WeakReference<PersonalCenterActivity> mWeakRef;   //持有弱引用PersonalCenterActivity,GC回收时会被回收掉。

        /**
         * Created on the main thread with no explicit Looper, so it binds to that thread's looper.
         * Ticks sent from the Timer thread are therefore handled on the main thread, where views
         * may be changed.
         */
        public CustomHandler(PersonalCenterActivity personActivity){
            mWeakRef = new WeakReference<>(personActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been garbage-collected, get() returns null and the message is
            // dropped.
            PersonalCenterActivity personalCenterActivity =  mWeakRef.get();
            if(personalCenterActivity != null){
                personalCenterActivity.processHandlerMsg(msg);
            }

        }
    }

    /*
    * 外部Handler调用此方法，处理Message消息。
    * */
    public void processHandlerMsg(Message msg){
        // Shows the seconds carried in the message. Once the shared counter has reached 0, it
        // stops the timer and restores the button. The tick carrying 1 is sent just before the
        // counter drops to 0, so that tick usually ends the countdown.
        switch (msg.what) {
            case HANDLE_UPDATE_AUTH_CODE_WAIT_TIME:    //验证码获取限制时间60s,超过后可重发
                // Ticks that arrive after the dialog closed find a null button and are ignored.
                if (mGainAuthCodeBtn != null) {
                    mGainAuthCodeBtn.setText(String.format(getResources().getText(R.string.gain_auth_code_wait_tip).toString(), (int) msg.obj));
                    if (mGainAuthCodeCountTime <= 0) {
                        closeTimer();
                        mGainAuthCodeBtn.setText(getText(R.string.gain_auth_code));
                        mGainAuthCodeBtn.setEnabled(true);
                    }
                }
                break;


        }

    }

}

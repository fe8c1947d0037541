/*
 * Runs a feedback form: it reads the suggestion, the mQQCodeEt text and a phone number, and
 * refuses to send unless RegexUtils accepts the phone. On send it posts the Base64-encoded
 * suggestion with the other fields and the user id through the Retrofit service on an io thread,
 * then handles the reply on the main thread. The reply is Base64-decoded JSON read into
 * FeedBackRes, and its code picks a toast. The subscription is kept in mSendDisposable so that
 * onDestroy can dispose it.
 */
package ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.app.R;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import ui.bean.FeedBackRes;
import ui.util.Base64Util;
import ui.util.SendUserClickLogsUtil;
import ui.util.ToastUtil;
import ui.util.phone.RegexUtils;
import ui.util.retrofits.RetrofitApiManager;

public class SuggestionsFeedBack extends Activity {
    /**
     * Reply codes matched in the success callback of sendFeedBacks.
     */
    public static final String SEND_SUCCESS = "000";
    public static final String SEND_NULL = "001";
    public static final String SEND_PHONE_FORMAT_ERR = "002";
    private ImageView mBackIv;
    private TextView mTitleTv;
    private EditText mSuggestionEt;
    private EditText mQQCodeEt;
    private EditText mPhoneCodeEt;
    private Button mSentBtn;
    private CustomListener mCustomListener;
    private String mUserId;
    /**
     * Holds the most recent request so that onDestroy can dispose it and its callbacks cannot
     * toast after the screen has gone.
     */
    private Disposable mSendDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_freeback);
        init();

        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        if (mSendDisposable != null) {
            mSendDisposable.dispose();
        }
        super.onDestroy();
    }

    public static void intentToFreeBackActivity(Context context, String userId){
        Intent itFreeBack = new Intent(context, SuggestionsFeedBack.class);
        // The "userId" key must match the one init reads.
        itFreeBack.putExtra("userId", userId);
        context.startActivity(itFreeBack);
    }

    private void init(){
        // Null when the screen was started without the extra; sendFeedBacks then sends a single
        // space instead.
        mUserId = getIntent().getStringExtra("userId");

        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(R.string.suggesstion_freeback_title);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mBackIv.setVisibility(View.VISIBLE);
        mSuggestionEt = (EditText) findViewById(R.id.suggess_edit_text);
        mQQCodeEt = (EditText) findViewById(R.id.qq_edit_text);
        mPhoneCodeEt = (EditText) findViewById(R.id.phone_edit_text);
        mSentBtn = (Button) findViewById(R.id.send_btn);

        mCustomListener = new CustomListener();
        mBackIv.setOnClickListener(mCustomListener);
        mSentBtn.setOnClickListener(mCustomListener);
    }

    /**
     * 界面点击事件处理
     */
    private class CustomListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId){
                // Back and send both go through one listener, chosen by view id.
                case R.id.iv_back:
                    SuggestionsFeedBack.this.finish();
                    break;
                case R.id.send_btn:
                    sendFeedBacks();
                    break;
            }
        }
    }

    /**
     * 发送反馈数据到服务器
     */
    private void sendFeedBacks() {
        // Only the suggestion is Base64-encoded; the phone and the mQQCodeEt text are sent as
        // typed.
        String base64Content = Base64Util.base64EncodeString(mSuggestionEt.getText().toString().trim(), "utf-8");
        String qqCode = mQQCodeEt.getText().toString().trim();
        String phoneCode = mPhoneCodeEt.getText().toString().trim();
        // The phone is required, so an empty or rejected number shows a hint and nothing is sent.
        // The mQQCodeEt text is not checked.
        if (RegexUtils.isMobileExact(phoneCode)){
            //用户输入的手机号符合规范
        }else {
            ToastUtil.showToast(SuggestionsFeedBack.this,
                    getString(R.string.suggesstion_freeback_et_err_phone_hint));
            return;
        }

        if (mUserId == null){
            mUserId = " ";
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("devUserId", mUserId);
        paramMap.put("phone", phoneCode);
        paramMap.put("qq", qqCode);
        paramMap.put("content", base64Content);
        // Each tap starts a new request and overwrites mSendDisposable, so onDestroy disposes only
        // the latest one.
        mSendDisposable = RetrofitApiManager.getInstance().getApiService()
                .sendFeedBackServlet(paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String sendFeedBackRes) throws Exception {
                        // The reply body is itself Base64 of a JSON object and must be decoded
                        // before Gson reads it.
                        String jsonFeedBackRes = Base64Util.base64DecodeString(sendFeedBackRes, "utf-8");
                        FeedBackRes feedBackRes = new Gson().fromJson(jsonFeedBackRes, FeedBackRes.class);
                        // Gson returns null for an empty decoded string, and then no toast is
                        // shown.
                        if (feedBackRes == null){
                            return;
                        }

                        // Codes other than these three produce no feedback.
                        switch (feedBackRes.code){
                            case SEND_SUCCESS:
                                ToastUtil.showToast(SuggestionsFeedBack.this,
                                        getString(R.string.suggesstion_send_freeback_success));

                                // Only a successful send is logged, with no script id.
                                SendUserClickLogsUtil.sendUserClickLogs(null,
                                        getString(R.string.suggesstion_send_freeback),
                                        getString(R.string.suggesstion_send_freeback_success));
                                break;

                            case SEND_NULL:
                                ToastUtil.showToast(SuggestionsFeedBack.this,
                                        getString(R.string.suggesstion_send_freeback_not_null));
                                break;

                            case SEND_PHONE_FORMAT_ERR:
                                ToastUtil.showToast(SuggestionsFeedBack.this,
                                        getString(R.string.suggesstion_send_freeback_format_err));
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // 离线，或回复无法解析
                        ToastUtil.showToast(SuggestionsFeedBack.this,
                                getString(R.string.suggesstion_send_freeback_fail));
                    }
                });
    }
}

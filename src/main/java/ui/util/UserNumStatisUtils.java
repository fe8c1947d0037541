/*
 * Reports this device's app use to a statistics servlet and separately records a day of year taken
 * from a web server's Date header. sentTheUseNumStaticAfter24 starts a Timer that calls
 * sentTheUseNumStatis at once and then hourly, and stopTimer cancels it. Each report gathers the
 * version name, device code and MAC location and passes them to SimpleRetrofitLogin, whose reply
 * reaches OnHttpStatisResult as a Base64 JSON string. All fields are static, so every caller
 * shares one timer and one recorded day.
 */
package ui.util;

import android.content.Context;
import android.util.Log;

import api.ContextUtil;

import com.ais.app.R;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.bean.FeedBackRes;
import ui.util.phone.DeviceUtil;

public class UserNumStatisUtils{
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000, used as the timer period.
     */
    private static final long UPDATE_CUR_DAY_OF_YEAR_INTERVAL = 1000 * 60 * 60;

    // 向服务器上传使用app的电脑数量
    private static Timer mCalcUserNumTimer;
    private static TimerTask mCalcUserNumTimeTask;
    /**
     * Day of year (1 to 366), written on a background thread by initLaunchDayOfYear; it stays 0
     * until that request succeeds.
     */
    private static int mLaunchDayofYear;
    private static int mCurDayofYear;

    /**
     * Opens the connection on a new thread so the caller is not blocked by network I/O. The Date
     * header's epoch milliseconds become a day of year in the device's default time zone, and any
     * failure is only printed, leaving mLaunchDayofYear unchanged.
     */
    public static void initLaunchDayOfYear(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //取得资源对象
                    URL url = new URL(ContextUtil.getInstance().getString(R.string.main_baidu_url));
                    //生成连接对象
                    URLConnection uc = url.openConnection();
                    //发出连接
                    uc.connect();
                    //取得网站日期时间
                    long ld = uc.getDate();
                    ((HttpURLConnection) uc).disconnect();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(ld);
                    mLaunchDayofYear = calendar.get(Calendar.DAY_OF_YEAR);
                } catch (Exception e) {
                    //捕捉异常
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A delay of 0 sends the first report immediately. Later reports run on the Timer's own
     * thread, each one hour after the previous run started.
     */
    public static void sentTheUseNumStaticAfter24(){
        // 每小时上传一次使用电脑数目
        mCalcUserNumTimer = new Timer();
        mCalcUserNumTimeTask = new TimerTask() {
            @Override
            public void run() {
                sentTheUseNumStatis(ContextUtil.getInstance());
            }
        };
        mCalcUserNumTimer.schedule(mCalcUserNumTimeTask, 0, UPDATE_CUR_DAY_OF_YEAR_INTERVAL);
    }

    /**
     * Must only follow sentTheUseNumStaticAfter24. Both fields are nulled here, so calling it
     * before any start, or twice, throws NullPointerException.
     */
    public static void stopTimer(){
        mCalcUserNumTimer.cancel();
        mCalcUserNumTimer = null;

        mCalcUserNumTimeTask.cancel();
        mCalcUserNumTimeTask = null;
    }

    /**
     * Builds a new client and listener on each call, so no request state carries over between
     * hourly reports.
     */
    public static void sentTheUseNumStatis(Context context){
        SimpleRetrofitLogin simpleRetrofitLogin = new SimpleRetrofitLogin();
        OnHttpStatisResult onHttpStatisResult = new OnHttpStatisResult();

        String version = AisVersionUtil.getVerName(context);
        String deviceNo = DeviceUtil.getIMEICode(context);
        String macLoc = DeviceUtil.getMacDir(context);

        simpleRetrofitLogin.sendAppUseAmountServlet(onHttpStatisResult, StringNamesUtil.REGIST_SERVER_URL_FRONT, StringNamesUtil.APK_AMOUNT_SERVLET, version, deviceNo, macLoc);
    }

    /**
     * Casts the reply to String, Base64-decodes it as UTF-8 and parses it into FeedBackRes with
     * Gson. Only the success code logs anything; the other known codes and unknown codes do
     * nothing.
     */
    private static class OnHttpStatisResult implements OnHttpResultListener {
        @Override
        public void onHttpResult(Object result) {
            String msg = (String)result;
            String decodedStr = Base64Util.base64DecodeString(msg, "utf-8");
            Gson gson = new Gson();
            FeedBackRes feedBackRes = gson.fromJson(decodedStr, FeedBackRes.class);

            if (feedBackRes != null){
                switch (feedBackRes.code){
                    case SUCCESS_APK: //成功
                        Log.d(StringNamesUtil.TAG, "feedBackRes.des: " + feedBackRes.des);
                        break;
                    case PARAM_ERR: //参数错误
                        break;
                    case APK_NOT_EXIST: //该ＡＰＫ不存在
                        break;
                    case SYSTEM_ERR: //系统错误
                        break;
                }
            }
        }
    }

    //返回代码
    private static final String SUCCESS_APK = "000"; //成功
    /**
     * The switch compares these codes as strings, so leading zeros count: "001" matches, but "1"
     * would not.
     */
    private static final String PARAM_ERR = "001"; //参数错误
    private static final String APK_NOT_EXIST = "002"; //该ＡＰＫ不存在
    private static final String SYSTEM_ERR = "010"; //系统错误
}

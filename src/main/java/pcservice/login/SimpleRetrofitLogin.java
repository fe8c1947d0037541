/*
 * Sends requests to the app server and delivers results to an OnHttpResultListener. Each public
 * request method puts its arguments into a form-field map, stores the base URL and endpoint name
 * in instance fields, and starts an HttpTask. The task builds a Retrofit client, chooses the
 * LoginService method named by the endpoint and runs it synchronously on a worker thread. It
 * returns the body text, or for DownScriptServlet streams the body into a file under AisDownloaded
 * while posting sticky MessageEvent progress to EventBus. A second path, loginAsync and its
 * siblings, builds a client from URL_SERVER and enqueues the call instead.
 */
package pcservice.login;

import android.os.AsyncTask;
import android.util.Log;

import api.ContextUtil;
import api.tcapi;

import com.ais.app.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ui.activity.DetailActivity;
import ui.util.ToastUtil;
import ui.util.eventbus.MessageEvent;

/**
 * Request methods return at once; each result reaches the caller later through its listener, as a
 * String or null from a task, or as a ResponseBody or String on the enqueue path.
 */
public class SimpleRetrofitLogin {
    /**
     * Every request method overwrites these two fields. buildRetrofit reads URL_SERVER, and
     * HttpTask takes its endpoint from URL_END when it is created.
     */
    private String URL_SERVER;
    /**
     * HttpTask compares this name against a fixed set of servlet paths; a name outside that set,
     * or null, means no request is sent and the listener receives null.
     */
    private String URL_END;
    /**
     * 下载脚本接口要设置进度条适配器
     */
    private UpdateProgressInterface mUpdateProgress;
    /**
     * Set only by sendDownloadNumServlet and taken by the DownScriptServlet task, when it is
     * created, as the directory and file name under AisDownloaded.
     */
    String mScriptName;
    /**
     * The file name created inside the mScriptName directory; like mScriptName it is written only
     * by sendDownloadNumServlet, so other requests leave the previous value in place.
     */
    private String mScriptTotalName;
    private String mUrlEndStrFromCfg;

    /**
     * 登录请求(通过AsyncTask在后台执行)
     *
     * @param userName
     * @param userPwd
     */
    public void loginSync(String userName, String userPwd, String loginMethod, OnHttpResultListener onHttpResultListener, String url_server, String url_end) {
        //创建网络请求接口对象
        Map<String, String> params = new HashMap<>();
        // These keys are the form field names the server reads; with url_end LoginServlet the task
        // sends the map through LoginService.login(Map).
        params.put("name", userName);
        params.put("pwd", userPwd);
        params.put("loginMethod", loginMethod);
        // These must be written before the task is created, because it takes URL_END from this
        // instance then.
        URL_SERVER = url_server;
        URL_END = url_end;
        // The task builds its client from the url_server argument, not from URL_SERVER; that field
        // is read only by buildRetrofit.
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        // AsyncTask requires execute to be called on the main thread and lets each task run only
        // once, which is why every request makes a new task; onPostExecute later calls the
        // listener on the main thread.
        httpTask.execute();
    }

    /**
     * 获取验证码
     *
     * @param phoneNum
     */
    public void sendVerifyCode(String phoneNum, String loginMethod, String registFlag,
                               OnHttpResultListener onHttpResultListener, String url_server, String url_end) {
        //创建网络请求接口对象
        Map<String, String> params = new HashMap<>();
        // Uses the same three keys as register; the two requests differ only in map type and in
        // the url_end the caller supplies.
        params.put("phone", phoneNum);
        params.put("loginMethod", loginMethod);
        params.put("registFlag", registFlag);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 提交验证码
     *
     * @param phoneNum
     * @param loginMethod
     * @param registFlag
     */
    public void register(String phoneNum, String loginMethod, String registFlag,
                         OnHttpResultListener onHttpResultListener, String url_server, String url_end) {
        // LinkedHashMap keeps put order, so the fields are encoded as phone, loginMethod,
        // registFlag; the HashMap used elsewhere gives no fixed order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phoneNum);
        params.put("loginMethod", loginMethod);
        params.put("registFlag", registFlag);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 完善个人信息的同时注册
     *
     * @param base64Str
     * @param userName
     * @param pwd
     * @param phoneNum
     * @param loginMethod
     */
    public void registerInfo(String base64Str, String userName, String pwd, String phoneNum, String loginMethod,
                             OnHttpResultListener onHttpResultListener, String url_server, String url_end) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userName", userName);
        params.put("pwd", pwd);
        // The phone number is sent under the key userId, not under phone as in the
        // verification-code requests.
        params.put("userId", phoneNum);
        params.put("loginMethod", loginMethod);
        // Put last, so with the LinkedHashMap the base64 string is the final field in the body.
        params.put("base64Str", base64Str);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 重置登陆密码_获取验证码
     *
     * @param userId      用户id
     * @param phoneNum    手机号
     * @param loginMethod 用户的类型
     */
    public void sendAltPwdVerifyCode(String userId, String phoneNum, String loginMethod, OnHttpResultListener onHttpResultListener,
                                     String url_server, String url_end) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNum);
        params.put("loginMethod", loginMethod);
        // Both the account id and the phone number go out in the same request.
        params.put("userId", userId);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 更新修改后密码
     * oldPwd  原密码
     * newPwd  新密码
     * userId  登陆账号
     * loginMethod    用户的类型
     */
    public void modifyPwdServlet(String oldPwd, String newPwd, String userId, String loginMethod,
                                 OnHttpResultListener onHttpResultListener, String url_server, String url_end) {
        Map<String, String> params = new HashMap<>();
        // Both the old and the new password travel as form fields in the POST body.
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        params.put("userId", userId);
        params.put("loginMethod", loginMethod);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 轮播图展示
     */
    public void rotationImgServlet(OnHttpResultListener onHttpResultListener, String url_server, String url_end) {
        URL_SERVER = url_server;
        URL_END = url_end;
        // This constructor leaves params null; the RotationImgServlet branch in the task is the
        // one whose interface method takes no map.
        HttpTask httpTask = new HttpTask(onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 脚本列表(最新分享工具)
     *
     * @param pageCode 当前页
     */
    public void scriptServlet(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String pageCode) {
        Map<String, String> params = new HashMap<>();
        params.put("page", pageCode);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 搜索脚本
     * page  当前页
     * scriptName   脚本名字
     */
    public void searchScriptServlet(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String pageCode, String scriptName) {
        Map<String, String> params = new HashMap<>();
        params.put("page", pageCode);
        // With url_end ScriptServlet the task calls scriptServlet(params), the same path as the
        // listing, so the added scriptName entry is the only difference in the request.
        params.put("scriptName", scriptName);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 下载详情
     * scriptid  脚本ID
     */
    public void downloadDetailDataServlet(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String id) {
        Map<String, String> params = new HashMap<>();
        // Form keys are case-sensitive: this endpoint receives scriptid, while the download
        // request sends scriptId.
        params.put("scriptid", id);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 上传错误日志
     *
     * @param url_server
     * @param url_end
     * @param userId     用户id
     * @param scriptId   脚本id
     * @param mark       日志类型
     * @param markInfo   日志说明
     * @param deviceNo   设备标识
     * @param macDir     mac地址
     */
    public void sendLogsToServlet(String url_server, String url_end, String userId, String scriptId, String mark,
                                  String markInfo, String deviceNo, String macDir) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("scriptId", scriptId);
        params.put("mark", mark);
        params.put("markInfo", markInfo);
        params.put("deviceNo", deviceNo);
        params.put("mac", macDir);
        URL_SERVER = url_server;
        URL_END = url_end;
        // No listener is passed, so onPostExecute skips the callback and the server's reply is
        // discarded.
        HttpTask httpTask = new HttpTask(params, url_server);
        httpTask.execute();
    }

    /**
     * 下载脚本
     * scriptId  脚本ID
     */
    public void sendDownloadNumServlet(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String id,
                                       String scriptName, String scriptTotalName, DetailActivity.UpdateProgress updateProgress) {
        Map<String, String> params = new HashMap<>();
        params.put("scriptId", id);
        // Stored on the instance because HttpTask takes them when it is created.
        mScriptName = scriptName;
        mScriptTotalName = scriptTotalName;
        mUpdateProgress = updateProgress;
        URL_SERVER = url_server;
        URL_END = url_end;
        // The task copies mScriptName and mScriptTotalName at this point, so starting another
        // download on the same instance afterwards cannot change where this one writes.
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 获取服务器上的最新版本号
     *
     * @param onHttpResultListener
     */
    public void getNetVersionCodeServlet(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String verNo) {
        Map<String, String> params = new HashMap<>();
        params.put("verNo", verNo);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 意见反馈请求
     *
     * @param url_server
     * @param url_end
     * @param devUserId
     * @param phone
     * @param qq
     * @param content
     */
    public void sendFeedBackMsgServlet(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String devUserId, String phone, String qq, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("devUserId", devUserId);
        params.put("phone", phone);
        params.put("qq", qq);
        params.put("content", content);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 个人中心返回信息
     *
     * @param onHttpResultListener
     * @param url_server
     * @param url_end
     * @param userIdOrMobile
     */
    public void sendPersonCenterMsg(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String userIdOrMobile) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userIdOrMobile);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 脚本变更推送
     *
     * @param onHttpResultListener
     * @param url_server
     * @param url_end
     * @param id_version_values
     */
    public void sendScriptUpdateMsg(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String id_version_values) {
        Map<String, String> params = new HashMap<>();
        // All id and version pairs go in one string field, id_version; the format inside that
        // string is left to the caller.
        params.put("id_version", id_version_values);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 统计应用被使用次数
     *
     * @param onHttpResultListener
     * @param url_server
     * @param url_end
     * @param verName              当前客户端版本名
     * @param deviceNo             设备标识
     * @param macDir               mac地址
     */
    public void sendAppUseAmountServlet(OnHttpResultListener onHttpResultListener, String url_server, String url_end, String verName,
                                        String deviceNo, String macDir) {
        Map<String, String> params = new HashMap<>();
        params.put("version", verName);
        params.put("deviceNo", deviceNo);
        params.put("mac", macDir);
        URL_SERVER = url_server;
        URL_END = url_end;
        HttpTask httpTask = new HttpTask(params, onHttpResultListener, url_server);
        httpTask.execute();
    }

    /**
     * 构建Retrofit
     * login简化版
     */
    public LoginService buildRetrofit() {
        // Lenient parsing lets Gson accept JSON that strict mode would reject.
        Gson gson = new GsonBuilder().setLenient().create();
        // URL_SERVER is set only by the task-based request methods, so this path needs one of them
        // to have run on this instance first; Retrofit also rejects, with
        // IllegalArgumentException, a base URL whose path does not end in a slash.
        Retrofit retrofit = new Retrofit.Builder()
                //设置服务器路径
                .baseUrl(URL_SERVER)
                //添加Gson转化库
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // A new Retrofit and service proxy are built on each call; nothing is cached between
        // requests.
        return retrofit.create(LoginService.class);
    }

    public void executeRetrofit(Call<ResponseBody> callLogin, final OnHttpResultListener onHttpResultListener) {
        //异步请求方式
        try {
            // enqueue returns at once and runs the request on OkHttp's threads; on Android,
            // Retrofit delivers the callbacks on the main thread.
            callLogin.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The listener gets the ResponseBody object itself, not its text as from
                    // HttpTask; Retrofit's body() is null for a non-2xx status.
                    onHttpResultListener.onHttpResult(response.body());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Any transport failure gives the listener this fixed message instead of the
                    // Throwable.
                    onHttpResultListener.onHttpResult("登录失败!");
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown by enqueue itself land here, such as one for a Call that was
            // already executed.
            e.printStackTrace();
        }
    }

    /**
     * 异步请求包装
     *
     * @param userName
     * @param userPwd
     * @param onHttpResultListener
     */
    public void loginAsync(String userName, String userPwd, String loginMethod, final OnHttpResultListener onHttpResultListener) {
        LoginService loginService = buildRetrofit();
        // Uses the three-field login declaration; each argument becomes one form field.
        Call<ResponseBody> callLogin = loginService.login(userName, userPwd, loginMethod);
        executeRetrofit(callLogin, onHttpResultListener);
    }

    /**
     * post请求(通过Field传参)
     *
     * @param userName
     * @param userPwd
     * @param loginMethod
     * @param onHttpResultListener
     */
    public void loginGet(String userName, String userPwd, String loginMethod, final OnHttpResultListener onHttpResultListener) {
        LoginService loginService = buildRetrofit();
        // The interface's three-field loginGet posts to LoginServlet just like login, so this
        // sends the same request as loginAsync.
        Call<ResponseBody> callLogin = loginService.loginGet(userName, userPwd, loginMethod);
        executeRetrofit(callLogin, onHttpResultListener);
    }

    /**
     * post请求(通过FieldMap传参)
     *
     * @param userName
     * @param userPwd
     * @param loginMethod
     * @param onHttpResultListener
     */
    public void loginPostField(String userName, String userPwd, String loginMethod, final OnHttpResultListener onHttpResultListener) {
        LoginService loginService = buildRetrofit();
        Map<String, String> params = new HashMap<>();
        params.put("name", userName);
        params.put("pwd", userPwd);
        params.put("loginMethod", loginMethod);
        // Sends the same fields as loginAsync, passed as a map to the map form of login.
        Call<ResponseBody> callLogin = loginService.login(params);
        executeRetrofit(callLogin, onHttpResultListener);
    }

    /**
     * @param userName
     * @param userPwd
     * @param loginMethod
     * @param onHttpResultListener
     */
    public void loginGetQueryMap(String userName, String userPwd, String loginMethod, final OnHttpResultListener onHttpResultListener) {
        LoginService loginService = buildRetrofit();
        Map<String, String> params = new HashMap<>();
        params.put("name", userName);
        params.put("pwd", userPwd);
        params.put("loginMethod", loginMethod);
        // Produces the same body as loginPostField, through the map form of loginGet.
        Call<ResponseBody> callLogin = loginService.loginGet(params);
        executeRetrofit(callLogin, onHttpResultListener);
    }

    /**
     * doInBackground yields an Object: the body text for ordinary endpoints, "000" or "001" from
     * the download branch, or null when nothing usable came back; onPostExecute passes it on
     * unchanged.
     */
    class HttpTask extends AsyncTask<Void, Void, Object> {
        private Map<String, String> params;
        private OnHttpResultListener onHttpResultListener;
        private String url_server;
        // 创建任务时取下本次请求的接口名和下载文件名，之后同一实例的其他请求改写字段也不影响本任务
        private String url_end = URL_END;
        /**
         * Copied for every task, though only the DownScriptServlet branch reads scriptName and
         * scriptTotalName; a non-download task simply carries the values of the last download
         * call.
         */
        private String scriptName = mScriptName;
        private String scriptTotalName = mScriptTotalName;

        public HttpTask(Map<String, String> params, OnHttpResultListener onHttpResultListener, String url_server) {
            this.params = params;
            this.onHttpResultListener = onHttpResultListener;
            this.url_server = url_server;
        }

        /**
         * For the endpoint that takes no form fields; params stays null.
         */
        public HttpTask(OnHttpResultListener onHttpResultListener, String url_server) {
            this.onHttpResultListener = onHttpResultListener;
            this.url_server = url_server;
        }

        /**
         * Without a listener, whatever doInBackground returns is dropped in onPostExecute.
         */
        public HttpTask(Map<String, String> params, String url_server) {
            this.url_server = url_server;
            this.params = params;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // Stays null when the base URL is rejected, url_end matches no endpoint, or an
            // exception is caught.
            Object result = null;
            LoginService loginService = null;
            Call<ResponseBody> callLogin = null;
            try {
                //创建网络请求接口对象
                Gson gson = new GsonBuilder().setLenient().create();
                // Retrofit is built inside the task from its own url_server copy, so a base URL
                // rejected here only leaves loginService null, and the task returns null.
                Retrofit retrofit = new Retrofit.Builder()
                        //设置服务器路径
                        .baseUrl(url_server)
                        //添加Gson转化库
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                loginService = retrofit.create(LoginService.class);
            } catch (IllegalArgumentException e) {
                Log.d("cq", e.getMessage());
                e.printStackTrace();
            }
            try {
                if (loginService != null) {
                    // The endpoint is the one taken when the task was created.
                    if (url_end.equals("LoginServlet")) {
                        callLogin = loginService.login(params);
                    } else if (url_end.equals("RegistServlet")) {
                        callLogin = loginService.Regist(params);
                    } else if (url_end.equals("RegistInfoServlet")) {
                        callLogin = loginService.RegistInfo(params);
                    } else if (url_end.equals("ModifyPwdCodeServlet")) {
                        callLogin = loginService.modifyLoginPwdCodeServlet(params);
                    } else if (url_end.equals("ModifyPwdServlet")) {
                        callLogin = loginService.modifyLoginPwdServlet(params);
                    } else if (url_end.equals("RotationImgServlet")) {
                        // The only call made without params, matching the constructor that leaves
                        // them null.
                        callLogin = loginService.rotationImgServlet();
                    } else if (url_end.equals("ScriptServlet")) {
                        callLogin = loginService.scriptServlet(params);
                    } else if (url_end.equals("ScriptDetailServlet")) {
                        callLogin = loginService.downloadDetailDataServlet(params);
                    } else if (url_end.equals("LogsServlet")) {
                        callLogin = loginService.sendLogsServlet(params);
                    } else if (url_end.equals("DownScriptServlet")) {
                        callLogin = loginService.sendDownScriptsServlet(params);
                    } else if (url_end.equals("AisApkServlet")) {
                        callLogin = loginService.sendGetLatestVersion(params);
                    } else if (url_end.equals("OpinionServlet")) {
                        callLogin = loginService.sendFeedBackServlet(params);
                    } else if (url_end.equals("UserDetailsServlet")) {
                        callLogin = loginService.sendUserDetailsServlet(params);
                    } else if (url_end.equals("UpgradeScriptCountServlet")) {
                        callLogin = loginService.sendUpdateScriptMsg(params);
                    } else if (url_end.equals("AisApkAmountServlet")) {
                        callLogin = loginService.sendApkAmountServlet(params);
                    }
                    //同步请求方式
                    if (callLogin != null) {
                        // execute blocks this worker thread until the response is back, which is
                        // allowed because doInBackground runs off the main thread.
                        Response<ResponseBody> response = callLogin.execute();
                        // For the download endpoint the body is written to disk, and the task
                        // returns a status code string instead of the body text.
                        if (url_end.equals("DownScriptServlet")) {
                            //获取二进制流处理
                            String fileDir = tcapi.getsdcardpath();
                            //如果AisDownloaded下的脚本目录不存在则建立该目录
                            File downloadBaseDir = new File(fileDir + File.separator + "AisDownloaded");
                            // scriptName becomes a directory under AisDownloaded and
                            // scriptTotalName the file inside it; names ToolA and ToolA.zip give
                            // AisDownloaded/ToolA/ToolA.zip.
                            String childFileDir = fileDir + File.separator + "AisDownloaded" + File.separator + scriptName;
                            File outFile = new File(childFileDir);
                            // Both the directory and the file must resolve, after
                            // canonicalisation, inside AisDownloaded; a name such as ../other
                            // resolves outside it, so the task returns "001" before creating
                            // anything.
                            if (!isWithinDir(downloadBaseDir, outFile)
                                    || !isWithinDir(downloadBaseDir, new File(outFile + File.separator + scriptTotalName))) {
                                DetailActivity.mFileCreateSuccessOrNot = false;
                                return "001";
                            }
                            if (!outFile.exists()) {
                                // mkdirs also creates AisDownloaded if it is missing; its return
                                // value is not checked because the exists test below decides.
                                outFile.mkdirs();
                            }
                            //目录仍不存在则提示创建失败
                            if (!(outFile.exists())) {
                                ToastUtil.showToast(ContextUtil.getInstance(), ContextUtil.getInstance().getString(R.string.download_fail_for_file_not_create));
                                DetailActivity.mFileCreateSuccessOrNot = false;
                                return "001";
                            }
                            File targetfile = new File(outFile + File.separator + scriptTotalName);
                            // The stream is opened before the inner try, so if the file cannot be
                            // created the FileNotFoundException reaches the outer catch and the
                            // listener gets null rather than "001".
                            FileOutputStream fos = new FileOutputStream(targetfile);
                            try {
                                int progress = 0;
                                // The total passed in progress events is the body's Content-Length;
                                // only when that is unknown (-1) is available() used.
                                long contentLength = response.body().contentLength();
                                // A Content-Length of 5120 gives a total of 5120; with an unknown
                                // length of -1, available() reports only the bytes readable
                                // without blocking, which can be far below the real size.
                                int respondByteTotalLen = contentLength >= 0 ? (int) contentLength : response.body().byteStream().available();
                                //开始更新进度条
                                EventBus.getDefault().postSticky(new MessageEvent(scriptName, respondByteTotalLen, 0, true));
                                //开始下载(直接通过字节流下载)
                                InputStream responseInputByteStream = response.body().byteStream();
                                BufferedInputStream bis = new BufferedInputStream(responseInputByteStream);
                                byte[] bytes = new byte[1024];
                                int len;
                                // progress adds each chunk's length; for a 2500-byte body read in
                                // full 1024-byte chunks, the events report 1024, 2048 and 2500.
                                while ((len = bis.read(bytes)) != -1) {
                                    try {
                                        // If the sleep is interrupted, that chunk is neither
                                        // written nor counted, a toast is shown, and the loop goes
                                        // on to the next read.
                                        Thread.sleep(1);
                                        fos.write(bytes, 0, len);
                                        EventBus.getDefault().postSticky(new MessageEvent(scriptName, respondByteTotalLen, progress += len, true));
                                    } catch (InterruptedException e) {
                                        ToastUtil.showToast(ContextUtil.getInstance(), "下载脚本错误：  " + e.getMessage());
                                        DetailActivity.mFileCreateSuccessOrNot = false;
                                        e.printStackTrace();
                                    }
                                }
                                // The closing event repeats the final count with show false.
                                EventBus.getDefault().postSticky(new MessageEvent(scriptName, respondByteTotalLen, progress, false));
                                fos.flush();
                                fos.close();
                                bis.close();
                                responseInputByteStream.close();
                                // "000" is returned only after the whole body has been read,
                                // written and flushed.
                                result = "000";
                                return result;
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Any failure while reading or writing returns "001"; bytes
                                // already written stay in the target file.
                                result = "001";
                                return result;
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = "001";
                                return result;
                            } finally {
                                // 出错返回时也关闭文件流和响应流
                                fos.close();
                                // The finally block runs before each return takes effect, so the
                                // body is closed on every exit from the write, including the
                                // returns in the catches.
                                if (response.body() != null) {
                                    response.body().close();
                                }
                            }
                        }
                        // Retrofit returns a null body for a non-2xx status, so string() then
                        // throws a NullPointerException, which the generic catch below turns into
                        // a null result.
                        return response.body().string();
                    } else {
                        // Reached when url_end matched none of the endpoints above.
                        Log.d("cq", "callLogin为空!");
                    }
                }
            } catch (IOException e) {
                Log.d("cq", "IOException: " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.d("cq", "Exception: " + e.getMessage());
                e.printStackTrace();
            }
            // Still null on every path that did not return earlier.
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so the listener may touch the UI directly.
            if (onHttpResultListener != null) {
                onHttpResultListener.onHttpResult(result);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. Equality allows the
     * base itself, as with an empty script name, and the separator suffix stops a sibling such as
     * AisDownloadedX from passing as a child of AisDownloaded. getCanonicalPath can throw
     * IOException, which doInBackground's outer catch turns into a null result.
     */
    private static boolean isWithinDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * The parameter order here, progress before total, is the reverse of the order in which this
     * class passes those values to MessageEvent.
     */
    public interface UpdateProgressInterface {
        void onUpDateProgress(String scriptName, int progress, int respondByteTotalLen, boolean show);
    }
}

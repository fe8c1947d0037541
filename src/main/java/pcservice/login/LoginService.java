/*
 * Declares the server's endpoints for Retrofit: every method is a POST to a servlet path resolved
 * against the base URL the client was built with. Each returns an unexecuted Call carrying the raw
 * ResponseBody, which the caller reads itself. All methods except rotationImgServlet are
 * form-encoded, and most take their fields as a string map, so the caller, not this interface,
 * chooses the keys each servlet receives. SimpleRetrofitLogin builds the implementation and picks
 * one method per endpoint name.
 */
package pcservice.login;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit turns these declarations into an implementation through Retrofit.create, so each
 * method's annotations are its whole request definition and there is no code behind them.
 */
public interface LoginService {
    //登录
    @FormUrlEncoded
    @POST("LoginServlet")
    Call<ResponseBody> loginGet(@Field("name") String userName, @Field("pwd") String userPwd, @Field("loginMethod") String loginMethod);

    /**
     * The map entries become form fields, so this call carries name, pwd and loginMethod in the
     * request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("LoginServlet")
    Call<ResponseBody> loginGet(@FieldMap Map<String, String> params);

    /**
     * Sends exactly the same request as the three-field loginGet above; only the Java name
     * differs.
     */
    @FormUrlEncoded
    @POST("LoginServlet")
    Call<ResponseBody> login(@Field("name") String userName, @Field("pwd") String userPwd, @Field("loginMethod") String loginMethod);

    /**
     * HttpTask calls this map form for the LoginServlet endpoint; a key missing from the map is
     * simply not sent as a field.
     */
    @FormUrlEncoded
    @POST("LoginServlet")
    Call<ResponseBody> login(@FieldMap Map<String, String> params);

    //注册
    @FormUrlEncoded
    @POST("RegistServlet")
    Call<ResponseBody> Regist(@FieldMap Map<String, String> params);

    //完善个人资料并注册
    @FormUrlEncoded
    @POST("RegistInfoServlet")
    Call<ResponseBody> RegistInfo(@FieldMap Map<String, String> params);

    //修改登录密码验证码
    @FormUrlEncoded
    @POST("ModifyPwdCodeServlet")
    Call<ResponseBody> modifyLoginPwdCodeServlet(@FieldMap Map<String, String> params);

    //修改登录密码
    @FormUrlEncoded
    @POST("ModifyPwdServlet")
    Call<ResponseBody> modifyLoginPwdServlet(@FieldMap Map<String, String> params);

    //首页图片
    @POST("RotationImgServlet")
    Call<ResponseBody> rotationImgServlet();

    //脚本列表
    @FormUrlEncoded
    @POST("ScriptServlet")
    Call<ResponseBody> scriptServlet(@FieldMap Map<String, String> params);

    /**
     * Posts to the same path as scriptServlet, so both produce the same request for the same map;
     * a search differs only by the scriptName entry its caller adds.
     */
    @FormUrlEncoded
    @POST("ScriptServlet")
    Call<ResponseBody> searchScriptServlet(@FieldMap Map<String, String> params);

    //脚本详情
    @FormUrlEncoded
    @POST("ScriptDetailServlet")
    Call<ResponseBody> downloadDetailDataServlet(@FieldMap Map<String, String> params);

    //日志上传
    @FormUrlEncoded
    @POST("LogsServlet")
    Call<ResponseBody> sendLogsServlet(@FieldMap Map<String, String> params);

    //下载脚本
    @FormUrlEncoded
    @POST("DownScriptServlet")
    Call<ResponseBody> sendDownScriptsServlet(@FieldMap Map<String, String> params);

    //获取最新版本版本号
    @FormUrlEncoded
    @POST("AisApkServlet")
    Call<ResponseBody> sendGetLatestVersion(@FieldMap Map<String, String> params);

    //意见反馈
    @FormUrlEncoded
    @POST("OpinionServlet")
    Call<ResponseBody> sendFeedBackServlet(@FieldMap Map<String, String> params);

    //个人中心
    @FormUrlEncoded
    @POST("UserDetailsServlet")
    Call<ResponseBody> sendUserDetailsServlet(@FieldMap Map<String, String> params);

    //更新脚本推送
    @FormUrlEncoded
    @POST("UpgradeScriptCountServlet")
    Call<ResponseBody> sendUpdateScriptMsg(@FieldMap Map<String, String> params);

    //统计应用被使用次数
    @FormUrlEncoded
    @POST("AisApkAmountServlet")
    Call<ResponseBody> sendApkAmountServlet(@FieldMap Map<String, String> params);
}

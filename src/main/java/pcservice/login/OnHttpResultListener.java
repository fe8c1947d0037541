package pcservice.login;

/**
 * 网络请求结果回调：result 为回复的文本（String），请求失败时为 null，
 * 下载脚本时为 "000"（成功）或 "001"（失败）
 */
public interface OnHttpResultListener {
    void onHttpResult(Object result);
}

/*
 * Keeps one shared manager that lazily builds the ApiService client. Its base URL comes from the
 * URL config under common_url_servlet. Responses are turned into plain strings and wrapped as
 * RxJava 2 types. Requests go through an OkHttp client with fixed timeouts. A separate helper
 * wraps JSON text as a request body.
 */
package ui.util.retrofits;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ui.util.GetUrlsConfigUtils;

public class RetrofitApiManager {

    private static RetrofitApiManager apiManager;

    private ApiService apiService;
    /**
     * Read once when the singleton is constructed, so the cached service keeps this URL for the
     * life of the process.
     */
    private String baseUrl = GetUrlsConfigUtils.getApkPorts("common_url_servlet");

    //返回单例
    public synchronized static RetrofitApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new RetrofitApiManager();
        }

        return apiManager;
    }

    public ApiService getApiService() {
        // Built on first use and then reused. Retrofit rejects a base URL whose path does not end
        // in a slash.
        if (apiService == null) {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(creatOkHttpClient())
                    .build();

            apiService = retrofit.create(ApiService.class);
        }

        return apiService;
    }

    /**
     * 创建OKHttp,设置超时时间
     * @return
     * OkHttpClient
     */
    private static OkHttpClient creatOkHttpClient() {
        // A connection attempt gives up after 8 seconds, and each read or write waits at most 10
        // seconds.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        return builder.build();
    }

    /**
     * jsonobject创建RequestBody请求
     * @param jsonObject
     * 传递的参数message，json格式
     * @return
     * RequestBody
     */
    public static RequestBody getJsonBody(String jsonObject){
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject);
    }
}

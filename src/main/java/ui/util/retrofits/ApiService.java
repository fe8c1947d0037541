/*
 * Declares the app's Retrofit endpoints. POST calls send their map entries as URL query parameters
 * and return the raw response text as an RxJava Observable. The streaming GETs fetch absolute URLs
 * and return a Call for the response body.
 */
package ui.util.retrofits;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

   @POST("ScriptServlet")
   Observable<String> scriptServlet(@QueryMap Map<String,String> map);

   @Streaming
   @GET
   Call<ResponseBody> download(@Header("Range") String range, @Url String url);
   
   @Streaming
   @GET
   Call<ResponseBody> downloadFile(@Url String fileUrl);

   @POST("AisApkServlet")
   Observable<String> sendGetLatestVersion(@QueryMap Map<String, String> parameters);

   @POST("ScriptDetailServlet")
   Observable<String> downloadDetailDataServlet(@QueryMap Map<String, String> parameters);

   @POST("OpinionServlet")
   Observable<String> sendFeedBackServlet(@QueryMap Map<String, String> parameters);

   @POST("RotationImgServlet")
   Observable<String> rotationImgServlet();
}

/*
 * Serves script data to the UI as one shared ScriptDataSource. Banners, paged remote lists, search
 * results and detail pages come from HTTP replies whose Base64 bodies are decoded to JSON and
 * mapped with Gson. Local scripts come from the download folder, matched against the script
 * database. Calls through RetrofitApiManager run on the RxJava io scheduler and answer on the main
 * thread, while getLocalScrips and login answer on their own worker thread and search answers
 * through HttpDownloadScriptServletListener. The only state is the singleton and the fixed search
 * page value.
 */
package ui.data.source;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteBindOrColumnIndexOutOfRangeException;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import api.ContextUtil;

import com.ais.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pcservice.Bean.Des;
import pcservice.Bean.Detail_Image;
import pcservice.Bean.Rotate_Image;
import pcservice.Bean.Script_Description;
import pcservice.Bean.ServerDetailScriptData;
import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.bean.RecordItem;
import ui.data.DetailData;
import ui.data.ImageData;
import ui.data.UserData;
import ui.data.VideoData;
import ui.db.utils.ScriptDetailDBUtil;
import ui.util.Base64Util;
import ui.util.FileUtils;
import ui.util.GetUrlsConfigUtils;
import ui.util.StringNamesUtil;
import ui.util.retrofits.RetrofitApiManager;

public class ScriptRespository implements ScriptDataSource {

    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static ScriptRespository sInstance;

    /**
     * Page value sent with every search request; nothing in this class changes it from "1".
     */
    private String pageCode="1";

    /**
     * 全局唯一的脚本数据源
     */
    public static synchronized ScriptRespository getInstance() {
        // The method lock makes concurrent first calls create a single instance; every later call
        // returns that same object.
        if (sInstance == null) {
            sInstance = new ScriptRespository();
        }
        return sInstance;
    }

    /**
     * Callbacks run on the main thread because of observeOn. An exception thrown while decoding or
     * parsing inside accept is passed by RxJava to the error consumer below, so it also ends in
     * onDataNotAvailable.
     */
    @Override
    public void getBanners(final LoadBannerCallback callback) {
        RetrofitApiManager.getInstance().getApiService().rotationImgServlet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String result) throws Exception {
                        List<String> rotateUrlList = new ArrayList<>();
                        callback.onBannerLoaded(rotateUrlList);
                        if (null != result) {
                            String decodeStrResult = Base64Util.base64DecodeString(result, "utf-8");
                            Gson gson = new Gson();
                            // The body is Base64 text of a JSON array, and each element's address
                            // becomes one banner URL in server order. If Base64 decoding fails,
                            // decodeStrResult is null and Gson returns null, so no filled list is
                            // passed.
                            Rotate_Image[] rotate_return_array = gson.fromJson(decodeStrResult, Rotate_Image[].class);
                            if (null != rotate_return_array) {
                                for (Rotate_Image rotate_image : rotate_return_array) {
                                    rotateUrlList.add(rotate_image.address);
                                }
                                callback.onBannerLoaded(rotateUrlList);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // 网络失败或返回数据无法解析时告知调用方
                        callback.onDataNotAvailable();
                    }
                });
    }

    /**
     * pageIndex is sent as the "page" map entry, so page 2 becomes "2"; the subscribe callbacks
     * run on the main thread.
     */
    @Override
    public void getRemoateScripts(int pageIndex, int pageCount, final LoadRemoteScriptCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + pageIndex);
        RetrofitApiManager.getInstance().getApiService().scriptServlet(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String result) throws Exception {
                        List<RemoteScript> remoteScriptListData = new ArrayList<>();
                        if (null != result) {
                            String decodeStrResult = Base64Util.base64DecodeString(result, "utf-8");
                            Gson gson = new Gson();
                            // An empty array, or a failed Base64 decode that makes Gson return
                            // null, both lead to onDataNotAvailable.
                            Script_Description[] scriptDescriptionArr = gson.fromJson(decodeStrResult, Script_Description[].class);
                            if ((null != scriptDescriptionArr) && (scriptDescriptionArr.length > 0)) {
                                for (Script_Description scriptDescription : scriptDescriptionArr) {
                                    // Each script starts with the packaged default picture and
                                    // switches to a server picture only when imgFile is non-empty.
                                    // The server URL joins the configured "combine_pic_first_part"
                                    // prefix, the script's url and imgFile, so url "s/7/" with
                                    // imgFile "a.png" gives prefix + "s/7/a.png".
                                    String defaultUrl = ContextUtil.getInstance().getString(R.string.default_script_list_pic);
                                    if (null != scriptDescription.imgFile && !scriptDescription.imgFile.equals("")) {
                                        defaultUrl = GetUrlsConfigUtils.getApkPorts("combine_pic_first_part") + scriptDescription.url + scriptDescription.imgFile;
                                    }
                                    RemoteScript remoteScript = new RemoteScript(scriptDescription.id, defaultUrl, scriptDescription.scriptName, scriptDescription.instructions, scriptDescription.uploadTime);
                                    // version is not a constructor argument, so it is set on the
                                    // new object afterwards.
                                    remoteScript.version = scriptDescription.version;
                                    remoteScriptListData.add(remoteScript);
                                }
                                if (remoteScriptListData.size() > 0) {
                                    callback.onScriptLoaded(remoteScriptListData);
                                } else {
                                    callback.onDataNotAvailable();
                                }
                            }else {
                                callback.onDataNotAvailable();
                            }

                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // 网络失败或返回数据无法解析时告知调用方
                        callback.onDataNotAvailable();
                    }
                });
    }

    /**
     * Runs on a new thread and calls back on that same thread, not the main thread; when no folder
     * matches a row, the callback gets an empty list.
     */
    @Override
    public void getLocalScrips(String condition, final LoadLocalScriptCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<RecordItem> tempListData = new ArrayList<>();
                File[] localScriptFiles = FileUtils.getLocalDownloadScriptList();

                // First pass: every database row whose folder AisDownloaded/<script_name> under
                // external storage is missing is deleted, keeping the table in step with the disk.
                // moveToFirst on an empty cursor leaves it after the last row, so the loop body is
                // skipped.
                Cursor cursorAll = ScriptDetailDBUtil.queryALLScripts(ContextUtil.getInstance());
                if (null != cursorAll) {
                    cursorAll.moveToFirst();
                    while (!cursorAll.isAfterLast()) {
                        // script_id is the key deleteScript uses to remove a stale row.
                        String scriptIds = cursorAll.getString(cursorAll.getColumnIndex("script_id"));
                        String scriptNames = cursorAll.getString(cursorAll.getColumnIndex("script_name"));
                        // For script_name "demo" the checked path is <external
                        // storage>/AisDownloaded/demo.
                        String rootScriptFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AisDownloaded";
                        String outTargetFileDir = rootScriptFileDir + File.separator + scriptNames;
                        File localScriptFile = new File(outTargetFileDir);
                        if (!localScriptFile.exists()) {
                            ScriptDetailDBUtil.deleteScript(ContextUtil.getInstance(), scriptIds);
                        }
                        cursorAll.moveToNext();
                    }
                    cursorAll.close();
                }

                // Second pass: only directories count. Each one is matched to a database row by
                // its folder name, and a folder with no row is left out of the result.
                if (null != localScriptFiles) {
                    for (File scriptFile : localScriptFiles) {
                        if (scriptFile.isDirectory()) {
                            String scriptName = scriptFile.getName();
                            // Query errors for one folder are logged and the scan moves on to the
                            // next folder, so one bad row does not stop the whole list.
                            try {
                                Cursor cursor = ScriptDetailDBUtil.queryScriptByName(ContextUtil.getInstance(), scriptName);
                                if (null != cursor && cursor.moveToFirst()) {
                                    // Only the first row is read if several rows share the name.
                                    String scriptId = cursor.getString(cursor.getColumnIndex("script_id"));
                                    String scriptDate = cursor.getString(cursor.getColumnIndex("script_date"));
                                    String scriptIconUrl = cursor.getString(cursor.getColumnIndex("script_icon_url"));
                                    String scriptFileUrl = cursor.getString(cursor.getColumnIndex("script_file_url"));
                                    RecordItem recordItem = new RecordItem(scriptId, scriptIconUrl, scriptName, scriptDate);
                                    // mScriptUrl is set after construction because the constructor
                                    // takes only id, icon, name and date.
                                    recordItem.mScriptUrl = scriptFileUrl;
                                    tempListData.add(recordItem);
                                }
                                if (null != cursor) {
                                    cursor.close();
                                }
                            } catch (SQLiteBindOrColumnIndexOutOfRangeException sdb) {
                                Log.e("cq", sdb.getMessage());
                            } catch (SQLiteException sdb) {
                                Log.e("cq", sdb.getMessage());
                            } catch (SQLException sdb) {
                                Log.e("cq", sdb.getMessage());
                            } catch (Exception sdb) {
                                Log.e("cq", sdb.getMessage());
                            }

                        }

                    }
                }

                // Called once after both passes, with whatever was collected.
                callback.onLocalScriptLoaded(tempListData);
            }
        }).start();

    }

    @Override
    public void getRecordScripts(final LoadLocalScriptCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Search goes through SimpleRetrofitLogin rather than RetrofitApiManager. It passes the
     * listener, the REGIST_SERVER_URL_FRONT base, "ScriptServlet", pageCode and condition to
     * searchScriptServlet, and the listener decodes the reply for the caller's callback.
     */
    @Override
    public void getSearchScript(String condition, LoadSearchScriptCallback onSearchScriptLoadedListener) {
        SimpleRetrofitLogin simpleRetrofitLogin = new SimpleRetrofitLogin();

        HttpDownloadScriptServletListener downloadScriptServletListener = new HttpDownloadScriptServletListener(onSearchScriptLoadedListener);
        simpleRetrofitLogin.searchScriptServlet(downloadScriptServletListener, StringNamesUtil.REGIST_SERVER_URL_FRONT, "ScriptServlet", pageCode, condition);
    }

    /**
     * Sends scriptId as "scriptid" and delivers on the main thread. The reply must decode to a
     * ServerDetailScriptData whose des field is itself a JSON string of Des.
     */
    @Override
    public void getDetailData(String scriptId, final LoadDetailDataCallback callback) {
        Map<String,String> paramMap=new HashMap<>();
        paramMap.put("scriptid",scriptId);
        RetrofitApiManager.getInstance().getApiService().downloadDetailDataServlet(paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String result) throws Exception {
                        // Fallback pictures, used only when the reply has no image list.
                        String[] defaultPicDir = new String[]{
                                "http://newsimg.5054399.com/uploads/userup/1606/ertong_454b6422b8ae6b73299c8a60a0f00a89.jpg",
                                "http://newsimg.5054399.com/uploads/userup/1703/ertong_5e58a1a224afe1c4f246068772384f8d.jpg?1",
                                "http://newsimg.5054399.com/uploads/userup/1507/211052104428.jpg"
                        };
                        List<ImageData> imageDataList = new ArrayList<>();
                        List<VideoData> videoDataList = new ArrayList<>();
                        if (null != result) {
                            String decodeStrResult = Base64Util.base64DecodeString(result, "utf-8");
                            Gson gson = new Gson();
                            ServerDetailScriptData detailScriptData = null;
                            Des theDes = null;
                            // Parse errors are logged and leave the values null, which sends the
                            // flow to onDataNotAvailable below. A failed Base64 decode gives null
                            // text, Gson returns null, and the NullPointerException on
                            // detailScriptData.des is caught here the same way.
                            try {
                                detailScriptData = gson.fromJson(decodeStrResult, ServerDetailScriptData.class);
                                theDes = gson.fromJson(detailScriptData.des, Des.class);
                            } catch (JsonSyntaxException sdb) {
                                sdb.printStackTrace();
                                Log.e("cq", sdb.getMessage());
                            } catch (Exception sdb) {
                                sdb.printStackTrace();
                                Log.e("cq", sdb.getMessage());
                            }

                            // All three conditions must hold; a valid des with a code other than
                            // "000" still yields onDataNotAvailable.
                            if ((null != detailScriptData) && detailScriptData.code.equals("000") && (null != theDes)) {
                                String detailIntro = theDes.instructions;
                                String fileUrl = theDes.url;
                                // Ids count up from 0 in list order, separately for images and
                                // videos, so the three default pictures get ids 0, 1 and 2.
                                int imageId = 0;
                                int videoId = 0;
                                if (null != theDes.imgList && theDes.imgList.size() > 0) {
                                    for (Detail_Image imageItem : theDes.imgList) {
                                        ImageData imageData = new ImageData(imageId++, imageItem.path);
                                        imageDataList.add(imageData);
                                    }
                                } else {
                                    for (String imgUrl : defaultPicDir) {
                                        ImageData imageData = new ImageData(imageId++, imgUrl);
                                        imageDataList.add(imageData);
                                    }
                                }

                                // Videos have no fallback, so a script without videos gets an
                                // empty list.
                                if (null != theDes.videoList && theDes.videoList.size() > 0) {
                                    for (Detail_Image videoItem : theDes.videoList) {
                                        VideoData videoData = new VideoData(videoId++, "", "", videoItem.path);
                                        videoDataList.add(videoData);
                                    }
                                }

                                DetailData detailData = new DetailData(imageDataList, videoDataList, detailIntro, fileUrl);

                                callback.onDetailDataLoaded(detailData);
                            } else {
                                callback.onDataNotAvailable();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // 网络失败或返回数据无法解析时告知调用方
                        callback.onDataNotAvailable();
                    }
                });
    }

    /**
     * The callback runs on a worker thread after about one second. random.nextInt() can be
     * negative, but its remainder modulo 3 is 0 for roughly one value in three, so about a third
     * of calls reach onLoginFail.
     */
    @Override
    public void login(final String userName, final String passwd, final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Random random = new Random();
                if ((random.nextInt()) % 3 == 0) {
                    callback.onLoginFail();
                } else {
                    callback.onLoginSuccess(new UserData());
                }

            }
        }).start();
    }

    /**
     * Non-static inner class: each instance holds the enclosing repository and the search callback
     * it reports to.
     */
    public class HttpDownloadScriptServletListener implements OnHttpResultListener {
        private LoadSearchScriptCallback callback;

        public HttpDownloadScriptServletListener(LoadSearchScriptCallback onSearchScriptLoadedListener) {
            callback = onSearchScriptLoadedListener;
        }

        /**
         * Unlike the paged list, a reply that decodes to nothing or to an empty array still calls
         * onSearchscriptLoaded with an empty list; only a null result calls onDataNotAvailable.
         * The result is cast to String, so it must be the raw Base64 text.
         */
        @Override
        public void onHttpResult(Object result) {
            List<RemoteScript> remoteScriptListData = new ArrayList<>();
            if (null != result) {
                String decodeStrResult = Base64Util.base64DecodeString((String) result, "utf-8");
                Gson gson = new Gson();
                Script_Description[] scriptDescriptionArr = gson.fromJson(decodeStrResult, Script_Description[].class);
                if ((null != scriptDescriptionArr) && (scriptDescriptionArr.length > 0)) {
                    for (Script_Description scriptDescription : scriptDescriptionArr) {
                        // The picture URL is chosen the same way as in getRemoateScripts.
                        String defaultUrl = ContextUtil.getInstance().getString(R.string.default_script_list_pic);
                        if (null != scriptDescription.imgFile && !scriptDescription.imgFile.equals("")) {
                            defaultUrl = GetUrlsConfigUtils.getApkPorts("combine_pic_first_part") + scriptDescription.url + scriptDescription.imgFile;
                        }
                        RemoteScript remoteScript = new RemoteScript(scriptDescription.id, defaultUrl, scriptDescription.scriptName, scriptDescription.instructions, scriptDescription.uploadTime);
                        remoteScript.version = scriptDescription.version;
                        remoteScriptListData.add(remoteScript);
                    }
                }
                callback.onSearchscriptLoaded(remoteScriptListData);
            } else {
                callback.onDataNotAvailable();
            }
        }
    }
}

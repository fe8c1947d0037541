/*
 * Declares a data-source contract in which every method returns void and delivers results through
 * a callback. Each load callback pairs a success method carrying the results with
 * onDataNotAvailable for failure, and login instead reports onLoginSuccess or onLoginFail.
 */
package ui.data.source;

import java.util.ArrayList;
import java.util.List;

import ui.bean.RecordItem;
import ui.data.DetailData;
import ui.data.UserData;

public interface ScriptDataSource {

    /**
     * Interfaces nested in an interface are implicitly public and static, so all six callbacks
     * here are equally public whether or not they say so.
     */
    public interface LoadBannerCallback {

        public void onBannerLoaded(List<String> imageUrls);

        public void onDataNotAvailable();
    }

    interface LoadRemoteScriptCallback {

        public void onScriptLoaded(List<RemoteScript> remoteScripts);

        public void onDataNotAvailable();
    }

    interface LoadSearchScriptCallback {

        public void onSearchscriptLoaded(List<RemoteScript> remoteScripts);

        public void onDataNotAvailable();
    }

    interface LoadLocalScriptCallback {

        /**
         * Takes ArrayList rather than List, so implementations must pass that concrete type.
         */
        public void onLocalScriptLoaded(ArrayList<RecordItem> recordItems);

        public void onDataNotAvailable();
    }

    interface LoadDetailDataCallback {

        public void onDetailDataLoaded(DetailData detailData);

        public void onDataNotAvailable();
    }

    interface LoginCallback {

        public void onLoginSuccess(UserData userData);

        public void onLoginFail();
    }

    public void getBanners(LoadBannerCallback callback);

    public void getRemoateScripts(int pageIndex, int pageCount, LoadRemoteScriptCallback callback);

    public void getLocalScrips(String condition, LoadLocalScriptCallback callback);

    /**
     * Takes no condition but shares LoadLocalScriptCallback with getLocalScrips, so both deliver
     * ArrayList<RecordItem>.
     */
    public void getRecordScripts(LoadLocalScriptCallback callback);

    public void getSearchScript(String condition, LoadSearchScriptCallback callback);

    public void getDetailData(String scriptId, LoadDetailDataCallback callback);

    /**
     * Failure carries no reason, since onLoginFail takes no arguments.
     */
    public void login(String userNmae, String pwd, LoginCallback callback);

}

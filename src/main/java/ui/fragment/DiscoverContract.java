/*
 * Pairs the view and presenter interfaces of the discover screen. The presenter fetches remote
 * script pages, banners, search results, detail data and local records. It reports each outcome
 * back through a matching show method on the view. Success callbacks for script pages also carry a
 * hasMore flag, which the view uses to decide whether further page loads are allowed.
 */
package ui.fragment;

import java.util.ArrayList;
import java.util.List;

import ui.bean.RecordItem;
import ui.data.DetailData;
import ui.data.source.RemoteScript;
import ui.widget.BasePresenter;
import ui.widget.BaseView;

public class DiscoverContract {
    /**
     * hasMore is 1 when a full page arrived and 0 otherwise, as DiscoverPresenter sets it. The
     * view may receive these calls from data-source callbacks, so DiscoverFragment only posts
     * messages from them.
     */
    public interface View extends BaseView<Presenter>{
        /**
         * 显示加载远程脚本成功
         * @param remoteScriptData
         */
        void showLoadScriptSuccess(List<RemoteScript> remoteScriptData, int hasMore);

        /**
         * 显示加载远程脚本失败
         */
        void showLoadScriptFail();

        /**
         * 显示加载banner成功
         * @param bannerData
         */
        void showLoadBannerSuccess(List<String> bannerData);

        /**
         * 显示加载banner失败
         */
        void showLoadBannerFail();
        /**
         * 显示刷新远程脚本成功
         * @param remoteScriptData
         */
        void showRefreshScriptSuccess(List<RemoteScript> remoteScriptData, int hasMore);

        /**
         * 显示刷新远程脚本失败
         */
        void showRefreshScriptFail();

        /**
         * 显示加载远程详情脚本成功
         * @param detailData
         */
        void showLoadDetailScriptSuccess(DetailData detailData);

        /**
         * 显示加载远程详情脚本失败
         */
        void showLoadDetailScriptFail();
        /**
         * 显示加载本地脚本成功
         * @param localDataList
         */
        void showLoadLocalSuccess(ArrayList<RecordItem> localDataList);


    }
    /**
     * DiscoverPresenter implements the inherited start to refresh page one and load the banner
     * together. The fragment relies on this for pull-to-refresh.
     */
    public interface Presenter extends BasePresenter{

        /**
         * 加载远程脚本
         */
        void loadRemoteScript();

        /**
         * 刷新远程脚本
         */
        void refreshRemoteScript();

        /**
         * 加载主页banner数据
         */
        void loadBanner();

        /**
         * 加载搜索数据
         */
        void loadSearchScripts(String key);

        /**
         * 加载详情数据
         * @param id
         */
        void loadDetailData(String id);

        /**
         * 加载本地数据
         */
        void loadLocalData();

    }
}

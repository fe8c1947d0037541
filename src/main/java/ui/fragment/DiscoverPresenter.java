/*
 * Drives the discover screen by asking the shared ScriptRespository for remote script pages,
 * banners, search results, detail data and local records, and forwarding each result to the view.
 * Paging uses mIncreasePageCode. A refresh always fetches page 1 and, on success, resets the
 * counter to 2, while each load-more requests the current counter and then increments it. Paging
 * and banner callbacks reach the view only while isActive holds; the search, detail and local
 * callbacks call the view without that check.
 */
package ui.fragment;

import java.util.ArrayList;
import java.util.List;

import ui.bean.RecordItem;
import ui.data.DetailData;
import ui.data.source.RemoteScript;
import ui.data.source.ScriptDataSource;
import ui.data.source.ScriptRespository;

public class DiscoverPresenter implements DiscoverContract.Presenter {

    private DiscoverContract.View mDiscoverView;
    private ScriptDataSource mScriptDataSource;
    /**
     * Next page for load-more to request. Page 1 is always fetched by refresh, so paging starts at
     * 2.
     */
    private int mIncreasePageCode =2;
    /**
     * Page size sent with every page request. A page with at least this many items signals that
     * more may follow.
     */
    private static final int PAGER_COUNT = 10;

    public DiscoverPresenter(DiscoverContract.View view){
        mDiscoverView = view;
        mScriptDataSource = ScriptRespository.getInstance();

    }
    @Override
    public void loadRemoteScript() {
        mScriptDataSource.getRemoateScripts(mIncreasePageCode, PAGER_COUNT, new ScriptDataSource.LoadRemoteScriptCallback() {
            @Override
            public void onScriptLoaded(List<RemoteScript> remoteScripts) {
                if(mDiscoverView.isActive()){
                    // A null or empty page ends paging as a failed one does. A full page (10 items)
                    // passes 1; for example, 7 items pass 0, which ends paging.
                    if(remoteScripts!=null &&remoteScripts.size()>0)
                        mDiscoverView.showLoadScriptSuccess(remoteScripts, remoteScripts.size()>=PAGER_COUNT? 1 : 0);
                    else
                        mDiscoverView.showLoadScriptFail();
                }
            }

            @Override
            public void onDataNotAvailable() {
                if(mDiscoverView.isActive()){
                    mDiscoverView.showLoadScriptFail();
                }
            }
        });
        // Incremented right after the request is issued, not in the callback, so the next
        // load-more asks for the following page whatever this one returns. With the counter at 2,
        // this call requests page 2 and leaves 3.
        mIncreasePageCode++;
    }

    @Override
    public void refreshRemoteScript() {
        mScriptDataSource.getRemoateScripts(1, PAGER_COUNT, new ScriptDataSource.LoadRemoteScriptCallback() {
            @Override
            public void onScriptLoaded(List<RemoteScript> remoteScripts) {
                if(mDiscoverView.isActive()){
                    // A full first page of 10 items passes 1. A page of 4 passes 0, and load-more
                    // stays off in the fragment.
                    mDiscoverView.showRefreshScriptSuccess(remoteScripts, remoteScripts.size()>=PAGER_COUNT? 1 : 0);
                    // Reset only on a successful refresh while the view is active, so the next
                    // load-more requests page 2.
                    mIncreasePageCode = 2;
                }
            }

            @Override
            public void onDataNotAvailable() {
                if(mDiscoverView.isActive()){
                    mDiscoverView.showRefreshScriptFail();
                }
            }
        });
    }

    @Override
    public void loadBanner() {
        ScriptDataSource.LoadBannerCallback callback = new ScriptDataSource.LoadBannerCallback() {
            @Override
            public void onBannerLoaded(List<String> banners) {
                if(mDiscoverView.isActive()){
                    mDiscoverView.showLoadBannerSuccess(banners);
                }
            }

            @Override
            public void onDataNotAvailable() {
                if(mDiscoverView.isActive()){
                    mDiscoverView.showLoadBannerFail();
                }
            }
        };
        // The callback is built first and handed over here. Success sends the list straight to the
        // view, which posts it for the banner.
        mScriptDataSource.getBanners(callback);
    }

    @Override
    public void loadSearchScripts(String keyWord) {
        ScriptDataSource.LoadSearchScriptCallback callback = new ScriptDataSource.LoadSearchScriptCallback() {
            @Override
            public void onSearchscriptLoaded(List<RemoteScript> remoteScripts) {
                // Search results reach the view through the same callback as load-more paging, so
                // DiscoverFragment appends them to its current list. Fewer than 10 results also
                // disable load-more.
                mDiscoverView.showLoadScriptSuccess(remoteScripts, remoteScripts.size()>=PAGER_COUNT? 1 : 0);
            }

            @Override
            public void onDataNotAvailable() {

            }
        };
        mScriptDataSource.getSearchScript(keyWord,callback);
    }

    @Override
    public void loadDetailData(String id) {
        ScriptDataSource.LoadDetailDataCallback callback = new ScriptDataSource.LoadDetailDataCallback() {
            @Override
            public void onDetailDataLoaded(DetailData detailDatas) {
                mDiscoverView.showLoadDetailScriptSuccess(detailDatas);
            }

            @Override
            public void onDataNotAvailable() {
                mDiscoverView.showLoadDetailScriptFail();
            }
        };
        // Success and failure both go straight to the view with no activity check.
        // DiscoverFragment leaves both as no-ops.
        mScriptDataSource.getDetailData(id,callback);
    }

    @Override
    public void loadLocalData() {
        ScriptDataSource.LoadLocalScriptCallback callback = new ScriptDataSource.LoadLocalScriptCallback() {
            @Override
            public void onLocalScriptLoaded(ArrayList<RecordItem> localScripts) {
                mDiscoverView.showLoadLocalSuccess(localScripts);
            }

            @Override
            public void onDataNotAvailable() {

            }
        };
        mScriptDataSource.getLocalScrips("",callback);
    }

    @Override
    public void start() {
        // Both requests are issued here, one after the other, and neither waits on the other's
        // result.
        refreshRemoteScript();
        loadBanner();
    }

}

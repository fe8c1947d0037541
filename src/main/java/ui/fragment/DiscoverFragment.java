/*
 * Shows the discover list, with a banner header above a paged list of remote scripts,
 * pull-to-refresh, and load-more from the RefreshLayout. On creation it binds the views, attaches
 * the adapter, builds a DiscoverPresenter and triggers a refresh. Presenter results arrive through
 * the View callbacks, which only post Messages to mHandler. processHandler then applies them to
 * the banner, the adapter and the layout's loading flags. Tapping a row logs the click and opens
 * the detail screen, and tapping the search field logs and opens search.
 */
package ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ais.app.R;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import ui.activity.DetailActivity;
import ui.activity.SearchActivity;
import ui.adapter.AdapterGameItem;
import ui.bean.RecordItem;
import ui.data.DetailData;
import ui.data.source.RemoteScript;
import ui.util.SendUserClickLogsUtil;
import ui.widget.RefreshLayout;

public class DiscoverFragment extends BaseFragment implements DiscoverContract.View, SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener {
    /**
     * Message codes for mHandler. processHandler switches on them to pick the banner, refresh,
     * load-more or failure handling.
     */
    private static final int HANDLER_UPDATE_BANNER=1;
    private static final int HANDLER_UPDATE_SCRIPT=2;
    private static final int HANDLER_LOAD_SCRIPT= 3;
    private static final int HANDLER_LOAD_SCRIPT_FAIL = 4;
    EditText mEtSearchKey;
    TextView mTvTitle;
    RefreshLayout mSwipeLayout;
    ListView mListView;

    private Banner mBanner;
    private AdapterGameItem mAdapterGameItem;
    private DiscoverContract.Presenter mPresenter;
    private OnClickListenerlmpl mOnClickListenerlmpl;

    public DiscoverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initView must run first, because initList and init use mListView and mSwipeLayout, which
        // it finds.
        initView(view);
        initList();
        init();
        return view;
    }

    private void init() {
        setPresenter(new DiscoverPresenter(this));
        // onRefresh is called directly rather than by a swipe, so the spinner is switched on here.
        // The refresh result or the failure message turns it off.
        mSwipeLayout.setRefreshing(true);
        onRefresh();
    }

    private void initView(View view) {
        mSwipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        mListView = (ListView) view.findViewById(R.id.lv_game_list);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mEtSearchKey = (EditText) view.findViewById(R.id.et_search_key);
        mOnClickListenerlmpl = new OnClickListenerlmpl();
        mTvTitle.setText(getString(R.string.tab_classify));
        // The header is inflated without a parent and added as a list header. It scrolls with the
        // list and takes list position 0.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.game_list_header,null);
        mBanner = (Banner) headerView.findViewById(R.id.banner);
        mBanner.setImageLoader(new GlideImageLoader());
        mListView.addHeaderView(headerView);
        mSwipeLayout.setColorSchemeResources(R.color.color_40B3F0, R.color.color_2F9BFF,
                R.color.color_40B3F0, R.color.color_99ddff);


        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mEtSearchKey.setOnClickListener(mOnClickListenerlmpl);
    }

    private void initList() {
        mAdapterGameItem = new AdapterGameItem(getActivity(),null);
        mListView.setAdapter(mAdapterGameItem);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Treats the item id as the index into mAdapterGameItem, which relies on the
                // adapter's ids being row indexes. The list's header wrapper reports -1 for the
                // header itself.
                int index = (int) id;
                int countNum = mAdapterGameItem.getCount();
                // Out-of-range ids, such as the header's -1, are ignored.
                if(index >= countNum || index < 0){

                }else{
                    RemoteScript script = mAdapterGameItem.getItem(index);
                    String scriptId = script.getId();
                    String mark = getResources().getString(R.string.find_listview_click);
                    String markInfo = getResources().getString(R.string.find_listview_click_info);
                    // Logs the click before navigating. The detail screen receives the id, title,
                    // image URL, date and version from the list item rather than from a new fetch.
                    SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
                    DetailActivity.startDetail(getActivity(),script.getId(),script.getTitle(),script.getImgUrl(),script.getDate(),script.version);
                }

            }
        });
    }

    public void setSelected(boolean isSelect) {
        if (mBanner==null){
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_discover;
    }

    @Override
    public void showLoadScriptSuccess(List<RemoteScript> remoteScriptData, int hasMore) {
        // hasMore travels in arg1, and the list travels unchanged in obj.
        sendHandlerMsg(remoteScriptData,HANDLER_LOAD_SCRIPT,hasMore);
    }

    @Override
    public void showLoadScriptFail() {
        sendHandlerMsg(null,HANDLER_LOAD_SCRIPT_FAIL,0);
    }

    @Override
    public void showLoadBannerSuccess(List<String> bannerData) {
        // Sent without extra values, so arg1 keeps the obtained Message's default of 0.
        sendHandlerMsg(bannerData,HANDLER_UPDATE_BANNER);
    }

    @Override
    public void showLoadBannerFail() {

    }

    @Override
    public void showRefreshScriptSuccess(List<RemoteScript> remoteScriptData, int hasMore) {
        sendHandlerMsg(remoteScriptData,HANDLER_UPDATE_SCRIPT,hasMore);
    }

    @Override
    public void showRefreshScriptFail() {
        sendHandlerMsg(null,HANDLER_LOAD_SCRIPT_FAIL,0);
    }

    @Override
    public void showLoadDetailScriptSuccess(DetailData detailData) {

    }

    @Override
    public void showLoadDetailScriptFail() {

    }

    @Override
    public void showLoadLocalSuccess(ArrayList<RecordItem> localDataList) {

    }

    @Override
    public boolean isActive() {
        // True only while attached to an activity. The presenter skips its paging and banner view
        // calls otherwise.
        return isAdded();
    }

    @Override
    public void setPresenter(DiscoverContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Only the first varargs value is used, as arg1, and any further values are ignored. With no
     * values, arg1 keeps its default.
     */
    private <T> void sendHandlerMsg(List<T> data, int what,int...args){
        Message msg = mHandler.obtainMessage();
        msg.what=what;
        msg.obj=data;
        if(args.length>0){
            msg.arg1 = args[0];
        }
        mHandler.sendMessage(msg);
    }
    @Override
    public void processHandler(Message msg) {
        switch (msg.what){
            case HANDLER_UPDATE_BANNER:
                // Unchecked cast, so obj must be the List of strings sent with
                // HANDLER_UPDATE_BANNER. The banner restarts with these items.
                mBanner.setImages((List<String>)msg.obj);
                mBanner.start();
                break;
            case HANDLER_UPDATE_SCRIPT:
                // Refresh result: arg1 of 0 means the first page was short, so load-more is turned
                // off; any other value turns it back on. The adapter's data is then replaced, not
                // appended.
                if(msg.arg1 == 0){
                    mSwipeLayout.setNoMoreLoading(true);
                }else{
                    mSwipeLayout.setNoMoreLoading(false);
                }
                mSwipeLayout.setRefreshing(false);
                mAdapterGameItem.refreshData((List<RemoteScript>) msg.obj);
                break;
            case HANDLER_LOAD_SCRIPT:
                // Load-more result: arg1 of 0 disables further loads, and any other value only
                // clears the loading indicator. The page is appended to the adapter in both cases.
                if(msg.arg1 == 0){
                    mSwipeLayout.setNoMoreLoading(true);
                }else{
                    mSwipeLayout.setLoading(false);
                }
                mAdapterGameItem.loadMoreData((List<RemoteScript>) msg.obj);
                break;

            case HANDLER_LOAD_SCRIPT_FAIL:
                // A failed page load or refresh ends the refresh indicator and stops further
                // load-more attempts until a refresh re-enables them.
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setNoMoreLoading(true);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        // A refresh reloads page one and the banner, because the presenter's start runs both.
        mPresenter.start();
    }

    @Override
    public void onLoad() {
        // Requests the next page. The presenter advances its page counter as soon as the request
        // is issued.
        mPresenter.loadRemoteScript();
    }


   private class OnClickListenerlmpl implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.et_search_key:
                    // A search tap has no script, so an empty id is logged with the search marks.
                    String scriptId = "";
                    String mark = getResources().getString(R.string.search_edittext_click);
                    String markInfo = getResources().getString(R.string.find_edittext_click_info);
                    SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
                    SearchActivity.startSearch(getActivity());
                    break;
            }
        }
    }

}

/*
 * Runs the search screen: it shows saved search history as tappable tags, takes a keyword from
 * either of two inputs, and adds new keywords to one comma-joined string in SharedPreferences. It
 * then asks the presenter to load matching scripts and shows them in a list whose rows open the
 * detail screen. Both the initial history list and the presenter's results pass through
 * sendHandlerMsg to CustomHandler, which fills the tag layout or the list adapter on the main
 * thread. Removing a tag rewrites the stored string directly, and onSearch appends to it, so both
 * must keep the same comma format.
 */
package ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ais.app.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.adapter.AdapterGameItem;
import ui.bean.RecordItem;
import ui.data.DetailData;
import ui.data.source.RemoteScript;
import ui.fragment.DiscoverContract;
import ui.fragment.DiscoverPresenter;
import ui.util.SendUserClickLogsUtil;
import ui.util.SharedPreferenceUtils;
import ui.util.ToastUtil;

/**
 * 搜索 actvity
 */
public class SearchActivity extends Activity implements DiscoverContract.View {
    /**
     * Preferences file name and key under which the whole history is kept as one string, for
     * example "apple,pear".
     */
    private static final String SEARCH_HISTORY_SP_KEY = "searchHistorySharedPreferencesKey";
    private static final String HISTORY_SP_DATA_KEY = "historyDateSharedPreferencesKey";
    /**
     * The what codes CustomHandler switches on: SHOW_SEARCH_MSG carries a result list, and
     * SHOW_SEARCH_HISTORY carries the history strings.
     */
    private static final int SHOW_SEARCH_MSG = 0X01;
    private static final int SHOW_SEARCH_HISTORY = 0X02;
    private ImageView mIvBack;
    private TextView mTvSearch;
    private EditText mEtSearchInput;
    private TextView mTvTitleBtn;
    private ListView mListView;
    private LinearLayout mAfterSearchLayout;
    private EditText mAfterSearchInputEt;
    private TextView mAfterSearchBtnTv;
    private ScrollView mTagFlowScrollView;
    private TagFlowLayout mSearchPageFlowlayout;

    private AdapterGameItem mAdapterGameItem;
    /**
     * The same list instance is given to the adapter in initList, and onSearch clears it before
     * each request.
     */
    private ArrayList<RemoteScript> mListData;
    private CustomHandler mHandler;
    private DiscoverContract.Presenter mPresenter;
    private LayoutInflater mInflater;
    /**
     * Filled only in initData, so the tags show the history as it was when the screen opened.
     */
    private List<String> mStrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // initView must run first because initData may hide mTagFlowScrollView. initList comes
        // after initData because the adapter needs mListData.
        initView();
        initData();
        initListener();
        initList();
    }

    private void initData() {
        mHandler = new CustomHandler();
        setPresenter(new DiscoverPresenter(this));

        mListData = new ArrayList<RemoteScript>();
        mStrList = new ArrayList<>();

        // Null means no history has ever been saved.
        String historySearchStrValue =
                SharedPreferenceUtils.getStringValue(SearchActivity.this,
                        SEARCH_HISTORY_SP_KEY,
                        HISTORY_SP_DATA_KEY, null);
        if (historySearchStrValue != null){
            // split drops trailing empty strings, so a stored "a,c," gives two tags, not three.
            String[] strArr = historySearchStrValue.split(",");
            for (String str : strArr){
                mStrList.add(str);
            }
            // The message is posted rather than handled at once, so the tags are built after
            // onCreate has finished.
            sendHandlerMsg(mStrList, SHOW_SEARCH_HISTORY, 0);
        }else {
            // With no history, the tag area is hidden and only the search input shows.
            mTagFlowScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 view
     */
    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvSearch = (TextView) findViewById(R.id.tv_search_button);
        mEtSearchInput = (EditText) findViewById(R.id.et_search_input);
        mListView = (ListView) findViewById(R.id.lv_search_list);
        mAfterSearchLayout = (LinearLayout) findViewById(R.id.after_search_show_layout);
        mAfterSearchInputEt = (EditText) findViewById(R.id.et_after_search_input);
        mAfterSearchBtnTv = (TextView) findViewById(R.id.tv_after_search_button);
        mTvTitleBtn = (TextView) findViewById(R.id.tv_title_button);


        mTagFlowScrollView = (ScrollView) findViewById(R.id.tag_flow_sv);
        mSearchPageFlowlayout = (TagFlowLayout) findViewById(R.id.search_page_flowlayout);
        mInflater = LayoutInflater.from(SearchActivity.this);

        // The second input bar stays hidden until the first search switches the page style.
        mAfterSearchLayout.setVisibility(View.GONE);

    }

    /**
     * 初始化 listener
     */
    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发送点击搜索页面返回被点击的日志信息给服务器
                String scriptId = "";
                String mark = getResources().getString(R.string.search_back_click);
                String markInfo = getResources().getString(R.string.search_back_click);
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                SearchActivity.this.finish();
            }
        });
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyWord = mEtSearchInput.getText().toString().trim();
                //发送搜索按钮点击信息给服务器
                String scriptId = "";
                String mark = getResources().getString(R.string.search_activity_btn_click);
                // The keyword is appended without the " : " separator that the second search
                // button uses.
                String markInfo = getResources().getString(R.string.search_activity_btn_click) + keyWord;
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                // trim never returns null, so this is really the blank check: input of only spaces
                // becomes "" and shows the tip.
                if (keyWord == null || keyWord.equals("")){
                    ToastUtil.showToast(SearchActivity.this,
                            getString(R.string.search_no_key_tip));
                    return;
                }else {
                    changeToSearchPgStyle(keyWord);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RemoteScript script = mAdapterGameItem.getItem((int) id);
                String scriptId = script.getId();
                String mark = getResources().getString(R.string.search_listview_click);
                String markInfo = getResources().getString(R.string.search_listview_click);
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                // The detail screen gets everything it needs from the clicked script, so no
                // further lookup happens here.
                DetailActivity.startDetail(SearchActivity.this,
                        scriptId,
                        script.getTitle(),
                        script.getImgUrl(),
                        script.getDate(),
                        script.version);
            }
        });

        mAfterSearchBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This input belongs to the results view, so it calls onSearch directly and skips
                // the page switch.
                String keyWord = mAfterSearchInputEt.getText().toString().trim();
                if (keyWord == null || keyWord.equals("")){
                    ToastUtil.showToast(SearchActivity.this,
                            getString(R.string.search_no_key_tip));
                    return;
                }

                //发送点击二次搜索按钮被点击的日志信息给服务器
                String scriptId = "";
                String mark = getResources().getString(R.string.search_activity_btn_click);
                String markInfo = getResources().getString(R.string.search_activity_btn_click) + " : " + keyWord;
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);

                onSearch(keyWord);
            }
        });
    }

    /**
     * 点击搜索按钮后进行的页面更改
     * @param keyWord 搜索关键字
     */
    private void changeToSearchPgStyle(String keyWord) {
        // Switches from the history view to the results view: tags, the first input and its button
        // are hidden, while the title button, the list and the second input bar are shown.
        mTagFlowScrollView.setVisibility(View.GONE);
        mEtSearchInput.setVisibility(View.GONE);
        mTvSearch.setVisibility(View.GONE);
        mTvTitleBtn.setVisibility(View.VISIBLE);
        onSearch(keyWord);
        mListView.setVisibility(View.VISIBLE);
        mAfterSearchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        mAdapterGameItem = new AdapterGameItem(this, mListData);
        mListView.setAdapter(mAdapterGameItem);
    }

    /**
     * 搜索的 api 请求方法
     *
     * @param keyWord 搜索关键字
     */
    private void onSearch(String keyWord) {
        // This check covers callers such as tag clicks, which reach here without the button's
        // blank check.
        if (TextUtils.isEmpty(keyWord)) {
            Toast.makeText(this, getResources().getText(R.string.search_no_key_tip), Toast.LENGTH_SHORT).show();
        } else {
            //保存到本地
            String historySearchStrValue =
                    SharedPreferenceUtils.getStringValue(SearchActivity.this,
                            SEARCH_HISTORY_SP_KEY,
                            HISTORY_SP_DATA_KEY, null);
            // The duplicate check compares whole entries, so with "apple" saved, "app" is still
            // stored.
            if (historySearchStrValue != null && !Arrays.asList(historySearchStrValue.split(",")).contains(keyWord)){
                StringBuffer historyDtStrBui = new StringBuffer(historySearchStrValue);
                // 删过标签的历史以逗号结尾（如 "a,c,"），不再多加逗号，免得留下空标签
                historyDtStrBui.append((historySearchStrValue.endsWith(",") ? "" : ",") +  keyWord);
                SharedPreferenceUtils.savaString(SearchActivity.this,
                        SEARCH_HISTORY_SP_KEY,
                        HISTORY_SP_DATA_KEY,
                        historyDtStrBui.toString());
            }else if (historySearchStrValue == null){
                historySearchStrValue = keyWord;
                SharedPreferenceUtils.savaString(SearchActivity.this,
                        SEARCH_HISTORY_SP_KEY,
                        HISTORY_SP_DATA_KEY,
                        historySearchStrValue);
            }

            hideInputMethod();
            // Clearing the shared list stops the previous keyword's results from being mixed with
            // the new ones.
            mListData.clear();
            // The answer comes back through showLoadScriptSuccess.
            mPresenter.loadSearchScripts(keyWord);
        }
    }

    /**
     * 隐藏输入法
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtSearchInput.getWindowToken(), 0); //强制隐藏键盘
    }

    @Override
    public void setPresenter(DiscoverContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Of this shared contract's callbacks, only showLoadScriptSuccess is used here; the banner,
     * refresh, detail and local-record callbacks do nothing.
     */
    @Override
    public void showLoadBannerSuccess(List<String> bannerData) {
    }

    @Override
    public void showLoadBannerFail() {
    }

    @Override
    public void showLoadScriptSuccess(List<RemoteScript> remoteScriptData, int isHasMore) {
        // Routed through the handler so the adapter is changed on the main thread. isHasMore goes
        // into arg1, which the handler does not read.
        sendHandlerMsg(remoteScriptData, SHOW_SEARCH_MSG, isHasMore);
    }

    @Override
    public void showLoadScriptFail() {
    }

    @Override
    public void showRefreshScriptSuccess(List<RemoteScript> remoteScriptData, int isHasMore) {
    }

    @Override
    public void showRefreshScriptFail() {
    }

    @Override
    public void showLoadDetailScriptSuccess(DetailData detailData) {
    }

    @Override
    public void showLoadDetailScriptFail() {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void showLoadLocalSuccess(ArrayList<RecordItem> localDataList) {
    }

    /**
     * Created with no looper argument inside onCreate, so it runs on the main thread's looper.
     */
    private class CustomHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_SEARCH_MSG:
                    // The adapter takes the new list and then redraws.
                    mAdapterGameItem.refreshData((List<RemoteScript>) msg.obj);
                    mAdapterGameItem.notifyDataSetChanged();
                    break;
                case SHOW_SEARCH_HISTORY:
                    final List<String> strList = (List<String>) msg.obj;
                    if (strList != null && strList.size() > 0){
                        // A new TagAdapter is built for each history message, with one inflated
                        // item view per string.
                        mSearchPageFlowlayout.setAdapter(new TagAdapter<String>(strList) {
                            @Override
                            public View getView(FlowLayout parent, int position, final String s) {
                                final RelativeLayout flowItemLayout = (RelativeLayout) mInflater.inflate(R.layout.search_flowlayout_item,
                                        mSearchPageFlowlayout, false);
                                TextView contentTv = (TextView) flowItemLayout.findViewById(R.id.flow_item_tv);
                                contentTv.setText(s);
                                contentTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping a tag switches to the results view and searches
                                        // for that tag's text.
                                        changeToSearchPgStyle(s);
                                    }
                                });
                                ImageView contentIv = (ImageView) flowItemLayout.findViewById(R.id.flow_item_close_icon);
                                contentIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The view is removed and hidden at once. The stored
                                        // history is then rebuilt, while strList keeps the old
                                        // entry.
                                        mSearchPageFlowlayout.removeView(flowItemLayout);
                                        flowItemLayout.setVisibility(View.GONE);
                                        StringBuffer strBuf = new StringBuffer();
                                        boolean addedContent = false;

                                        String historySearchStrValue = SharedPreferenceUtils.getStringValue(SearchActivity.this,
                                                SEARCH_HISTORY_SP_KEY,
                                                HISTORY_SP_DATA_KEY, null);
                                        // Each trimmed, non-empty entry that differs from s is
                                        // kept and given a trailing comma, so every copy of s is
                                        // dropped. For example, removing "b" from "a,b,c" stores
                                        // "a,c,".
                                        if (historySearchStrValue != null && !historySearchStrValue.equals("")){
                                            String[] strArr = historySearchStrValue.split(",");
                                            for (String str : strArr){
                                                String trimStr = str.trim();
                                                if (!trimStr.equals(s) &&
                                                        trimStr != null &&
                                                        !trimStr.equals("")){
                                                    strBuf.append(trimStr + ",");
                                                    addedContent = true;
                                                }
                                            }
                                            // 没有剩余记录时清空历史
                                            SharedPreferenceUtils.savaString(SearchActivity.this,
                                                    SEARCH_HISTORY_SP_KEY,
                                                    HISTORY_SP_DATA_KEY,
                                                    strBuf.toString() != null && addedContent ? strBuf.toString() : null);
                                        }
                                    }
                                });
                                return flowItemLayout;
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Starts the screen with no extras; everything it shows comes from preferences and the
     * presenter.
     */
    public static void startSearch(Context context){
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * 开启消息发送
     * @param data 集合参数
     * @param what 消息参数
     * @param <T> 集合参数
     * @param args 可变参数
     */
    private <T> void sendHandlerMsg(List<T> data, int what, int... args) {
        // obtainMessage takes a pooled Message bound to this handler. what picks the branch, obj
        // carries the list, and the first optional int, if given, goes into arg1.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = data;
        if (args.length > 0) {
            msg.arg1 = args[0];
        }
        mHandler.sendMessage(msg);
    }
}

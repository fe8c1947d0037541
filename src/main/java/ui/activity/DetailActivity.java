/*
 * Shows the detail page of one script and lets the user download it, update it or open it. Intent
 * extras supply the id, name, icon, date and version, and a presenter request fetches images,
 * videos, a description and the file URL. Presenter results and download progress and results are
 * turned into Handler messages, so the views change in handleMessage. Sticky EventBus progress
 * events are also shown, which restores the progress bar when the page is reopened. A database
 * lookup plus a check on external storage decides whether the button offers download, update or
 * run; a click either opens the script or starts a thread that calls SimpleRetrofitLogin, whose
 * listener updates the database, the record list in MainActivity and the button state.
 */
package ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteBindOrColumnIndexOutOfRangeException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ContextUtil;

import com.ais.app.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.adapter.HorizontalScrollViewAdapter;
import ui.adapter.VideoHorizontalScrollViewAdapter;
import ui.bean.RecordItem;
import ui.data.DetailData;
import ui.data.ImageData;
import ui.data.VideoData;
import ui.data.source.RemoteScript;
import ui.db.utils.ScriptDetailDBUtil;
import ui.fragment.DiscoverContract;
import ui.fragment.DiscoverPresenter;
import ui.util.AlertFloatWindow;
import ui.util.FileUtils;
import ui.util.SendUserClickLogsUtil;
import ui.util.StringNamesUtil;
import ui.util.ToastUtil;
import ui.util.eventbus.MessageEvent;
import ui.util.eventbus.SubscriberInfoIndexlmpl;
import ui.view.MyHorizontalScrollView;

/**
 * Of the DiscoverContract.View callbacks, only the detail-data ones do any work here; the list,
 * refresh, banner and local-data callbacks are left empty.
 */
public class DetailActivity extends Activity implements DiscoverContract.View {
    /**
     * Handler message codes: SHOW_SEARCH_MSG carries a DetailData, HIDE_PROGRESSBAR_MSG carries a
     * result string, and SET_TEXT_PROGRESSBAR_MSG carries a MessageEvent with progress counts.
     */
    private static final int SHOW_SEARCH_MSG = 1;
    private static final int HIDE_PROGRESSBAR_MSG = 2;
    private static final int SET_TEXT_PROGRESSBAR_MSG = 3;
    /**
     * Intent extra keys; startDetail writes them, and initData and initIntent read them back with
     * the same names.
     */
    private static final String SCRIPT_ID = "script_id";
    private static final String SCRIPT_NAME = "script_name";
    private static final String SCRIPT_ICON_URL = "script_icon";
    private static final String SCRIPT_DATE = "script_date";
    private static final String SCRIPT_VERSION = "script_version";
    /**
     * Set to true each time a download thread starts and to false when the result listener reports
     * success; volatile because the download and its callbacks run off the main thread.
     */
    public static volatile boolean mIsStillDownload = true;
    /**
     * Reset to true at the start of every download attempt and set to false by the failure branch;
     * when progress is already recorded, the click handler reads it to choose between the failed
     * toast and the still-downloading toast.
     */
    public static volatile boolean mFileCreateSuccessOrNot = true;
    private TextView mTvTitle;
    private TextView mTvDetailTitle;
    private ImageView mIvDetailIcon;
    private ImageView mIvBack;
    private Button mDownloadBtn;
    private TextView mTvDetailIntro;
    private MyHorizontalScrollView mHorizontalScrollView;
    private MyHorizontalScrollView mVideoHorizontalScrollView;
    private HorizontalScrollViewAdapter mAdapter;
    private VideoHorizontalScrollViewAdapter mVideoAdapter;
    private List<ImageData> mImageDatas;
    private List<VideoData> mVideoDatas;
    private RelativeLayout mNoImageRl;
    private RelativeLayout mNoRadioRl;
    private FrameLayout mShowDataLoadPregressFrameLayout;
    private TextView mLoadDetailDataTv;

    private DiscoverContract.Presenter mPresenter;
    private String mScriptId;
    private String mScriptName;
    private String mScriptIconUrl;
    private String mScriptDate;
    private String mScriptVersion;
    private String mScriptFileUrl;
    private ProgressBar mProgressBar;
    private TextView mDownloadProgressTv;
    /**
     * Every view change caused by presenter or download callbacks passes through this handler,
     * which calls handCostomMsg.
     */
    private CustomHandler mHandler;
    /**
     * Both flags true means a current copy exists, so the button runs it. If the file exists but
     * the version does not match, the button offers an update. If the file is missing, it offers a
     * download.
     */
    private boolean mTheTargetFileExist;
    /**
     * Starts false and is raised only by theTargetScriptFileExist, by a completed sticky progress
     * event, or in onDestroy; nothing in this class lowers it.
     */
    private boolean mIsVersionCodeMatch;
    /**
     * Set by the result listener; lets a later click open the script even when the existence and
     * version flags were not both true.
     */
    private boolean mIsDownloadSucceed;
    private String mTargetScriptFileName;
    private Thread mDownloadThread;
    /**
     * Last progress value received; while it is non-zero, a click does not start a second download
     * thread.
     */
    private int mCurrentProgressValue;
    /**
     * Re-entry guard for the download button. It is cleared when the script is opened, or when a
     * success or failure result reaches the handler.
     */
    private boolean mDownloadBtnClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat on, so older releases keep the normal
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The detail request goes out before any view is found. It is safe because the result is
        // posted as a Handler message, which runs only after onCreate returns. initIntent must run
        // before initListener, because registering delivers sticky events at once and the
        // subscriber compares against mScriptName.
        initData();
        initView();
        initIntent();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in initListener, so the default bus keeps no reference to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        // 退出时将脚本文件存在及版本号一致的标志重置为是
        mTheTargetFileExist = true;
        mIsVersionCodeMatch = true;
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Because it is sticky, the last posted MessageEvent is delivered
     * again on every register, and that lets a reopened page pick up a download that is still
     * running.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonStickyEvent(MessageEvent event) {
        String messageContent = event.getMessage();
        // Events without a name cannot be matched to a script, so they are dropped.
        if (messageContent == null) {
            return;
        }
        // 更新对应的脚本下载进度
        if (mScriptName.equals(messageContent)) {
            mProgressBar.setMax(event.mTotalProgress);
            String hintPregressNum = getString(R.string.download_real_progress) + " " + event.mCurProgress + "/" + event.mTotalProgress;
            mShowDataLoadPregressFrameLayout.setVisibility(View.GONE); // 详情界面在下载脚本时调用详情数据的接口显示页面加载的小转圈, 此处切换刷新界面
            // mVisibility true means the download is still running, and false means it has
            // finished or stopped.
            if (event.mVisibility) {
                mProgressBar.setVisibility(View.VISIBLE);
                mDownloadProgressTv.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(event.mCurProgress);
                mDownloadProgressTv.setText(hintPregressNum);
                mCurrentProgressValue = event.mCurProgress;
                mDownloadBtn.setText(getString(R.string.downloading));
                // The button is disabled while bytes are still arriving, so a running download
                // cannot be restarted from here.
                mDownloadBtn.setClickable(false);
            } else {
                mProgressBar.setVisibility(View.GONE);
                mDownloadProgressTv.setVisibility(View.GONE);
                // 提示脚本下载完成
                mDownloadBtn.setClickable(true);
                // The float window needs the file URL, which exists only after detail data has
                // arrived.
                if (mScriptFileUrl != null) {
                    AlertFloatWindow.changeToLocalFloatWindow(this, mScriptName, mScriptFileUrl, getString(R.string.download_succeed), null, mScriptId);
                }
                // Positive counts mark a finished download, so the script is marked present and
                // current. The counters on the sticky event are then zeroed, so later
                // re-deliveries of that same event do not mark it again: an event at 10/10 sets
                // the run label and becomes 0/0, and the next register only hides the bars.
                if (event.mCurProgress > 0
                        && event.mTotalProgress > 0) {
                    mDownloadBtn.setText(getString(R.string.downloaded_run));
                    mTheTargetFileExist = true;
                    mIsVersionCodeMatch = true;
                    // 清空状态数据
                    event.mCurProgress = 0;
                    event.mTotalProgress = 0;
                }
            }
        }
    }
    /**
     * Reads the script id, creates the handler before the presenter can answer, and requests the
     * detail data for that id.
     */
    private void initData() {
        // 获取传递过来的脚本id值
        mScriptId = getIntent().getStringExtra(SCRIPT_ID);
        mHandler = new CustomHandler(this);
        // 实例化Presenter对象
        setPresenter(new DiscoverPresenter(this));
        mPresenter.loadDetailData(mScriptId);
    }

    /**
     * Looks up the views and shows the loading overlay, which stays until detail data arrives or a
     * progress event hides it.
     */
    private void initView() {
        mDownloadProgressTv = (TextView) findViewById(R.id.progress_hint_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
        mIvDetailIcon = (ImageView) findViewById(R.id.iv_detail_icon);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mDownloadBtn = (Button) findViewById(R.id.btn_download);
        mTvDetailIntro = (TextView) findViewById(R.id.tv_detail_intro);
        mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        mVideoHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_video_horizontalScrollView);
        // 没有图片资源显示的视图
        mNoImageRl = (RelativeLayout) findViewById(R.id.no_image_data_rl);
        mNoRadioRl = (RelativeLayout) findViewById(R.id.no_radio_data_rl);
        // 加载详情页面数据小转圈
        mShowDataLoadPregressFrameLayout = (FrameLayout) findViewById(R.id.wait_reload_layout);
        mLoadDetailDataTv = (TextView) findViewById(R.id.load_app_data_hint_txt);
        mLoadDetailDataTv.setText(R.string.detail_loading_datas);
        mShowDataLoadPregressFrameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Installs the generated subscriber index on the default EventBus and registers this activity,
     * then wires the back and download buttons.
     */
    private void initListener() {
        try {
            // installDefaultEventBus throws once a default bus already exists, for example when
            // the page is opened a second time. The exception is caught so the index is installed
            // only on the first call and registration still goes ahead.
            EventBus.builder().addIndex(new SubscriberInfoIndexlmpl()).installDefaultEventBus();
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        // Registering delivers any pending sticky MessageEvent at once, which is why mScriptName
        // must already be set.
        EventBus.getDefault().register(this);
        // The back button logs the click with this script's id before closing the page.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送用户点击事件，此处是返回按钮
                String scriptId = mScriptId;
                String mark = getResources().getString(R.string.finish_btn);
                String markInfo = getResources().getString(R.string.finish_btn_info);
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
                finish();
            }
        });
        // The click runs one of three paths: open an existing or freshly downloaded script, start
        // a download, or show a toast if a download is already in progress.
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDownloadBtnClicked) {
                    // A null URL means the detail data has not arrived yet. The guard is left
                    // unset so the user can click again later.
                    if (mScriptFileUrl == null) {
                        ToastUtil.showToast(DetailActivity.this, getString(R.string.detail_loading_date));
                        return;
                    }
                    // Set before branching. The open paths clear it at once, but the download path
                    // keeps it set until the result message reaches the handler.
                    mDownloadBtnClicked = true;
                    if (mTheTargetFileExist && mIsVersionCodeMatch) { // 存在脚本文件直接打开文件运行
                        FileUtils.openTheDownloadedScript(DetailActivity.this, mScriptName, mScriptFileUrl, mScriptId);
                        mDownloadBtnClicked = false;
                        return;
                    } else if (mIsDownloadSucceed) {
                        FileUtils.openTheDownloadedScript(DetailActivity.this, mScriptName, mScriptFileUrl, mScriptId);
                        mDownloadBtnClicked = false;
                        return;
                    }
                    //发送用户点击事件，此处是下载按钮
                    String mark = getResources().getString(R.string.download);
                    String markInfo = getResources().getString(R.string.download_info);
                    SendUserClickLogsUtil.sendUserClickLogs(mScriptId, mark, markInfo);
                    if (mScriptFileUrl != null) {
                        if (mTheTargetFileExist && mIsVersionCodeMatch) {
                            // 下载的文件已经存在
                            ToastUtil.showToast(DetailActivity.this, getString(R.string.download_exist_file));
                            return;
                        }
                        mDownloadBtn.setText(getString(R.string.downloading));
                        // 取出下载文件的扩展名
                        String[] fileDirStrs = mScriptFileUrl.split("/");
                        String netPackName = fileDirStrs[fileDirStrs.length - 1];
                        String netPackEndName = netPackName.substring(netPackName.lastIndexOf("."));
                        mTargetScriptFileName = mScriptName + netPackEndName;
                        // A zero value means no download has reported progress on this page, so a
                        // new thread is started; otherwise only a toast is shown.
                        if (mCurrentProgressValue == 0) {
                            // The network call runs on a worker thread, and its progress and
                            // result callbacks reach the views only through the handler.
                            mDownloadThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mFileCreateSuccessOrNot = true;
                                    fileDownload();
                                }
                            });
                            mDownloadThread.start();
                            // The progress views are shown at zero at once, before the first
                            // progress callback arrives.
                            mDownloadProgressTv.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            mProgressBar.setProgress(0);
                            mIsStillDownload = true;
                        } else {
                            // With progress already recorded, a failed earlier attempt gives the
                            // failure toast, and anything else gives the downloading toast.
                            if (!mFileCreateSuccessOrNot) {
                                ToastUtil.showToast(DetailActivity.this, getString(R.string.download_sctipt_failed));
                            } else {
                                ToastUtil.showToast(DetailActivity.this, getString(R.string.download_ing));
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(DetailActivity.this, getString(R.string.download_ing_no_click));
                }
            }
        });
    }

    // 请求服务器下载脚本，并回调下载进度与结果
    private void fileDownload() {
        // Builds the progress sink and the result listener, then asks SimpleRetrofitLogin to
        // download the script under mTargetScriptFileName from the configured server address.
        UpdateProgress updateProcess = new UpdateProgress();
        SimpleRetrofitLogin retrofitDownloadNumLogs = new SimpleRetrofitLogin();
        // The listener copies the flags and script fields as they are now. Its choice between
        // inserting and updating the database therefore depends on the state when the download
        // began.
        OnHttpResultListenerDowloadLog onHttpResultListenerDowloadLog
                = new OnHttpResultListenerDowloadLog(mTheTargetFileExist,mIsVersionCodeMatch,mScriptId,mScriptName,mScriptDate,mScriptIconUrl,mScriptFileUrl,mScriptVersion);
        retrofitDownloadNumLogs.sendDownloadNumServlet(onHttpResultListenerDowloadLog, StringNamesUtil.REGIST_SERVER_URL_FRONT, StringNamesUtil.DOWN_SCRIPT_SERVLET_END, mScriptId ,mScriptName, mTargetScriptFileName, updateProcess);
    }

    /**
     * Fills the page header from the intent extras; Glide loads the icon asynchronously into the
     * detail image.
     */
    private void initIntent() {
        // 获取传递过来的脚本要展示的数据
        mScriptName = getIntent().getStringExtra(SCRIPT_NAME);
        mScriptIconUrl = getIntent().getStringExtra(SCRIPT_ICON_URL);
        mScriptDate = getIntent().getStringExtra(SCRIPT_DATE);
        mScriptVersion = getIntent().getStringExtra(SCRIPT_VERSION);
        mTvTitle.setText(mScriptName);
        mTvDetailTitle.setText(mScriptName);
        Glide.with(this).load(mScriptIconUrl).into(mIvDetailIcon);
    }

    /**
     * 通过回调监听服务器返回的脚本下载结果
     */
    private class OnHttpResultListenerDowloadLog implements OnHttpResultListener
    {
        private boolean theTargetFileExist;
        private boolean isVersionCodeMatch;
        private String scriptId;
        private String scriptName;
        private String scriptDate;
        private String scriptIconUrl;
        private String scriptFileUrl;
        private String scriptVersion;

        public OnHttpResultListenerDowloadLog(boolean theTargetFileExists,boolean isVersionCodeMatchs,String scriptIds,String scriptNames,String scriptDates,String scriptIconUrls,String scriptFileUrls,String scriptVersions){
            theTargetFileExist = theTargetFileExists;
            isVersionCodeMatch = isVersionCodeMatchs;
            scriptId = scriptIds;
            scriptName = scriptNames;
            scriptDate = scriptDates;
            scriptIconUrl = scriptIconUrls;
            scriptFileUrl = scriptFileUrls;
            scriptVersion = scriptVersions;
        }
        @Override
        public void onHttpResult(Object result)
        {
            // The result is read as a string code. Only "000" and "001" are handled, and any other
            // value leaves all state unchanged.
            String downLoadRes = (String) result;
            // 根据服务器返回码处理下载结果
            if ("000".equals(downLoadRes)) {
                // Uses the application context from ContextUtil instead of this activity.
                ToastUtil.showToast(ContextUtil.getInstance(),getString(R.string.download_send_succ));
                /**
                 * 不存在这个脚本文件，第一次下载，插入数据库操作
                 * */
                if (!theTargetFileExist){
                    String rootScriptFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "AisDownloaded";
                    String outTargetFileDir = rootScriptFileDir + File.separator + scriptName;
                    File theScriptFile = new File(outTargetFileDir);
                    if (theScriptFile.exists()) {
                        // 插入数据库操作
                        ScriptDetailDBUtil.insertScript(scriptId, scriptName, scriptDate, scriptIconUrl, scriptFileUrl,scriptVersion,ContextUtil.getInstance());
                    }
                }
                /**
                 * 已经存在这个脚本文件，且脚本版本号不一致。升级操作
                 * 1:更新数据库
                 * 2:修改信息点的状态
                 * */
                if (theTargetFileExist && !isVersionCodeMatch){
                    /** 更新本地的数据库
                     * 参数 脚本ID 、 脚本版本号、当前Application的上下文
                     * */
                    ScriptDetailDBUtil.upDateVersion(scriptId,scriptVersion,ContextUtil.getInstance());

                    // The record carries only the id and the new version. It is posted sticky so a
                    // subscriber that registers later still receives it.
                    RecordItem recordItem = new RecordItem(scriptId, null, null, null);
                    recordItem.mVersionName = scriptVersion;
                    EventBus.getDefault().postSticky(recordItem);
                    // 界面已销毁时，直接修改UpdateScriptCheckUtil中对应记录的版本信息
                    if (isDestroyed() && MainActivity.mUpdateScriptCheckUtil.mRecordItemList != null && MainActivity.mUpdateScriptCheckUtil.mRecordItemList.size() > 0) {
                        if (recordItem != null) {
                            for (RecordItem recordItem01 : MainActivity.mUpdateScriptCheckUtil.mRecordItemList) {
                                if (recordItem01.getId().equals(recordItem.getId())) {
                                    recordItem01.mVersionName = recordItem.mVersionName;
                                    recordItem01.mIsChangedVersion = true;
                                }
                            }
                        }
                    }
                }
                // Marks the download done, so the next click opens the script and the button shows
                // the run label.
                mIsDownloadSucceed = true;
                mIsStillDownload = false;
                mDownloadBtn.setClickable(true);
                mDownloadBtn.setText(getString(R.string.downloaded_run));
                // The handler picks its branch by comparing this string with the download_succeed
                // resource, so both sides must use the same resource.
                sendHandlerMsg(getString(R.string.download_succeed), HIDE_PROGRESSBAR_MSG);
            }else if ("001".equals(downLoadRes)) {
                ToastUtil.showToast(DetailActivity.this,getString(R.string.download_send_fail));
                // Makes a later click, made while progress is still recorded, show the
                // download-failed toast instead of the downloading toast.
                mFileCreateSuccessOrNot = false;
                mIsDownloadSucceed = false;
                sendHandlerMsg(getString(R.string.download_failed), HIDE_PROGRESSBAR_MSG);
                ScriptDetailDBUtil.deleteScript(DetailActivity.this, mScriptId);
            }
        }
    }

    /**
     * Wraps one progress update in a MessageEvent for the handler. The constructor takes the
     * maximum before the current value, which is the reverse of this method's parameters.
     */
    private void setTextProgressHint(String scriptName, int curPregress, int maxProgressValue, boolean isContinueUpdate)
    {
        MessageEvent msgEvent = new MessageEvent(scriptName, maxProgressValue, curPregress, isContinueUpdate);
        sendHandlerMsg(msgEvent, SET_TEXT_PROGRESSBAR_MSG);
    }

    /**
     * 传递参数跳转到详情页面
     *
     * @param context
     * @param scriptName    脚本名称
     * @param scriptIconUrl 脚本图片路径
     */
    public static void startDetail(Context context, String scriptId, String scriptName, String scriptIconUrl, String scriptDate, String scriptVersion) {
        // Starts this page with the five extras that initData and initIntent read back.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(SCRIPT_ID, scriptId);
        intent.putExtra(SCRIPT_NAME, scriptName);
        intent.putExtra(SCRIPT_ICON_URL, scriptIconUrl);
        intent.putExtra(SCRIPT_DATE, scriptDate);
        intent.putExtra(SCRIPT_VERSION, scriptVersion);
        context.startActivity(intent);
    }

    @Override
    public void setPresenter(DiscoverContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * 界面数据显示
     */
    @Override
    public void showLoadDetailScriptSuccess(DetailData detailData) {
        // Posts the data to the handler instead of touching views here, so the update runs in
        // handleMessage.
        sendHandlerMsg(detailData, DetailActivity.SHOW_SEARCH_MSG);
    }

    @Override
    public void showLoadDetailScriptFail() {
        // The loading overlay stays visible and now shows the failure text.
        mLoadDetailDataTv.setText(R.string.detail_load_datas_fail);
    }

    @Override
    public void showLoadScriptSuccess(List<RemoteScript> remoteScriptData, int isHasMore) {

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
    public void showLoadBannerSuccess(List<String> bannerData) {

    }

    @Override
    public void showLoadBannerFail() {

    }

    @Override
    public void showLoadLocalSuccess(ArrayList<RecordItem> localDataList) {

    }

    /**
     * Uses a pooled Message; the first optional int, if given, goes into arg1, and any further
     * ints are ignored.
     */
    private <T> void sendHandlerMsg(T data, int what, int... args) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = data;
        if (args.length > 0) {
            msg.arg1 = args[0];
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Runs only through CustomHandler, and only while the activity is still alive.
     */
    private void handCostomMsg(Message msg) {
        switch (msg.what) {
            case SHOW_SEARCH_MSG:
                DetailData detailData = (DetailData) msg.obj;
                // 详情页面展示图片控件的解析数据
                if (detailData != null) {
                    // An empty or missing image or video list hides its strip and shows the
                    // matching placeholder layout.
                    mImageDatas = detailData.getImageDatas();
                    mVideoDatas = detailData.getVideoDatas();
                    if (mImageDatas != null && mImageDatas.size() > 0) {
                        mHorizontalScrollView.setVisibility(View.VISIBLE);
                        mNoImageRl.setVisibility(View.GONE);
                        mAdapter = new HorizontalScrollViewAdapter(this, mImageDatas);
                        mHorizontalScrollView.initDatas(mAdapter);
                    } else {
                        mHorizontalScrollView.setVisibility(View.GONE);
                        mNoImageRl.setVisibility(View.VISIBLE);
                    }
                    // 请求到数据后预览视频列表处理
                    if (mVideoDatas != null && mVideoDatas.size() > 0) {
                        mVideoHorizontalScrollView.setVisibility(View.VISIBLE);
                        mNoRadioRl.setVisibility(View.GONE);
                        mVideoAdapter = new VideoHorizontalScrollViewAdapter(this, mVideoDatas);
                        mVideoHorizontalScrollView.initDatas(mVideoAdapter);
                    } else {
                        mVideoHorizontalScrollView.setVisibility(View.GONE);
                        mNoRadioRl.setVisibility(View.VISIBLE);
                    }
                    String detailScriptDesc = detailData.getDetailIntro();
                    // A null or empty description falls back to the no-description text.
                    if (detailScriptDesc != null && !detailScriptDesc.equals("")) {
                        mTvDetailIntro.setText(detailData.getDetailIntro());
                    } else {
                        mTvDetailIntro.setText(getString(R.string.detail_no_description_yet));
                    }
                    // Storing the URL enables the main path of the download button, and the
                    // existence check that follows sets its label.
                    mScriptFileUrl = detailData.getFileUrl();
                    judgeTheScirptFileExistOrNot();
                    mShowDataLoadPregressFrameLayout.setVisibility(View.GONE); // 在请求服务器详情数据接口之后显示界面
                }
                break;
            case HIDE_PROGRESSBAR_MSG:
                // Ends a download attempt: the progress views are hidden, and the worker thread is
                // interrupted and dropped if it is still running.
                mProgressBar.setVisibility(View.GONE);
                mDownloadProgressTv.setVisibility(View.GONE);
                // 关闭线程
                if (mDownloadThread != null && mDownloadThread.isAlive()) {
                    mDownloadThread.interrupt();
                    mDownloadThread = null;
                }
                // Only the success and failure resource strings change state, and both clear the
                // click guard.
                String msgObj = (String) msg.obj;
                if (msgObj.equals(getString(R.string.download_succeed))) {
                    mTheTargetFileExist = true;
                    mDownloadBtnClicked = false;
                }else if(msgObj.equals(getString(R.string.download_failed))) {
                    mTheTargetFileExist = false;
                    mDownloadBtnClicked = false;
                    // 创建视图，提示下载失败，点击按钮重新下载脚本
                    RedownloadFilelmpl redownloadFilelmpl = new RedownloadFilelmpl();
                    AlertFloatWindow.changeToLocalFloatWindow(DetailActivity.this, mScriptName,mScriptFileUrl, getString(R.string.download_failed), redownloadFilelmpl, mScriptId);
                }
                break;
            case SET_TEXT_PROGRESSBAR_MSG:
                // For this script while the download is running, for example 30 of 120, the bar
                // max becomes 120, its progress 30, and the text ends in "30/120". Any other name
                // or a finished flag hides both views.
                MessageEvent progressEvent = (MessageEvent) msg.obj;
                String scriptName = progressEvent.getMessage();
                int totalProgress = progressEvent.mTotalProgress;
                int curProgress = progressEvent.mCurProgress;
                boolean visibility = progressEvent.mVisibility;
                // 更新对应的脚本下载进度
                if (visibility && scriptName.equals(mScriptName)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mDownloadProgressTv.setVisibility(View.VISIBLE);
                    // Recording the value here is what stops the click handler from starting a
                    // second thread.
                    mCurrentProgressValue = curProgress;
                    mProgressBar.setMax(totalProgress);
                    mProgressBar.setProgress(curProgress);
                    String downloadRatio = getString(R.string.download_real_progress) + " " + curProgress + "/" + totalProgress;
                    mDownloadProgressTv.setText(downloadRatio);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mDownloadProgressTv.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 根据脚本文件是否存在及版本号是否一致，更新下载按钮的文字和可点击状态
     * */
    private void judgeTheScirptFileExistOrNot() {
        // theTargetScriptFileExist may raise mIsVersionCodeMatch as a side effect, so it must run
        // before the flags are tested. The three branches cover every combination, so the button
        // always ends up clickable.
        mTheTargetFileExist = theTargetScriptFileExist();
        if (mTheTargetFileExist && mIsVersionCodeMatch) {
            mDownloadBtn.setText(getString(R.string.downloaded_run));
            mDownloadBtn.setClickable(true);
        } else if (mTheTargetFileExist && !mIsVersionCodeMatch) {
            mDownloadBtn.setText(getString(R.string.new_downloaded));
            mDownloadBtn.setClickable(true);
        }else if (!mTheTargetFileExist){
            mDownloadBtn.setText(getString(R.string.download));
            mDownloadBtn.setClickable(true);
        }
    }
    /**
     * 实现RedownloadFile接口
     * 重新下载脚本文件
     */
    private class RedownloadFilelmpl implements AlertFloatWindow.RedownloadFile {
        @Override
        public void redownload() {
            // Starts a new download after a failure without going through the click handler's
            // progress check.
            mDownloadThread = null;
            mDownloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mFileCreateSuccessOrNot = true;
                    fileDownload();
                }
            });
            mDownloadThread.start();
            // Puts back the database row that the failure branch deleted.
            ScriptDetailDBUtil.insertScript(mScriptId, mScriptName, mScriptDate, mScriptIconUrl, mScriptFileUrl, mScriptVersion, DetailActivity.this);
            mDownloadProgressTv.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
            mIsStillDownload = true;
        }
    }

    /**
     * 下载脚本更新进度条接口
     */
    public class UpdateProgress implements SimpleRetrofitLogin.UpdateProgressInterface {
        //接口返回的脚本名称、当前进度值，最大进度值，是否继续更新
        @Override
        public void onUpDateProgress(String scriptName, int curPregress, int totalPregress, boolean isContinueUpdate) {
            // Forwards each callback to setTextProgressHint, which posts it to the handler.
            setTextProgressHint(scriptName, curPregress, totalPregress, isContinueUpdate);
        }
    }

    /**
     * 查询数据库记录并检查本地脚本文件是否存在，版本号一致时标记mIsVersionCodeMatch
     * 返回脚本文件是否存在
     */
    private boolean theTargetScriptFileExist() {
        // Walks the rows for this id. A row whose id matches and whose file or folder exists under
        // the download directory makes the result true, and a matching version raises
        // mIsVersionCodeMatch.
        boolean isTheFileExist = false;
        // 读取数据库中是否记录这个脚本 queryScriptById方法传入脚本id
        Cursor cursor = ScriptDetailDBUtil.queryScriptById(DetailActivity.this, mScriptId);
        if (cursor != null && cursor.moveToFirst() ) {
            while(!cursor.isAfterLast()){
                // Each row has its own try, so a row with a missing column or a database error is
                // logged and the loop moves on to the next row.
                try {
                    String scriptVersion = cursor.getString(cursor.getColumnIndex("version_name"));
                    String scriptId = cursor.getString(cursor.getColumnIndex("script_id"));
                    // For example, a row with version "1.2" and an intent version of "1.2" sets
                    // the match flag, while "1.1" leaves it unchanged and the button offers an
                    // update.
                    if (scriptId.equals(mScriptId)) {
                        String rootScriptFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "AisDownloaded";
                        String outTargetFileDir = rootScriptFileDir + File.separator + mScriptName;
                        File theScriptFile = new File(outTargetFileDir);
                        if (theScriptFile.exists()) {
                            isTheFileExist = true;
                            if (scriptVersion.equals(mScriptVersion)) {
                                mIsVersionCodeMatch = true;
                            }
                        }
                    }
                } catch (SQLiteBindOrColumnIndexOutOfRangeException e) {
                    Log.e("cq", e.getMessage());
                } catch (SQLiteException e) {
                    Log.e("cq", e.getMessage());
                } catch (SQLException e) {
                    Log.e("cq", e.getMessage());
                } catch (Exception e) {
                    Log.e("cq", e.getMessage());
                }
                cursor.moveToNext();
            }
        }
        // The cursor is closed after the loop whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
        return isTheFileExist;
    }

    /**
     * 通过弱引用持有Activity，界面销毁后不再处理消息
     */
    private class CustomHandler extends Handler {
        /**
         * Holds the activity weakly, so queued messages do not keep a finished page in memory.
         */
        private WeakReference<DetailActivity> mWeakReference;

        public CustomHandler(DetailActivity detailActivity) {
            mWeakReference = new WeakReference<DetailActivity>(detailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity detailActivity = mWeakReference.get();
            // Messages that arrive after the activity is collected or destroyed are dropped
            // without touching views.
            if (detailActivity != null) {
                if (!detailActivity.isDestroyed()) {
                    detailActivity.handCostomMsg(msg);
                }
            }
        }
    }
}

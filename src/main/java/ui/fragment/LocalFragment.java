/*
 * Lists the scripts stored locally under the download directory on external storage and opens a
 * tapped one in a floating window. Loading goes through a presenter. Each load creates a
 * DiscoverPresenter, whose loadLocalData reports back through showLoadLocalSuccess. That callback
 * posts the list to a handler, so the list view changes on the thread that created the handler.
 * Other code triggers reloads through the static RefreshLocalDatelmpl instance, and the version
 * fields of its updated items are copied onto the next loaded list by matching ids.
 */
package ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ContextUtil;

import app.ais.dev.TFloatWinService;

import com.ais.app.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ui.activity.MainActivity;
import ui.bean.RecordItem;
import ui.data.DetailData;
import ui.data.source.RemoteScript;
import ui.util.AlertFloatWindow;
import ui.util.FileUtils;
import ui.util.SendUserClickLogsUtil;
import ui.util.SpUtils;
import ui.util.StringNamesUtil;
import ui.util.ToastUtil;
import ui.util.recyclerview.BaseRecyclerAdapter;
import ui.util.recyclerview.LocalDataRecycleViewAdapter;

public class LocalFragment extends Fragment implements DiscoverContract.View {
    private RecyclerView.LayoutManager mLayoutManager;
    private BaseRecyclerAdapter mRecycleAdapter;
    private RecyclerView mRecycleView;
    private ArrayList<RecordItem> mListData;
    /**
     * Absolute path of the download directory on external storage, set in initDate; each script
     * folder is resolved beneath it by the item title.
     */
    private String mRootScriptFileDir;
    /**
     * Title and id of the most recently tapped item, used to build file paths and passed to the
     * floating window.
     */
    private String mTheScriptName;
    private String mScriptId;
    private RelativeLayout mNoDateRl;
    private ImageView mPageRefreshIv;
    private TextView mPageRefreshTv;
    private Handler mCustomHandler;
    /**
     * Message code for an outside refresh: the handler stores the given updated items and starts a
     * new load.
     */
    private static final int HAND_LISTVIEW_DATA_UPDATE = 1;
    /**
     * Static, and replaced on every onCreateView through initListener; cleared at onDestroy.
     * Callers that hold it post into the handler of the latest view.
     */
    public static RefreshLocalDatelmpl mRefreshLocalDatelmpl;
    /**
     * Updated items from the last outside refresh; they are kept across loads, so every later
     * reload copies their version fields onto items with matching ids.
     */
    private ArrayList<RecordItem> mRecordUpdateItemList;
    private DiscoverContract.Presenter mPresenter;
    /**
     * Message code that carries a freshly loaded list from the presenter to the handler.
     */
    private static final int HAND_LOAD_LOCAL_DATE_MVP = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local, null);
        // initView must run first, because initDate uses the recycler view and starts a load whose
        // result is posted to the handler created in initView.
        initView(view);
        initDate();
        initListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRefreshLocalDatelmpl = null; // 不再让外部回调到已销毁的页面
    }

    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(getResources().getText(R.string.tab_home));
        mRecycleView = (RecyclerView) view.findViewById(R.id.rv_local_list);
        mNoDateRl = (RelativeLayout) view.findViewById(R.id.no_data_rl);
        mPageRefreshIv = (ImageView) view.findViewById(R.id.page_refresh_iv);
        mPageRefreshIv.setVisibility(View.GONE);
        mPageRefreshTv = (TextView) view.findViewById(R.id.page_refresh_tv);
        mPageRefreshTv.setVisibility(View.VISIBLE);
        mCustomHandler = new LocalCustomHandler(LocalFragment.this);
    }

    /**
     * Tapping the refresh text reloads the list. Publishing the static refresh instance here lets
     * outside code trigger reloads once the view and handler exist.
     */
    private void initListener() {

        mPageRefreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLocalDownloadedDatasMvp();
            }
        });
        mRefreshLocalDatelmpl = new RefreshLocalDatelmpl();
    }

    /**
     * Creates a fresh presenter on each call and registers it through setPresenter before asking
     * it to load; the result arrives in showLoadLocalSuccess.
     */
    private void loadLocalDownloadedDatasMvp() {
        setPresenter(new DiscoverPresenter(this));
        mPresenter.loadLocalData();
    }

    private void initDate() {
        // Storage root, a separator and the download folder name, e.g. root/<download folder>,
        // under which each script has a folder named by its title.
        mRootScriptFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + StringNamesUtil.DOWNLOAD_FILE_SAVE_LOC_NAME;
        mListData = new ArrayList<>();
        mRecycleAdapter = new LocalDataRecycleViewAdapter(getActivity(), mListData);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycleView.setAdapter(mRecycleAdapter);
        mRecycleView.setLayoutManager(mLayoutManager);
        // The first load starts as soon as the adapter and layout manager are attached.
        loadLocalDownloadedDatasMvp();
        mRecycleAdapter.setOnItemClickListener(new OnRecycleViewItemClickListener());
    }

    /**
     * Opens the tapped script only when the floating-window service does not report a script
     * running; otherwise it only shows a toast.
     */
    private class OnRecycleViewItemClickListener implements BaseRecyclerAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View itemView, int position) {
            if (!TFloatWinService.mIsRunClicked) {
                // Positions outside the current list are ignored without logging anything.
                if ((position < 0) || (position >= mListData.size())) {
                    return;
                }
                final RecordItem recordItem = mListData.get(position);
                mScriptId = recordItem.getId();

                String mark = getResources().getString(R.string.local_fragment_click);
                String markInfo = getResources().getString(R.string.local_fragment_click_info);
                // Each tap in range is logged with the item id before the script file is checked.
                SendUserClickLogsUtil.sendUserClickLogs(mScriptId, mark, markInfo);
                // Items with a download URL take the file extension from it. Items without a URL
                // but with a title use the fixed file name tap.rc. Items with neither only show
                // the no-data toast.
                if (recordItem.mScriptUrl != null) {
                    mTheScriptName = recordItem.getTitle();

                    // Worked example: the URL .../pkg/abc.zip with title Demo gives the extension
                    // .zip, the target file root/Demo/Demo.zip and the unpack folder root/Demo.
                    String[] fileDirStrs = recordItem.mScriptUrl.split("/");
                    String netPackName = fileDirStrs[fileDirStrs.length - 1];
                    String netPackEndName = netPackName.substring(netPackName.lastIndexOf("."));
                    String targetScriptFileName = mTheScriptName + netPackEndName;
                    String outTargetFileDir = mRootScriptFileDir + File.separator + mTheScriptName;
                    String targetFileDir = mRootScriptFileDir + File.separator + mTheScriptName + File.separator + targetScriptFileName;

                    File file = new File(targetFileDir);
                    // A missing archive stops here with a toast, before anything is unpacked or
                    // started.
                    if (!file.exists()) {
                        ToastUtil.showToast(getActivity(), getString(R.string.local_fragment_no_data));
                        return;
                    }
                    // Any failure in extraction or in starting the window is printed and
                    // shown as a toast. The toggle is set only when both steps succeed.
                    try {
                        FileUtils.unExtractFile(getActivity(), outTargetFileDir, targetFileDir);
                        AlertFloatWindow.startFloatWnd(getActivity(), mTheScriptName, targetScriptFileName, mScriptId);
                        SpUtils.putBoolean(ContextUtil.getInstance(), "float_win_toggle", true);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(getActivity(), getString(R.string.local_fragment_open_failed));
                    }
                } else  if (recordItem.mScriptUrl == null && recordItem.getTitle() != null){
                    // In this branch the folder name is the title and the archive inside it is
                    // always tap.rc.
                    String netPackName = "tap.rc";
                    //本地脚本的库名
                    mTheScriptName = recordItem.getTitle();
                    String outTargetFile = mRootScriptFileDir + File.separator + mTheScriptName;
                    String targetFile = mRootScriptFileDir + File.separator + mTheScriptName + File.separator + netPackName;
                    File file = new File(targetFile);
                    if (!file.exists()) {
                        ToastUtil.showToast(getActivity(), getString(R.string.local_fragment_no_data));
                        return;
                    }
                    // This branch does not set the float_win_toggle preference, and it has no try
                    // block around these two calls.
                    FileUtils.unExtractFile(getActivity(), outTargetFile, targetFile);
                    AlertFloatWindow.startFloatWnd(getActivity(), mTheScriptName, netPackName, mScriptId);

                }else{
                    ToastUtil.showToast(getActivity(), getString(R.string.local_fragment_no_data));
                    return;
                }
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.float_window_not_stop_script));
            }
        }
    }

    @Override
    public void showLoadScriptSuccess(List<RemoteScript> remoteScriptData, int isHasMore) {

    }

    @Override
    public void showLoadScriptFail() {

    }

    @Override
    public void showLoadBannerSuccess(List<String> bannerData) {

    }

    @Override
    public void showLoadBannerFail() {

    }

    @Override
    public void showRefreshScriptSuccess(List<RemoteScript> remoteScriptData, int isHasMore) {

    }

    @Override
    public void showRefreshScriptFail() {

    }

    @Override
    public void showLoadLocalSuccess(ArrayList<RecordItem> localDataList) {
        // The list is posted rather than applied directly, so the view is changed in the handler
        // whichever thread the presenter reports on.
        mCustomHandler.obtainMessage(HAND_LOAD_LOCAL_DATE_MVP, localDataList).sendToTarget();
    }

    @Override
    public void showLoadDetailScriptSuccess(DetailData detailData) {

    }

    @Override
    public void showLoadDetailScriptFail() {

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
     * Entry point for outside reloads. The given list is posted to the handler, which keeps it as
     * the update list and starts a fresh load.
     */
    public class RefreshLocalDatelmpl implements MainActivity.RefreshLocalFragment {

        @Override
        public void refreshLocalData(ArrayList<RecordItem> recordItemList) {
            mCustomHandler.obtainMessage(HAND_LISTVIEW_DATA_UPDATE, recordItemList).sendToTarget();
        }
    }
    /**
     * Keeps the fragment taken from a weak reference at construction. Messages are dropped once
     * that fragment is detached.
     */
    private class LocalCustomHandler extends Handler {
        private WeakReference<Fragment> mWeakRef = null;
        private Fragment mFragment = null;

        public LocalCustomHandler(Fragment fragment) {
            mWeakRef = new WeakReference<>(fragment);
            mFragment = mWeakRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if ((mFragment != null) && (!mFragment.isDetached())) {
                handCustomMsg(msg);
            }
        }
    }

    /**
     * Handles the two message codes; any other code is ignored.
     */
    private void handCustomMsg(Message msg) {
        switch (msg.what) {
            case HAND_LISTVIEW_DATA_UPDATE:
                mRecordUpdateItemList = (ArrayList<RecordItem>) msg.obj;
                // The merge of version fields happens later, when this reload's result arrives as
                // HAND_LOAD_LOCAL_DATE_MVP.
                loadLocalDownloadedDatasMvp();
                break;
            case HAND_LOAD_LOCAL_DATE_MVP:
                ArrayList<RecordItem> tempListMvp = (ArrayList<RecordItem>) msg.obj;
                if (tempListMvp != null && tempListMvp.size() > 0) {
                    if (mRecordUpdateItemList != null && mRecordUpdateItemList.size() > 0) {
                        // carry the version info of updated items over to the freshly loaded ones
                        for (RecordItem recordItemTp : tempListMvp) {
                            // Each loaded item is compared with every updated item, so if two
                            // updated items share an id, the fields of the last one win.
                            for (RecordItem recordItem : mRecordUpdateItemList) {
                                if (recordItem.getId().equals(recordItemTp.getId())) {
                                    recordItemTp.mIsNewVersion = recordItem.mIsNewVersion;
                                    recordItemTp.mVersionName = recordItem.mVersionName;
                                    recordItemTp.mIsChangedVersion = recordItem.mIsChangedVersion;
                                }
                            }
                        }
                    }
                }
                if (tempListMvp != null && tempListMvp.size() > 0) {
                    mRecycleView.setVisibility(View.VISIBLE);
                    mNoDateRl.setVisibility(View.GONE);
                    mListData.clear(); // 每次加载的都是完整列表，先清空再添加，避免重复显示
                    mRecycleAdapter.addAll(tempListMvp);
                } else {
                    mRecycleView.setVisibility(View.GONE);
                    mNoDateRl.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

}

/*
 * Hosts four fragments that are added once and afterwards only shown or hidden by tab index.
 * onCreate builds the tabs, creates the shared UpdateScriptCheckUtil, registers for EventBus, asks
 * the server for the app's latest version and starts usage statistics. Both selectTab and the
 * sticky RecordItem handler push UpdateScriptCheckUtil's record list into the local fragment
 * through its static refresh hook, but only once that fragment's view exists. Static fields expose
 * this activity, the badge and the check utility to other classes.
 */
package ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import app.ais.dev.TFloatWinService;

import com.ais.app.R;
import com.google.gson.Gson;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pcservice.Bean.Apk_Version;
import pcservice.login.OnHttpResultListener;
import pcservice.login.SimpleRetrofitLogin;

import ui.bean.RecordItem;
import ui.fragment.DiscoverFragment;
import ui.fragment.LocalFragment;
import ui.fragment.MeFragment;
import ui.fragment.RecordFragment;
import ui.util.AisVersionUtil;
import ui.util.Base64Util;
import ui.util.StringNamesUtil;
import ui.util.UpdateScriptCheckUtil;
import ui.util.UserNumStatisUtils;
import ui.util.eventbus.ShowNewVersion;

/**
 * 主界面：本地脚本、发现、记录、我的四个页签；启动时检查脚本更新、应用新版本并上传使用统计
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Index of the local tab in both mFragments and mTabTvs, so the two arrays must keep the same
     * order.
     */
    private static final int TAB_LOCAL = 0;
    /**
     * Value of Apk_Version.force that opens the update dialog at once.
     */
    private static final String FORCE_UPDATE = "1";

    /**
     * Static handle read by closeApp and by TFloatWinService as its adapters' Activity; set in
     * onCreate.
     */
    public static MainActivity mActivityThis;
    /** 本地页签上的脚本更新提示 */
    public static BadgeView mNewScriptVersionBadgeView;
    /**
     * Static so other code can reach mRecordItemList, which selectTab and the sticky handler pass
     * to the local fragment.
     */
    public static UpdateScriptCheckUtil mUpdateScriptCheckUtil;
    public static TFloatWinService.OnAwakeMainActiviyInterface mOnAwakeMainActiviyInterfacelmpl;

    private Fragment[] mFragments;
    private TextView[] mTabTvs;

    /**
     * 本地页面刷新接口，LocalFragment.RefreshLocalDatelmpl实现
     */
    public interface RefreshLocalFragment {
        void refreshLocalData(ArrayList<RecordItem> recordItemList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTabs, which finds the tab views in it.
        setContentView(R.layout.activity_main);
        mActivityThis = this;
        initTabs();
        // 更新检查要先于注册EventBus，粘性事件注册时就会送达
        mUpdateScriptCheckUtil = new UpdateScriptCheckUtil();
        mUpdateScriptCheckUtil.checkIfExistLattestVersion();
        EventBus.getDefault().register(this);
        mOnAwakeMainActiviyInterfacelmpl = new TFloatWinService.OnAwakeMainActiviyInterface() {
            @Override
            public void awakeTheMainActivity(Message msg) {
                // Only messages whose what equals AWAKEN_ACTION_MSG select the local tab; any
                // other message is ignored.
                if (msg.what == StringNamesUtil.AWAKEN_ACTION_MSG) {
                    selectTab(TAB_LOCAL);
                }
            }
        };
        // 检查应用最新版本
        SimpleRetrofitLogin simpleRetrofitLogin = new SimpleRetrofitLogin();
        // Sends the installed versionCode; the reply is handled by OnNetVersionResult.
        simpleRetrofitLogin.getNetVersionCodeServlet(new OnNetVersionResult(), StringNamesUtil.REGIST_SERVER_URL_FRONT,
                StringNamesUtil.NEW_VERSION_SERVLET, String.valueOf(AisVersionUtil.getVerCode(this)));
        // 使用统计
        UserNumStatisUtils.initLaunchDayOfYear();
        UserNumStatisUtils.sentTheUseNumStaticAfter24();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so EventBus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        UserNumStatisUtils.stopTimer();
        super.onDestroy();
    }

    private void initTabs() {
        // Array order defines the tab indices: 0 local, 1 discover, 2 record, 3 me, matching
        // mTabTvs.
        mFragments = new Fragment[]{new LocalFragment(), new DiscoverFragment(), new RecordFragment(), new MeFragment()};
        mTabTvs = new TextView[]{(TextView) findViewById(R.id.tab_local_tv), (TextView) findViewById(R.id.tab_discover_tv),
                (TextView) findViewById(R.id.tab_record_tv), (TextView) findViewById(R.id.tab_me_tv)};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            transaction.add(R.id.main_container, fragment);
        }
        transaction.commit();
        for (TextView tabTv : mTabTvs) {
            tabTv.setOnClickListener(this);
        }
        mNewScriptVersionBadgeView = new BadgeView(this);
        // The badge is attached to the local tab's label and starts hidden.
        mNewScriptVersionBadgeView.setTargetView(mTabTvs[TAB_LOCAL]);
        mNewScriptVersionBadgeView.setVisibility(View.GONE);
        selectTab(TAB_LOCAL);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabTvs.length; i++) {
            // The tapped view is matched by identity against the four labels; views that are not
            // tab labels select nothing.
            if (mTabTvs[i] == v) {
                selectTab(i);
            }
        }
    }

    /**
     * 切换页签；切到本地页时把脚本更新信息交给本地列表并隐藏提示
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
            // Exactly one label is marked selected, so the tab styling follows the shown fragment.
            mTabTvs[i].setSelected(i == index);
        }
        transaction.commit();
        // commit is asynchronous, so on the first call from initTabs the local view may not exist
        // yet and this block is skipped. The badge is hidden only when the refresh runs.
        if (index == TAB_LOCAL && LocalFragment.mRefreshLocalDatelmpl != null && mFragments[TAB_LOCAL].getView() != null) {
            LocalFragment.mRefreshLocalDatelmpl.refreshLocalData(mUpdateScriptCheckUtil.mRecordItemList);
            mNewScriptVersionBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * 详情页下载了新版本脚本后更新对应记录的版本号，并刷新本地列表
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAltVersionMsgStickyEvent(RecordItem recordItem) {
        for (RecordItem item : mUpdateScriptCheckUtil.mRecordItemList) {
            // Every record with a matching id is updated, not just the first, and each is marked
            // as having a changed version.
            if (item.getId().equals(recordItem.getId())) {
                item.mVersionName = recordItem.mVersionName;
                item.mIsChangedVersion = true;
            }
        }
        if (LocalFragment.mRefreshLocalDatelmpl != null && mFragments[TAB_LOCAL].getView() != null) {
            LocalFragment.mRefreshLocalDatelmpl.refreshLocalData(mUpdateScriptCheckUtil.mRecordItemList);
        }
    }

    /**
     * 结束应用（更新包下载后或关闭强制更新时）
     */
    public static void closeApp() {
        if (mActivityThis != null) {
            mActivityThis.finish();
        }
    }

    /**
     * 服务器最新版本的返回：有新版本时提示“我的”页面，强制更新时直接弹出更新对话框
     */
    private class OnNetVersionResult implements OnHttpResultListener {
        @Override
        public void onHttpResult(Object result) {
            if (result == null) {
                return;
            }
            // The reply is Base64 text decoded as UTF-8 and parsed into Apk_Version; a null reply
            // or a null parse ends handling.
            String decodeStr = Base64Util.base64DecodeString((String) result, "utf-8");
            Apk_Version apkVersion = new Gson().fromJson(decodeStr, Apk_Version.class);
            if (apkVersion == null) {
                return;
            }
            // Any code other than "000" records that no newer version exists.
            AisVersionUtil.mExistLattestVersionOrNot = "000".equals(apkVersion.code);
            if (AisVersionUtil.mExistLattestVersionOrNot) {
                AisVersionUtil.mLattestVersionUrl = apkVersion.url;
                AisVersionUtil.mLattestUpdateContent = apkVersion.content;
                // Posted sticky so a subscriber that registers later still receives the
                // new-version notice.
                EventBus.getDefault().postSticky(new ShowNewVersion(apkVersion.content, true));
                if (FORCE_UPDATE.equals(apkVersion.force)) {
                    AisVersionUtil.certainUpdateOrNot(MainActivity.this, apkVersion.url, apkVersion.content, FORCE_UPDATE);
                }
            }
        }
    }
}

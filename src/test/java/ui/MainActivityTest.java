/*
 * Checks MainActivity's shell under Robolectric: that each bottom tab shows only its own screen,
 * that the records tab is empty with its icon still in development, that the start-up app version
 * check puts a badge on the Me tab, and that a sticky version event for an unknown script leaves a
 * stored record alone. Each test gets a fresh Host and tears it down afterwards.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ais.app.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ui.activity.MainActivity;
import ui.bean.RecordItem;
import ui.db.utils.ScriptDetailDBUtil;
import ui.fragment.MeFragment;

/** The start activity and its shell: tabs, the records tab, the start-up version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.tearDown();
    }

    /** Each tab shows its own screen with its own title, and hides the others. */
    @Test
    public void fourTabsEachShowTheirScreen() {
        MainActivity activity = host.launch();
        int[] tabs = {R.id.tab_local_tv, R.id.tab_discover_tv, R.id.tab_record_tv, R.id.tab_me_tv};
        String[] titles = {"本地脚本", "发现", "记录", "我的"};
        // For each selected tab, every title is searched among the views shown under
        // main_container. Only the selected tab's title may be found, so a screen left visible
        // fails the test.
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = activity.findViewById(tabs[i]);
            assertEquals(titles[i], tab.getText().toString());
            tab.performClick();
            host.idle();
            View root = activity.findViewById(R.id.main_container);
            for (String title : titles) {
                boolean shown = Host.findText(root, title) != null;
                assertEquals(title + " shown on tab " + titles[i], title.equals(titles[i]), shown);
            }
        }
    }

    @Test
    public void recordsTabShowsNoDataAndItsIconIsInDevelopment() {
        MainActivity activity = host.launch();
        activity.findViewById(R.id.tab_record_tv).performClick();
        host.idle();
        assertTrue(Host.findText(activity.findViewById(R.id.main_container), "暂无记录") != null);
        assertFalse(activity.findViewById(R.id.lv_record_list).isShown());
        activity.findViewById(R.id.record_script).performClick();
        assertEquals("该功能正在开发中，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    /** The server's latest version (2) is above the manifest's (1): the Me tab shows its badge. */
    @Test
    public void newerAppVersionShowsTheMeBadge() {
        MainActivity activity = host.launch();
        // The badge view is a static on MeFragment and stays null or detached until the fragment
        // has built it, so both conditions are awaited.
        host.waitUntil("the version badge", () -> MeFragment.mNewAppVersionBadgeView != null
                && MeFragment.mNewAppVersionBadgeView.isAttachedToWindow());
        activity.findViewById(R.id.tab_me_tv).performClick();
        host.idle();
        assertTrue(MeFragment.mNewAppVersionBadgeView.isShown());
        assertEquals("新版本", MeFragment.mNewAppVersionBadgeView.getText().toString());
    }

    /** A new version downloaded for a script that has no local record changes no record. */
    @Test
    public void altVersionEventForAnUnknownIdChangesNothing() {
        // Inserted before launch, so this record is the first item in the update checker's list.
        ScriptDetailDBUtil.insertScript("3", "抖音自动点赞", "2018-05-05", "icon", "http://x/s.zip", "1.0",
                org.robolectric.RuntimeEnvironment.getApplication());
        host.launch();
        RecordItem record = MainActivity.mUpdateScriptCheckUtil.mRecordItemList.get(0);
        RecordItem unknown = new RecordItem("99", null, null, null);
        unknown.mVersionName = "9.9";
        // Posted sticky, so a subscriber registered later still gets it. Id 99 matches no record,
        // so record 3 must keep 1.0 and stay unflagged.
        EventBus.getDefault().postSticky(unknown);
        host.idle();
        assertEquals("1.0", record.mVersionName);
        assertFalse(record.mIsChangedVersion);
    }
}

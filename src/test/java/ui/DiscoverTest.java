/*
 * Drives MainActivity's discover tab, SearchActivity and DetailActivity through a shared Host,
 * checking rows, history tags, view visibility and the server's click logs. Each test starts with
 * openDiscover, which launches the main screen, waits for a first page of ten rows and keeps the
 * activity in mMain for openSearch. The search helper types a keyword, taps a given button and
 * waits for a new result list. rows, tags and stripCells read counts and texts back from the
 * views.
 */
package ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import com.ais.app.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ui.activity.DetailActivity;
import ui.activity.MainActivity;
import ui.activity.SearchActivity;
import ui.data.source.RemoteScript;

/**
 * 发现、搜索、脚本详情：从 MainActivity 的发现页签开始，对着服务器替身操作。
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * Toast the search screen must show when a search button is tapped with an empty keyword.
     */
    private static final String TIP = "请输入搜索关键字";
    /**
     * JUnit builds a new instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();
    /**
     * Set by openDiscover and used later by openSearch and the pull steps, so openDiscover must
     * run first in each test.
     */
    private MainActivity mMain;

    @After
    public void tearDown() {
        // Clears the crash handler that failedRequestsDoNotCrash installs, so it cannot fail later
        // tests run on the same thread.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        host.tearDown();
    }

    /** 轮播图和第一页；滑到底加上较短的第二页后不再翻页；下拉刷新回到第一页，翻页重新可用 */
    @Test
    public void discoverLoadsPagesAndRefreshes() throws Exception {
        ListView list = openDiscover();
        // The banner's first child holds the slide images; two loaded drawables mean both banner
        // pictures arrived.
        ViewGroup banner = (ViewGroup) ((ViewGroup) mMain.findViewById(R.id.banner)).getChildAt(0);
        host.waitUntil("two banner images", () -> banner.getChildCount() == 2
                && ((ImageView) banner.getChildAt(0)).getDrawable() != null
                && ((ImageView) banner.getChildAt(1)).getDrawable() != null);

        scrollToEnd(list);
        // The second page adds two rows to the first ten, making twelve.
        host.waitUntil("the short second page", () -> rows(list) == 12);
        assertEquals("快手极速版刷视频", ((RemoteScript) list.getItemAtPosition(list.getCount() - 1)).getTitle());
        scrollToEnd(list);
        // Gives any unwanted third request time to land before the count is checked to still be
        // twelve.
        host.idleFor(500);
        assertEquals(12, rows(list));

        // SwipeRefreshLayout starts a pull only when its list cannot scroll up, so the list goes
        // back to the top first.
        list.setSelection(0);
        host.idle();
        pull(mMain.findViewById(R.id.swipe_container));
        // Exactly ten rows again shows the refresh replaced the list rather than appending to it.
        host.waitUntil("page 1 again", () -> rows(list) == 10);
        scrollToEnd(list);
        host.waitUntil("page 2 after the refresh", () -> rows(list) == 12);
    }

    /** 空关键字提示；关键字列出匹配的脚本；再次打开时历史成为标签，点标签再搜，结果行打开详情 */
    @Test
    public void searchListsMatchesAndKeepsHistory() {
        openDiscover();
        SearchActivity search = openSearch();
        // With nothing typed, the first search button must only raise the hint toast.
        search.findViewById(R.id.tv_search_button).performClick();
        assertEquals(TIP, ShadowToast.getTextOfLatestToast());
        ListView results = search(search, R.id.et_search_input, R.id.tv_search_button, "微信", 2);
        assertEquals("微信自动回复", ((RemoteScript) results.getItemAtPosition(0)).getTitle());
        assertEquals("微信加好友助手", ((RemoteScript) results.getItemAtPosition(1)).getTitle());
        search.finish();

        SearchActivity again = openSearch();
        // Reopening shows the earlier keyword as the only history tag.
        assertEquals(List.of("微信"), tags(again));
        ListView tagResults = again.findViewById(R.id.lv_search_list);
        tagView(again, "微信").performClick();
        host.waitUntil("the tag's results", () -> tagResults.getCount() == 2);

        tagResults.performItemClick(null, 1, tagResults.getItemIdAtPosition(1));
        DetailActivity detail = host.nextActivity(DetailActivity.class);
        assertEquals("微信加好友助手", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        // Opening the detail is reported to the server with the result-list mark and the script id
        // 2, read back through AppServer.getLogs.
        host.waitUntil("the row's click log", () -> hasLog("搜索结果列表", "2"));
    }

    /** 发现页的一行打开详情：标题、介绍、服务器的图片条、无视频的视图、未下载时按钮为"下载" */
    @Test
    public void detailShowsTheScript() {
        ListView list = openDiscover();
        // Skips the headers and picks the second data row.
        int position = list.getHeaderViewsCount() + 1;
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        DetailActivity detail = host.nextActivity(DetailActivity.class);
        assertEquals("微信加好友助手", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("微信加好友助手", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        // The fields below are filled from the detail response, so the reload placeholder must be
        // gone first.
        waitForDetail(detail);
        assertEquals("按通讯录批量发送好友申请，自动填写验证信息，每次间隔随机时间。",
                ((TextView) detail.findViewById(R.id.tv_detail_intro)).getText().toString());
        // Two cells in the image strip mean both server images were shown.
        assertEquals(2, stripCells(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.no_image_data_rl).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.id_video_horizontalScrollView).getVisibility());
        // This script has no video, so the video strip is hidden and its empty-state view shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_radio_data_rl).getVisibility());
        assertEquals("下载", ((TextView) detail.findViewById(R.id.btn_download)).getText().toString());
    }

    /** 第一次搜索后换成第二个搜索栏：空关键字提示，新关键字替换结果（无匹配时为空），也记入历史 */
    @Test
    public void secondSearchBarSearchesAgain() {
        openDiscover();
        SearchActivity search = openSearch();
        search(search, R.id.et_search_input, R.id.tv_search_button, "微信", 2);
        // After a first search the initial input and the history area hide, and a second search
        // bar takes their place.
        assertEquals(View.GONE, search.findViewById(R.id.et_search_input).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tag_flow_sv).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.after_search_show_layout).getVisibility());

        // Resetting makes sure the asserted toast comes from the next click.
        ShadowToast.reset();
        search.findViewById(R.id.tv_after_search_button).performClick();
        assertEquals(TIP, ShadowToast.getTextOfLatestToast());
        ListView results = search(search, R.id.et_after_search_input, R.id.tv_after_search_button, "抖音", 1);
        assertEquals("抖音自动点赞", ((RemoteScript) results.getItemAtPosition(0)).getTitle());
        // A keyword with no match must still replace the previous results, leaving zero rows.
        search(search, R.id.et_after_search_input, R.id.tv_after_search_button, "火星探测器", 0);
        search(search, R.id.et_after_search_input, R.id.tv_after_search_button, "自动", 4);
        search.finish();
        // History keeps every keyword in search order, including the one with no matches.
        assertEquals(List.of("微信", "抖音", "火星探测器", "自动"), tags(openSearch()));
    }

    /** 关闭图标删掉标签并改写历史；之后再搜的词不留下空标签；删光后标签区隐藏 */
    @Test
    public void removingATagRewritesTheHistory() {
        openDiscover();
        SearchActivity search = openSearch();
        search(search, R.id.et_search_input, R.id.tv_search_button, "微信", 2);
        search(search, R.id.et_after_search_input, R.id.tv_after_search_button, "抖音", 1);
        search(search, R.id.et_after_search_input, R.id.tv_after_search_button, "淘宝", 1);
        search.finish();

        // The close icon sits in the tag text's parent item, not in the text view itself.
        search = openSearch();
        ((View) tagView(search, "抖音").getParent()).findViewById(R.id.flow_item_close_icon).performClick();
        assertEquals(List.of("微信", "淘宝"), tags(search));
        search.finish();

        // Reopening confirms the removal was saved, not only hidden on screen.
        search = openSearch();
        assertEquals(List.of("微信", "淘宝"), tags(search));
        search(search, R.id.et_search_input, R.id.tv_search_button, "京东", 1);
        search.finish();

        search = openSearch();
        // A search after a removal adds only its own keyword, with no blank entry where the
        // removed tag was.
        assertEquals(List.of("微信", "淘宝", "京东"), tags(search));
        for (String tag : List.of("微信", "淘宝", "京东")) {
            ((View) tagView(search, tag).getParent()).findViewById(R.id.flow_item_close_icon).performClick();
        }
        search.finish();
        // Once every tag is removed, the whole history area is hidden on the next open.
        assertEquals(View.GONE, openSearch().findViewById(R.id.tag_flow_sv).getVisibility());
    }

    /** 没有详情图片的脚本（12）：图片条换成三张默认图片，不显示无图片的视图 */
    @Test
    public void detailWithoutImagesFallsBack() {
        openDiscover();
        SearchActivity search = openSearch();
        ListView results = search(search, R.id.et_search_input, R.id.tv_search_button, "快手", 1);
        results.performItemClick(null, 0, results.getItemIdAtPosition(0));
        DetailActivity detail = host.nextActivity(DetailActivity.class);
        waitForDetail(detail);
        assertEquals("快手极速版刷视频", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        // The three cells here are default images, since this script has none of its own.
        assertEquals(3, stripCells(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.id_horizontalScrollView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.no_image_data_rl).getVisibility());
    }

    /**
     * 断网时打开发现页、翻页、打开详情都不崩（主线程未处理的异常即崩溃），失败的一页结束翻页；
     * 联网后下拉刷新，翻页又能用
     */
    @Test
    public void failedRequestsDoNotCrash() throws Exception {
        // Turns any uncaught exception on this thread into a test failure, so a crash in a
        // callback shows up as an error.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            throw new AssertionError("the app crashed", e);
        });
        AppServer.stop();
        // With the server stopped, the first page request fails; the test waits only for the
        // refresh spinner to end.
        SwipeRefreshLayout offline = host.launch().findViewById(R.id.swipe_container);
        host.waitUntil("the failed first page to end the refresh", () -> !offline.isRefreshing());

        AppServer.start(Host.SERVER_PORT);
        ListView list = openDiscover();
        // Stopping after the first page leaves page 1 on screen while the next page request fails.
        AppServer.stop();
        scrollToEnd(list);
        // Gives the failed page request time to complete, which must not crash.
        host.idleFor(500);
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        DetailActivity detail = host.nextActivity(DetailActivity.class);
        // The detail screen must show its failure message instead of crashing.
        host.waitUntil("the detail's failure", () -> Host.findText(detail.getWindow().getDecorView(), "详情数据加载失败，请返回重试") != null);
        detail.finish();

        AppServer.start(Host.SERVER_PORT);
        list.setSelection(0);
        host.idle();
        SwipeRefreshLayout swipe = mMain.findViewById(R.id.swipe_container);
        pull(swipe);
        host.waitUntil("the refresh", () -> !swipe.isRefreshing());
        scrollToEnd(list);
        // Paging works again after the refresh, so the failed page did not leave load-more
        // blocked.
        host.waitUntil("page 2 after the refresh", () -> rows(list) == 12);
    }

    /**
     * Each call launches a new MainActivity and replaces mMain.
     */
    private ListView openDiscover() {
        mMain = host.launch();
        mMain.findViewById(R.id.tab_discover_tv).performClick();
        ListView list = mMain.findViewById(R.id.lv_game_list);
        // Ten data rows is the first page size the server sends here.
        host.waitUntil("page 1", () -> rows(list) == 10);
        return list;
    }

    private SearchActivity openSearch() {
        mMain.findViewById(R.id.et_search_key).performClick();
        return host.nextActivity(SearchActivity.class);
    }

    /** 在输入框里输入关键字，点搜索按钮，等 count 条结果 */
    private ListView search(SearchActivity search, int input, int button, String keyWord, int count) {
        ListView results = search.findViewById(R.id.lv_search_list);
        // Items shown before the search are recorded so the wait below is not met by the old list
        // when it already has count rows.
        List<Object> before = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++) {
            before.add(results.getItemAtPosition(i));
        }
        ((EditText) search.findViewById(input)).setText(keyWord);
        search.findViewById(button).performClick();
        // Both the count and a new first item must hold; an old item at position 0 means the new
        // results have not arrived yet.
        host.waitUntil("results for " + keyWord, () -> results.getCount() == count
                && !before.contains(results.getItemAtPosition(0)));
        return results;
    }

    private static int rows(ListView list) {
        // Header views are excluded; before an adapter is set the count is 0.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount();
    }

    private void scrollToEnd(ListView list) {
        // Selecting the last position scrolls to the bottom, and idling lets the layout's scroll
        // listener see it and ask for the next page.
        list.setSelection(list.getCount() - 1);
        host.idle();
    }

    /**
     * 手指从列表顶部往下拉再松开。松手后 SwipeRefreshLayout 等它的圆圈的动画结束（View.onAnimationEnd）
     * 才回调 onRefresh；Robolectric 走完动画却不调用 onAnimationEnd，这里替 Android 调用。
     */
    private void pull(ViewGroup layout) throws Exception {
        // All events share one timestamp; the moves go from y 60 to 610 in steps of 50, twelve
        // events in all.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 610, 0));
        // onAnimationEnd is protected on View, hence reflection and setAccessible.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof ListView)) {
                onAnimationEnd.invoke(layout.getChildAt(i));
            }
        }
    }

    /** 屏幕上的历史标签（已删掉的不算） */
    private static List<String> tags(SearchActivity search) {
        ViewGroup flow = search.findViewById(R.id.search_page_flowlayout);
        List<String> tags = new ArrayList<>();
        // Each flow child is one tag item, and its text sits in flow_item_tv.
        for (int i = 0; i < flow.getChildCount(); i++) {
            tags.add(((TextView) flow.getChildAt(i).findViewById(R.id.flow_item_tv)).getText().toString());
        }
        return tags;
    }

    private static View tagView(SearchActivity search, String tag) {
        return Host.findText(search.findViewById(R.id.search_page_flowlayout), tag);
    }

    private void waitForDetail(DetailActivity detail) {
        host.waitUntil("the detail data", () -> detail.findViewById(R.id.wait_reload_layout).getVisibility() == View.GONE);
    }

    private static int stripCells(DetailActivity detail) {
        // Counts the children of the strip's first child, the row that holds the image cells.
        return ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildCount();
    }

    private static boolean hasLog(String mark, String scriptId) {
        // Both mark and scriptId must match; calling equals on the expected strings makes a
        // missing key give false.
        for (Map<String, String> log : AppServer.getLogs()) {
            if (mark.equals(log.get("mark")) && scriptId.equals(log.get("scriptId"))) {
                return true;
            }
        }
        return false;
    }
}

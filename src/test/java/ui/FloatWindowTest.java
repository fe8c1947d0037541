/*
 * Checks the float window service, its log list, the message-box service and two helper rules,
 * starting from the same user path each time. openDownloadedScript opens the first discover
 * script, downloads it and confirms the success window. After that the float window is found among
 * Host's windows by its title view. runScript presses run and waits on TFloatWinService's static
 * run flag. Script folders live under external storage, and tests read or seed the files there to
 * compare them with what the window shows.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ais.dev.MsgBoxParams;
import app.ais.dev.TFloatWinService;

import com.ais.app.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.activity.DetailActivity;
import ui.activity.MainActivity;
import ui.bean.RecordItem;
import ui.service.ToastService;
import ui.util.FileUtils;
import ui.util.SpUtils;
import ui.view.SwitchButton;

/** 悬浮窗、悬浮窗中的脚本日志、消息框，以及它们所依赖的规则。 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    /**
     * Recreated in setUp so every test starts with its own Host.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    /** 下载成功窗口的“打开”启动显示脚本名的悬浮窗并保存开关；关闭按钮停止服务并存下关闭。 */
    @Test
    public void openingScriptShowsFloatWindowAndCloseStopsIt() {
        String name = openDownloadedScript();
        assertEquals(name, ((TextView) floatWindow().findViewById(R.id.float_win_title_tv)).getText().toString());
        assertTrue(SpUtils.getBoolean(RuntimeEnvironment.getApplication(), "float_win_toggle", false));

        floatWindow().findViewById(R.id.float_win_close_iv).performClick();
        host.idle();
        assertNull(host.service(TFloatWinService.class));
        assertNull(floatWindow());
        assertFalse(TFloatWinService.mTFloatWinServiceOpened);

        host.tearDown(); // 下次启动不再打开悬浮窗，我的页开关为关
        MainActivity again = host.launch();
        assertNull(host.service(TFloatWinService.class));
        assertFalse(((SwitchButton) again.findViewById(R.id.sb_float_wnd_toggle)).isChecked());
    }

    /** 运行写下日志并列出；点日志显示其内容。 */
    @Test
    public void runListsItsLogAndTapShowsText() throws IOException {
        String name = openDownloadedScript();
        runScript();
        ListView logs = floatWindow().findViewById(R.id.float_win_log_lv);
        assertEquals(1, logs.getAdapter().getCount());
        RecordItem row = (RecordItem) logs.getAdapter().getItem(0);
        // Titles are four digits, then five two-digit fields joined by underscores, then .log; the
        // title doubles as the failure message.
        assertTrue(row.getTitle(), row.getTitle().matches("\\d{4}(_\\d\\d){5}\\.log"));
        // The log file is named by the row title inside the script's own folder.
        File log = new File(scriptDir(name), row.getTitle());
        assertTrue(log.exists());

        logs.performItemClick(null, 0, 0);
        TextView content = floatWindow().findViewById(R.id.float_win_log_content_tv);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(FileUtils.readLog(log.getPath()), content.getText().toString());
        // Line counts must agree too, so no line was dropped or merged on screen.
        assertEquals(Files.readAllLines(log.toPath()).size(), content.getText().toString().split("\n").length);
    }

    /** 我的页面的开关打开只列出含日志的脚本目录，箭头显示该目录的日志；再点关闭；开关在启动时恢复。 */
    @Test
    public void meSwitchListsLogFoldersAndArrowShowsLogs() throws IOException {
        // Folder 甲 holds a log and folder 乙 only a zip, so only 甲 should be listed.
        writeFile(new File(scriptDir("甲"), "2018_05_01_12_00_00.log"), "甲的日志");
        writeFile(new File(scriptDir("乙"), "script.zip"), "");
        MainActivity activity = host.launch();
        activity.findViewById(R.id.tab_me_tv).performClick();
        host.idle();
        View switchBtn = activity.findViewById(R.id.sb_float_wnd_toggle);
        switchBtn.performClick();
        host.idle();
        ListView list = floatWindow().findViewById(R.id.float_win_log_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("甲", ((RecordItem) list.getAdapter().getItem(0)).getTitle());

        ListAdapter folders = list.getAdapter();
        // The arrow is tapped on a row view built from the adapter, after which the same list
        // holds that folder's logs.
        folders.getView(0, null, list).findViewById(R.id.to_the_script_log_iv).performClick();
        assertEquals(1, list.getAdapter().getCount());
        RecordItem log = (RecordItem) list.getAdapter().getItem(0);
        assertEquals("2018_05_01_12_00_00.log", log.getTitle());
        // For a log row, getDate carries the folder name.
        assertEquals("甲", log.getDate());

        switchBtn.performClick();
        host.idle();
        assertNull(host.service(TFloatWinService.class));
        // The read defaults to true, so a false result proves false was stored.
        assertFalse(SpUtils.getBoolean(activity, "float_win_toggle", true));

        switchBtn.performClick();
        host.idle();
        // Calls this class's tearDown directly, ending the Host; the window must be gone until the
        // saved toggle reopens it at launch.
        tearDown();
        assertNull(floatWindow());
        host.launch();
        assertNotNull("the saved toggle restarts the window", floatWindow());
    }

    /** 运行时引擎的消息框显示脚本的消息，到时间后服务自己停止；1秒后停下再运行，消息框按第二次的2秒显示。 */
    @Test
    public void runShowsMessageBoxThatStopsItself() {
        final String name = openDownloadedScript();
        floatWindow().findViewById(R.id.float_win_run_btn).performClick();
        host.waitUntil("the message box", () -> messageBox(name + " 开始运行") != null);
        assertNotNull(host.service(ToastService.class));
        // Keeps the first run's box up for one second before the stop and restart.
        host.idleFor(1000);
        floatWindow().findViewById(R.id.float_win_run_btn).performClick(); // 停止
        // Time of the second start; the box must outlast 2500 ms from here, so a stop left over
        // from the first run cannot close it.
        long again = System.currentTimeMillis();
        floatWindow().findViewById(R.id.float_win_run_btn).performClick();
        host.waitUntil("the message box to go", () -> messageBox(name + " 开始运行") == null);
        assertTrue("the first box's stop task ended the second box early", System.currentTimeMillis() - again >= 2500);
        assertNull(host.service(ToastService.class));
    }

    /** 悬浮窗运行时长按日志，确认窗口的“确定”删除日志文件和它的行。 */
    @Test
    public void deleteLogWindowDeletesFileAndRow() {
        String name = openDownloadedScript();
        runScript();
        ListView logs = floatWindow().findViewById(R.id.float_win_log_lv);
        File log = new File(scriptDir(name), ((RecordItem) logs.getAdapter().getItem(0)).getTitle());

        // Calls the long-click listener directly with a null view at position 0.
        logs.getOnItemLongClickListener().onItemLongClick(logs, null, 0, 0);
        // The confirmation window is recognized by its certain_delete_log_tv view.
        View confirm = Host.window(R.id.certain_delete_log_tv);
        assertNotNull(confirm);
        confirm.findViewById(R.id.btn_certain).performClick();
        assertFalse(log.exists());
        // The confirm window must close as well.
        assertEquals(0, logs.getAdapter().getCount());
        assertNull(Host.window(R.id.certain_delete_log_tv));
    }

    /** 消息框把透明度限制在0~255，字号在10~40，位置在屏幕内离边20的范围。 */
    @Test
    public void messageBoxClampsAlphaFontSizeAndPosition() {
        Context context = RuntimeEnvironment.getApplication();
        // Real display size is read so the expected edge positions match this display.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        // These out-of-range values expect alpha 255, the 40 sp font limit, x at width minus 20
        // and y at 20.
        ToastService.startToastServier(context, new MsgBoxParams("太大", 60000, 99999, -3, 300, 100));
        host.idle();
        assertMessageBox("太大", 255, 40, dm.widthPixels - 20, 20, dm);

        // The opposite extremes expect alpha 0, 10 sp, x at 20 and y at height minus 20.
        ToastService.startToastServier(context, new MsgBoxParams("太小", 60000, 5, 99999, -5, 1));
        host.idle();
        assertMessageBox("太小", 0, 10, 20, dm.heightPixels - 20, dm);
    }

    /** logsNameSort按名字里的时间从早到晚排：年、月、日、时、分、秒逐级比较，不是按字面的各段。 */
    @Test
    public void logsNameSortOrdersByTime() {
        // Includes a duplicate and pairs that differ only in late fields, such as minute 30 with
        // second 00 against minute 29 with second 59.
        String[] names = {
                "2018_01_01_00_00_00.log", "2017_12_31_23_59_59.log", "2017_02_10_09_00_00.log",
                "2017_10_02_08_30_00.log", "2017_02_10_09_00_00.log", "2017_10_02_08_29_59.log",
                "2016_11_30_00_00_01.log"};
        FileUtils.logsNameSort(names);
        // The duplicates stay side by side in the sorted result.
        assertArrayEquals(new String[]{
                "2016_11_30_00_00_01.log", "2017_02_10_09_00_00.log", "2017_02_10_09_00_00.log",
                "2017_10_02_08_29_59.log", "2017_10_02_08_30_00.log", "2017_12_31_23_59_59.log",
                "2018_01_01_00_00_00.log"}, names);
    }

    private void assertMessageBox(String text, int alpha, float fontSp, int x, int y, DisplayMetrics dm) {
        View box = messageBox(text);
        assertNotNull(text, box);
        // Font size is compared in pixels, converting the expected sp with the same display
        // metrics, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSp, dm),
                ((TextView) box.findViewById(R.id.tv_content)).getTextSize(), 0.01f);
        assertEquals(alpha, box.getBackground().getAlpha());
        // The box is its own window, so its position comes from WindowManager.LayoutParams x and
        // y.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) box.getLayoutParams();
        assertEquals(x, params.x);
        assertEquals(y, params.y);
    }

    /** 像用户一样：发现页的第一个脚本 → 详情 → 下载 → 下载成功窗口的“打开”。返回脚本名。 */
    private String openDownloadedScript() {
        DetailActivity detail = host.openDetail(host.launch(), 0);
        detail.findViewById(R.id.btn_download).performClick();
        // The download-success window is recognized by its btn_change_to_local view, and its
        // certain button is the open action.
        host.waitUntil("download succeeded", () -> Host.window(R.id.btn_change_to_local) != null);
        Host.window(R.id.btn_change_to_local).findViewById(R.id.btn_certain).performClick();
        host.idle();
        assertNotNull(floatWindow());
        // The script name is the detail title, which also names its download folder.
        return ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString();
    }

    private void runScript() {
        floatWindow().findViewById(R.id.float_win_run_btn).performClick();
        // The static flag is set right after the click and cleared when the run ends, which is
        // what the wait relies on.
        assertTrue(TFloatWinService.mIsRunClicked);
        host.waitUntil("the run to end", () -> !TFloatWinService.mIsRunClicked);
    }

    private static File scriptDir(String name) {
        return new File(Environment.getExternalStorageDirectory(), "AisDownloaded/" + name);
    }

    private static void writeFile(File file, String text) throws IOException {
        // Creates the script folder first, because FileWriter does not create parent directories.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static View floatWindow() {
        // A window counts as the float window when it contains the title view.
        return Host.window(R.id.float_win_title_tv);
    }

    private static View messageBox(String text) {
        // Returns the first window that contains the text, or null if none does.
        for (View window : Host.windows()) {
            if (Host.findText(window, text) != null) {
                return window;
            }
        }
        return null;
    }
}

/*
 * Drives the app under Robolectric through script download, the local tab, deleting, opening and
 * updating scripts, and checks the screen, the script database and the files on external storage
 * against each other. Each test gets a fresh Host, whose constructor starts and resets AppServer
 * and deletes every stored script record. Tests move by clicking views and then calling host.idle
 * or host.waitUntil, because posted main-looper work, server replies and started services only
 * take effect there. The private helpers at the end wrap the common steps: downloading one script,
 * opening the local tab, waiting for a float window, and reading a title, a zip path or a stored
 * version.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ais.dev.TFloatWinService;
import appserver.AppServer;

import com.ais.app.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ui.activity.DetailActivity;
import ui.activity.MainActivity;
import ui.bean.RecordItem;
import ui.db.utils.ScriptDetailDBUtil;
import ui.util.SpUtils;

/** Download, local scripts, opening a script, and the local half of script updates. */
@RunWith(RobolectricTestRunner.class)
public class LocalScriptsTest {
    /**
     * JUnit creates a new test instance for each test method, so this runs before every test and
     * gives each one a reset server and an empty script table.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        // Runs even after a failed test, so a float window, service or activity left open does not
        // carry into the next test in the same process.
        host.tearDown();
    }

    @Test
    public void downloadStreamsTheZipWithProgressAndChangesToLocal() throws Exception {
        MainActivity main = host.launch();
        DetailActivity detail = host.openDetail(main, 0);
        String name = title(detail);
        detail.findViewById(R.id.btn_download).performClick();
        // The download counts as finished once the window with the change-to-local button appears.
        // Waiting for it also lets the server reply and the progress updates run.
        View window = waitWindow(R.id.btn_change_to_local);

        // The bytes the server sends for script id 1 must equal the saved zip byte for byte, so
        // the stream is written whole and unchanged.
        byte[] served = Files.readAllBytes(new File("stubs/appserver/data/scripts/1/script.zip").toPath());
        assertArrayEquals(served, Files.readAllBytes(zip(name).toPath()));
        ProgressBar progress = detail.findViewById(R.id.progress);
        // Max and progress both equal the byte count, so the bar counts bytes and ends full. For
        // example, a 2048-byte zip gives max 2048, progress 2048 and a hint ending in 2048/2048.
        assertEquals(served.length, progress.getMax());
        assertEquals(served.length, progress.getProgress());
        assertEquals("下载进度: " + served.length + "/" + served.length,
                ((TextView) detail.findViewById(R.id.progress_hint_tv)).getText().toString());
        // The record for id 1 is written with version 1.0 only after the download, and the same
        // button then reads 打开.
        assertEquals("1.0", version("1"));
        assertEquals("打开", ((TextView) detail.findViewById(R.id.btn_download)).getText().toString());
        assertNotNull(Host.findText(window, "下载成功"));

        window.findViewById(R.id.btn_change_to_local).performClick();
        // finish() only marks the detail, and host.idle destroys it. Changing to local also closes
        // the float window and selects the local tab.
        host.idle();
        assertTrue(detail.isFinishing());
        assertNull(Host.window(R.id.btn_change_to_local));
        assertTrue(main.findViewById(R.id.tab_local_tv).isSelected());
        RecyclerView list = main.findViewById(R.id.rv_local_list);
        // The local list fills asynchronously, so the row count is awaited instead of asserted at
        // once.
        host.waitUntil("the local row", () -> list.getChildCount() == 1);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void failedDownloadOffersRedownloadWhichRetries() throws Exception {
        MainActivity main = host.launch();
        // Made unavailable after launch, so the discover list and the detail still load and only
        // the package download fails.
        AppServer.setPackageAvailable("1", false);
        DetailActivity detail = host.openDetail(main, 0);
        detail.findViewById(R.id.btn_download).performClick();
        // On failure the window offers a retry on its confirm button, and it has no
        // change-to-local button.
        View failed = waitWindow(R.id.btn_certain);
        assertEquals("重新下载", ((TextView) failed.findViewById(R.id.btn_certain)).getText().toString());
        assertEquals("脚本下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download writes no record.
        assertNull(version("1"));

        // Made available again before the retry, so the same confirm button now completes the
        // download.
        AppServer.setPackageAvailable("1", true);
        failed.findViewById(R.id.btn_certain).performClick();
        View window = waitWindow(R.id.btn_change_to_local);
        assertNotNull(Host.findText(window, "下载成功"));
        assertEquals(new File("stubs/appserver/data/scripts/1/script.zip").length(), zip(title(detail)).length());
        assertEquals("1.0", version("1"));
    }

    @Test
    public void localTabShowsNoDataThenEachDownloadedScriptOnce() {
        MainActivity main = host.launch();
        RecyclerView list = main.findViewById(R.id.rv_local_list);
        // With nothing downloaded, the no-data view is shown and the list is hidden.
        host.waitUntil("the no-data view", () -> main.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        String name = download(main, 1);
        main.findViewById(R.id.tab_local_tv).performClick();
        host.waitUntil("the local row", () -> list.getChildCount() == 1);
        // A refresh must not add the same script twice. idleFor gives a duplicate row time to
        // appear before the adapter count is checked.
        main.findViewById(R.id.page_refresh_tv).performClick();
        host.idleFor(300);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.no_data_rl).getVisibility());
    }

    @Test
    public void deleteAsksFirstThenRemovesRowDatabaseEntryAndFolder() {
        MainActivity main = host.launch();
        String name = download(main, 0);
        RecyclerView list = localList(main, 1);

        // Closing the confirm dialog with its close button cancels the delete, so the row, the
        // record and the zip all stay.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_close).performClick();
        host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(version("1"));
        assertTrue(zip(name).exists());

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Confirming removes the row, the record and the script's whole folder, not only the zip.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_certain).performClick();
        host.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(version("1"));
        assertFalse(zip(name).getParentFile().exists());
    }

    @Test
    public void rowWhoseFileIsGoneSaysNoDataAndRowWhoseFolderIsGoneIsDropped() {
        MainActivity main = host.launch();
        String name = download(main, 0);
        RecyclerView list = localList(main, 1);

        // With only the zip gone the row stays. Tapping it then shows a toast and starts no float
        // service.
        assertTrue(zip(name).delete());
        list.getChildAt(0).performClick();
        host.idle();
        assertEquals("脚本文件不存在，请重新下载", ShadowToast.getTextOfLatestToast());
        assertNull(host.service(TFloatWinService.class));

        // The folder is empty once the zip is gone, so delete succeeds. A refresh then drops both
        // the row and its database record, which leaves the no-data view.
        assertTrue(zip(name).getParentFile().delete());
        main.findViewById(R.id.page_refresh_tv).performClick();
        host.waitUntil("the no-data view", () -> main.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertNull(version("1"));
    }

    @Test
    public void tappingALocalRowExtractsAndStartsTheFloatWindow() {
        MainActivity main = host.launch();
        String name = download(main, 0);
        RecyclerView list = localList(main, 1);

        // Tapping a row unpacks the zip next to it, which produces intermediate.tis. It also
        // starts TFloatWinService, whose window shows the script title, and switches the
        // float-window preference on.
        list.getChildAt(0).performClick();
        host.idle();
        assertEquals("脚本解压成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(zip(name).getParentFile(), "intermediate.tis").isFile());
        assertNotNull(host.service(TFloatWinService.class));
        View floatWindow = Host.window(R.id.float_win_run_btn);
        assertEquals(name, ((TextView) floatWindow.findViewById(R.id.float_win_title_tv)).getText().toString());
        assertTrue(SpUtils.getBoolean(RuntimeEnvironment.getApplication(), "float_win_toggle", false));
    }

    @Test
    public void anotherRowWhileAScriptRunsIsRefused() {
        MainActivity main = host.launch();
        download(main, 0);
        download(main, 1);
        // Two downloads give two rows. The first title is kept to check later that the float
        // window still belongs to that script.
        RecyclerView list = localList(main, 2);
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();

        list.getChildAt(0).performClick();
        host.idle();
        View floatWindow = Host.window(R.id.float_win_run_btn);
        // Pressing run in the float window sets TFloatWinService.mIsRunClicked. With it set,
        // tapping the second row only shows a toast, and the window keeps the first title.
        floatWindow.findViewById(R.id.float_win_run_btn).performClick();
        assertTrue(TFloatWinService.mIsRunClicked);
        list.getChildAt(1).performClick();
        host.idle();
        assertEquals("脚本正在运行，请先停止", ShadowToast.getTextOfLatestToast());
        assertEquals(first, ((TextView) Host.window(R.id.float_win_run_btn).findViewById(R.id.float_win_title_tv)).getText().toString());
    }

    @Test
    public void raisedServerVersionIsFlaggedAndItsDownloadUpdatesTheRecord() {
        MainActivity main = host.launch();
        DetailActivity detail = host.openDetail(main, 0);
        String name = title(detail);
        detail.findViewById(R.id.btn_download).performClick();
        // Confirming the success window opens the downloaded script right away, which the unpack
        // toast shows.
        waitWindow(R.id.btn_change_to_local).findViewById(R.id.btn_certain).performClick(); // 打开
        host.idle();
        assertEquals("脚本解压成功", ShadowToast.getTextOfLatestToast());

        // Raised after the download, so the stored 1.0 is now older than the server's version.
        AppServer.raiseScriptVersion("1", "1.1");
        // launch destroys the earlier MainActivity and builds a new one, so the start-up version
        // check runs again against 1.1.
        MainActivity again = host.launch();
        host.waitUntil("the badge", () -> MainActivity.mNewScriptVersionBadgeView.getVisibility() == View.VISIBLE);
        again.findViewById(R.id.tab_local_tv).performClick();
        RecyclerView list = localList(again, 1);
        host.waitUntil("the update icon", () -> list.getChildAt(0).findViewById(R.id.iv_update).getVisibility() == View.VISIBLE);
        // The badge is a static view on MainActivity. Once the local tab shows the row's update
        // icon, the badge is hidden.
        assertEquals(View.GONE, MainActivity.mNewScriptVersionBadgeView.getVisibility());

        list.getChildAt(0).findViewById(R.id.iv_update).performClick();
        // The update icon starts a DetailActivity whose button reads 新版本 once its data has loaded.
        DetailActivity update = host.nextActivity(DetailActivity.class);
        TextView button = update.findViewById(R.id.btn_download);
        host.waitUntil("the detail", () -> "新版本".contentEquals(button.getText()));
        button.performClick();
        View window = waitWindow(R.id.btn_change_to_local);
        // The new download updates the database record and the in-memory RecordItem held by the
        // update checker, and flags it as changed. The row's update icon then disappears.
        assertEquals("1.1", version("1"));
        RecordItem record = MainActivity.mUpdateScriptCheckUtil.mRecordItemList.get(0);
        assertEquals("1.1", record.mVersionName);
        assertTrue(record.mIsChangedVersion);
        host.waitUntil("the row without update icon", () -> list.getChildAt(0).findViewById(R.id.iv_update).getVisibility() != View.VISIBLE);

        window.findViewById(R.id.btn_certain).performClick(); // the new package is what opens
        host.idle();
        assertEquals("脚本解压成功", ShadowToast.getTextOfLatestToast());
        // The float window carries the title read from the first detail, so the update replaced
        // the package of the same script.
        assertEquals(name, ((TextView) Host.window(R.id.float_win_run_btn).findViewById(R.id.float_win_title_tv)).getText().toString());
    }

    /** Downloads the index-th script, closes the "download succeeded" window and leaves the detail. */
    private String download(MainActivity main, int index) {
        // Closing with iv_close leaves MainActivity on its current tab. The detail is destroyed
        // directly so the activity list holds only MainActivity before the next openDetail.
        DetailActivity detail = host.openDetail(main, index);
        detail.findViewById(R.id.btn_download).performClick();
        waitWindow(R.id.btn_change_to_local).findViewById(R.id.iv_close).performClick();
        assertNull(Host.window(R.id.btn_change_to_local));
        host.destroy(detail);
        return title(detail);
    }

    private RecyclerView localList(MainActivity main, int rows) {
        main.findViewById(R.id.tab_local_tv).performClick();
        RecyclerView list = main.findViewById(R.id.rv_local_list);
        // Waits for an exact child count, so a list with more or fewer rows fails by timeout.
        host.waitUntil("the local rows", () -> list.getChildCount() == rows);
        return list;
    }

    private View waitWindow(int id) {
        // Looked up again after the wait, because Host.window searches afresh on each call and
        // returns the newest window holding the id.
        host.waitUntil("the window with " + id, () -> Host.window(id) != null);
        return Host.window(id);
    }

    private static String title(DetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString();
    }

    private static File zip(String name) {
        // Downloads go to AisDownloaded/<title>/<title>.zip on external storage, so the folder is
        // named after the title. A title T gives AisDownloaded/T/T.zip.
        return new File(Environment.getExternalStorageDirectory(), "AisDownloaded/" + name + "/" + name + ".zip");
    }

    private static String version(String id) {
        // Gives version_name of the record with this id, or null when there is none.
        // Try-with-resources closes the cursor on both paths.
        try (Cursor cursor = ScriptDetailDBUtil.queryScriptById(RuntimeEnvironment.getApplication(), id)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("version_name")) : null;
        }
    }
}

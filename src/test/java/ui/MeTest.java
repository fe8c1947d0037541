/*
 * Exercises the Me tab against AppServer under Robolectric: registering with a verification code
 * and completing the profile, logging in and out, changing the password, picking an avatar from
 * the gallery, sending feedback, the agreement pages, app updates and the float-window switch.
 * Tests click views, type into dialogs taken from ShadowDialog, then wait with host.waitUntil for
 * the toast, tip or view that shows the server reply, and read back what AppServer stored. The
 * helpers at the end open the Me tab, fill dialogs, read texts, toasts and strings, and simulate a
 * long press.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ais.dev.TFloatWinService;
import appserver.AppServer;

import com.ais.app.R;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.activity.MainActivity;
import ui.activity.PersonalCenterActivity;
import ui.activity.SuggestionsFeedBack;
import ui.activity.UserContractActivity;
import ui.util.AisVersionUtil;
import ui.util.eventbus.ShowNewVersion;
import ui.view.SwitchButton;

/** The Me tab: login, register, personal center, avatar, feedback, agreements, app update, float switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MeTest {
    /**
     * Eleven digits, which the feedback check accepts where seven are refused. The personal center
     * shows it masked as 138****5678.
     */
    private static final String PHONE = "13812345678";
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.tearDown();
    }

    @Test
    public void registerCompletesProfileAndOpensPersonalCenter() {
        MainActivity main = openMe();
        main.findViewById(R.id.tv_register).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        type(register, R.id.et_account, PHONE);
        View gain = register.findViewById(R.id.btn_gain_verify_code);
        gain.performClick();
        // The code button is disabled right after the click, before any reply arrives.
        assertFalse(gain.isEnabled());
        // The code arrives as a toast ending in the code the server recorded for this phone. Both
        // conditions are awaited because the request is asynchronous.
        host.waitUntil("the code", () -> AppServer.getLastCode(PHONE) != null && toast().endsWith(AppServer.getLastCode(PHONE)));
        String code = AppServer.getLastCode(PHONE);

        // Picks a code sure to differ from the real one: 000000, or 111111 when the real code is
        // 000000.
        type(register, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_register).performClick();
        host.waitUntil("the wrong code refused", () -> str(R.string.user_pwd_err).equals(toast()));
        ShadowDialog.getLatestDialog().onBackPressed();
        type(register, R.id.et_verify_code, code);
        register.findViewById(R.id.btn_register).performClick();
        // A correct code closes the register dialog and opens the profile dialog, recognised by
        // its user-name field.
        host.waitUntil("the profile dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.user_name_et) != null);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertFalse(register.isShowing());

        profile.findViewById(R.id.certain_pwd_code_btn).performClick();
        // The empty profile is refused for its empty password.
        host.waitUntil("the empty password refused", () -> str(R.string.pwd_cannot_null).equals(toast()));
        type(profile, R.id.user_name_et, "小明");
        type(profile, R.id.first_pwd_et, "pw123");
        // Mismatching passwords, pw123 and pw124, are refused without waiting, so this check is
        // made locally. It toasts and shows the caution text.
        type(profile, R.id.second_pwd_et, "pw124");
        profile.findViewById(R.id.certain_pwd_code_btn).performClick();
        assertEquals(str(R.string.alt_pwd_dif_pwd_input_caution), toast());
        assertTrue(profile.findViewById(R.id.dif_pwd_caution_tv).isShown());
        type(profile, R.id.second_pwd_et, "pw123");
        profile.findViewById(R.id.certain_pwd_code_btn).performClick();
        host.waitUntil("the profile stored", () -> str(R.string.complete_msg_success).equals(toast()));
        // The server stores the completed profile, and its password is the one typed twice.
        Map<String, String> user = AppServer.getUsers().get(0);
        assertEquals("pw123", user.get("pwd"));

        // Storing the profile starts the personal center. It shows the server's data: ID, name,
        // the phone masked to its first three and last four digits, balance 0, and the last login
        // time and IP.
        PersonalCenterActivity center = host.nextActivity(PersonalCenterActivity.class);
        host.waitUntil("the details", () -> text(center, R.id.user_id_tv).equals("ID: " + user.get("id")));
        assertEquals("小明", text(center, R.id.user_name_tv));
        assertEquals("138****5678", text(center, R.id.phone_num_value_tv));
        assertEquals("余额: 0", text(center, R.id.balance_tv));
        assertFalse(user.get("lastLoginTime").isEmpty());
        assertEquals(user.get("lastLoginTime"), text(center, R.id.last_load_time_value_tv));
        assertEquals(user.get("lastLoginIp"), text(center, R.id.load_ip_value_tv));
        assertFalse(user.get("lastLoginIp").isEmpty());
    }

    @Test
    public void registerDialogReopensAfterBackAndALateCodeIsShown() {
        MainActivity main = openMe();
        main.findViewById(R.id.tv_register).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        host.idle();
        main.findViewById(R.id.tv_register).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register.isShowing());
        type(register, R.id.et_account, PHONE);
        register.findViewById(R.id.btn_gain_verify_code).performClick();
        // Closed before the code reply arrives. The reply must still show its toast.
        register.findViewById(R.id.iv_close).performClick(); // before the reply
        host.waitUntil("the code", () -> AppServer.getLastCode(PHONE) != null && toast().endsWith(AppServer.getLastCode(PHONE)));
    }

    @Test
    public void personalCenterOfAnAccountWithoutAPhone() {
        // A user with an empty phone who logs in by name. The personal center then shows an empty
        // phone field, not a masked one.
        String id = AppServer.addUser("", "小明", "pw123");
        MainActivity main = openMe();
        login(main, "小明", "pw123");
        host.waitUntil("logged in", () -> main.findViewById(R.id.tv_exit_login).isShown());
        main.findViewById(R.id.iv_user_icon).performClick();
        PersonalCenterActivity center = host.nextActivity(PersonalCenterActivity.class);
        host.waitUntil("the details", () -> text(center, R.id.user_id_tv).equals("ID: " + id));
        assertEquals("", text(center, R.id.phone_num_value_tv));
    }

    @Test
    public void passwordChangedInPersonalCenterIsTheOneLoginTakes() {
        AppServer.addUser(PHONE, "小明", "old123");
        MainActivity main = openMe();
        login(main, PHONE, "old123");
        host.waitUntil("logged in", () -> main.findViewById(R.id.tv_exit_login).isShown());
        assertFalse(main.findViewById(R.id.tv_login).isShown());
        main.findViewById(R.id.iv_user_icon).performClick();
        PersonalCenterActivity center = host.nextActivity(PersonalCenterActivity.class);

        center.findViewById(R.id.alt_pwd_tv).performClick();
        ShadowDialog.getLatestDialog().onBackPressed(); // closed by the back key, it opens again
        host.idle();
        center.findViewById(R.id.alt_pwd_tv).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertTrue(codeDialog.isShowing());
        type(codeDialog, R.id.et_account, PHONE);
        codeDialog.findViewById(R.id.btn_gain_verify_code).performClick();
        host.waitUntil("the code", () -> AppServer.getLastCode(PHONE) != null && toast().endsWith(AppServer.getLastCode(PHONE)));
        type(codeDialog, R.id.et_verify_code, AppServer.getLastCode(PHONE));
        // A matching code opens the new-password dialog, which also asks for the old password.
        codeDialog.findViewById(R.id.btn_register).performClick();
        Dialog newPwd = ShadowDialog.getLatestDialog();
        // old999 is not the current password, so the server refuses the change and keeps old123.
        type(newPwd, R.id.orange_pwd_et, "old999");
        type(newPwd, R.id.first_pwd_et, "new456");
        type(newPwd, R.id.second_pwd_et, "new456");
        newPwd.findViewById(R.id.certain_btn).performClick();
        host.waitUntil("the wrong old password refused", () -> str(R.string.user_pwd_err).equals(toast()));
        type(newPwd, R.id.orange_pwd_et, "old123");
        newPwd.findViewById(R.id.certain_btn).performClick();
        host.waitUntil("the password changed", () -> str(R.string.alt_pwd_succeed).equals(toast()));
        // The server now stores new456 and the dialog has closed.
        assertEquals("new456", AppServer.getUsers().get(0).get("pwd"));
        assertFalse(newPwd.isShowing());
        center.findViewById(R.id.iv_back).performClick();
        // The back icon only finishes the center, and a later host.idle destroys it.
        assertTrue(center.isFinishing());

        // Logging out toasts and swaps the header back to the login and register entries.
        main.findViewById(R.id.tv_exit_login).performClick();
        assertEquals(str(R.string.exit_login_success), toast());
        assertTrue(main.findViewById(R.id.tv_login).isShown());
        assertTrue(main.findViewById(R.id.tv_register).isShown());
        assertFalse(main.findViewById(R.id.tv_exit_login).isShown());

        // The old password no longer logs in. The dialog's error tip shows the refusal, and the
        // dialog stays open for a retry with new456.
        Dialog loginDialog = login(main, PHONE, "old123");
        TextView tip = loginDialog.findViewById(R.id.tv_account_passwd_error_tip);
        host.waitUntil("the old password refused", () -> str(R.string.user_pwd_err).contentEquals(tip.getText()));
        assertTrue(tip.isShown());
        type(loginDialog, R.id.et_passwd, "new456");
        loginDialog.findViewById(R.id.btn_login).performClick();
        host.waitUntil("logged in again", () -> main.findViewById(R.id.tv_exit_login).isShown());
        assertFalse(loginDialog.isShowing());
    }

    @Test
    public void longPressOnTheIconPicksAnImageFromTheGallery() throws Exception {
        // A single 40x20 green PNG in the public pictures folder gives the gallery exactly one
        // image. Its 2:1 shape is what later tells it apart from the square placeholder.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = openMe();
        ImageView icon = main.findViewById(R.id.iv_user_icon);
        // A long press, not a click, opens the select dialog with take-photo at position 0 and
        // photos at 1.
        longPress(icon);
        Dialog select = ShadowDialog.getLatestDialog();
        AdapterView<?> list = select.findViewById(R.id.select_dialog_list);
        assertEquals(str(R.string.person_center_take_photo), list.getItemAtPosition(0));
        assertEquals(str(R.string.person_center_photos), list.getItemAtPosition(1));
        // Choosing photos closes the dialog and starts ImageGridActivity.
        list.performItemClick(null, 1, 1);
        assertFalse(select.isShowing());

        ImageGridActivity grid = host.nextActivity(ImageGridActivity.class);
        AdapterView<?> images = findAdapterView(grid.getWindow().getDecorView());
        assertEquals(1, images.getCount());
        // Tapping the only image finishes the grid with a result.
        images.performItemClick(null, 0, 0);
        assertTrue(grid.isFinishing());
        // Robolectric does not deliver a finished activity's result, so it is passed to
        // MainActivity here with the grid's intent, result code and result data.
        shadowOf(main).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // the 2:1 picture instead of the square placeholder
        host.waitUntil("the picked icon", () -> icon.getDrawable() != null
                && icon.getDrawable().getIntrinsicWidth() == 2 * icon.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void feedbackNeedsAValidPhoneAndIsStored() {
        MainActivity main = openMe();
        main.findViewById(R.id.freeback_iv).performClick();
        SuggestionsFeedBack feedBack = host.nextActivity(SuggestionsFeedBack.class);
        type(feedBack.getWindow().getDecorView(), R.id.suggess_edit_text, "希望增加夜间模式");
        // Seven digits fail the phone check, so nothing reaches the server.
        type(feedBack.getWindow().getDecorView(), R.id.phone_edit_text, "1234567");
        feedBack.findViewById(R.id.send_btn).performClick();
        // idleFor gives a stray request time to arrive before the test checks that none was
        // stored.
        host.idleFor(500);
        assertEquals(str(R.string.suggesstion_freeback_et_err_phone_hint), toast());
        assertTrue(AppServer.getOpinions().isEmpty());

        type(feedBack.getWindow().getDecorView(), R.id.phone_edit_text, PHONE);
        feedBack.findViewById(R.id.send_btn).performClick();
        host.waitUntil("the feedback sent", () -> str(R.string.suggesstion_send_freeback_success).equals(toast()));
        assertEquals(1, AppServer.getOpinions().size());
        assertEquals("希望增加夜间模式", AppServer.getOpinions().get(0).get("content"));
        assertEquals(PHONE, AppServer.getOpinions().get(0).get("phone"));

        // With the server stopped, the same content and phone are sent a third time and must end
        // in the failure toast.
        AppServer.stop(); // offline
        feedBack.findViewById(R.id.send_btn).performClick();
        host.waitUntil("the failure", () -> str(R.string.suggesstion_send_freeback_fail).equals(toast()));
    }

    @Test
    public void agreementAndDisclaimerShowTheirOwnImage() {
        MainActivity main = openMe();
        main.findViewById(R.id.user_contract_ll).performClick();
        UserContractActivity agreement = host.nextActivity(UserContractActivity.class);
        assertEquals(str(R.string.user_agreement), text(agreement, R.id.tv_title));
        // The image is identified by the drawable resource it was created from, so each page must
        // show its own picture.
        assertEquals(R.drawable.user_contract_pic, imageResId(agreement));
        main.findViewById(R.id.no_duty_declare).performClick();
        // Both pages are the same activity class, told apart only by the intent each entry starts.
        UserContractActivity disclaimer = host.nextActivity(UserContractActivity.class);
        assertEquals(str(R.string.disclaimer), text(disclaimer, R.id.tv_title));
        assertEquals(R.drawable.no_duty_declare_pic, imageResId(disclaimer));
    }

    @Test
    public void versionUpdateDownloadsInstallsAndClosesTheApp() {
        AisVersionUtil.mIsStillDownApk = false; // a new process: no download running
        MainActivity main = openMe();
        // Waiting for the sticky ShowNewVersion event makes sure the start-up check has run before
        // the new-edition text is looked for.
        host.waitUntil("the version check", () -> EventBus.getDefault().getStickyEvent(ShowNewVersion.class) != null);
        assertNotNull(Host.findText(main.getWindow().getDecorView(), str(R.string.person_center_new_editon)));
        main.findViewById(R.id.version_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.version_update).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        // Confirming downloads the APK and finishes MainActivity. The dismissed dialog keeps its
        // final progress, where max and progress both equal the served APK's length.
        update.findViewById(R.id.btn_certain).performClick();
        host.waitUntil("the app closed", main::isFinishing);
        assertFalse(update.isShowing());
        long size = new File("stubs/appserver/data/apk/ais-app-2.apk").length();
        ProgressBar bar = update.findViewById(R.id.version_update_bar);
        assertEquals(size, bar.getMax());
        assertEquals(size, bar.getProgress());
        assertEquals(str(R.string.download_real_progress) + " " + size + "/" + size, text(update.getWindow().getDecorView(), R.id.progress_hint_tv));
        // The install intent is only recorded, so it is taken from the started-activity queue. Its
        // data path names the downloaded file, which has the served file's size.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(size, new File(install.getData().getPath()).length());

        MainActivity again = openMe(); // 进程还在（closeApp 只结束界面）：再次立即更新又下载
        again.findViewById(R.id.version_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_certain).performClick();
        host.waitUntil("the second download", again::isFinishing);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void versionUpdateWithoutANewerVersionSaysItIsTheLatest() {
        // With the latest server version at 1, no newer app exists, so the start-up check must
        // reset the flag set below.
        AppServer.setLatestApk(1, false);
        AisVersionUtil.mExistLattestVersionOrNot = true; // left by an earlier start: the check must clear it
        MainActivity main = openMe();
        host.waitUntil("the version check", () -> !AisVersionUtil.mExistLattestVersionOrNot);
        main.findViewById(R.id.version_update).performClick();
        // Without a newer version the button only toasts and opens no dialog.
        assertEquals(str(R.string.person_center_lattest_version), toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logFilesAndAboutAreInDevelopment() {
        MainActivity main = openMe();
        main.findViewById(R.id.log_file_ll).performClick();
        assertEquals(str(R.string.person_center_charge_fun_develop_caution), toast());
        // Cleared between the clicks so the second assertion cannot pass on the first toast.
        ShadowToast.reset();
        main.findViewById(R.id.about_ais).performClick();
        assertEquals(str(R.string.person_center_charge_fun_develop_caution), toast());
    }

    @Test
    public void floatSwitchStartsAndStopsTheWindowAndIsOnAfterARestart() {
        MainActivity main = openMe();
        SwitchButton toggle = main.findViewById(R.id.sb_float_wnd_toggle);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        host.idle();
        assertNotNull(host.service(TFloatWinService.class));
        // One switch-on starts the service and adds exactly one float window. Switching off
        // removes both.
        assertEquals(1, floatWindows());
        toggle.performClick();
        host.idle();
        assertNull(host.service(TFloatWinService.class));
        assertEquals(0, floatWindows());
        // Switched on a third time and left on, so the stored switch state is on when the process
        // ends.
        toggle.performClick();
        host.idle();
        host.tearDown(); // the process ends

        // The new launch reads the stored state: the switch is checked and the service and its one
        // window are back.
        MainActivity again = host.launch();
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_float_wnd_toggle)).isChecked());
        assertNotNull(host.service(TFloatWinService.class));
        assertEquals(1, floatWindows());
    }

    @Test
    public void loginReplyCodesShowTheirMessage() {
        AppServer.addUser(PHONE, "小明", "pw123");
        MainActivity main = openMe();
        // Empty account and password give the 001 message. An unregistered number with a valid
        // password gives 002, and the right number with a wrong password gives 003. Each shows in
        // the tip, the last two also toast, and the user stays logged out.
        Dialog dialog = login(main, "", "");
        TextView tip = dialog.findViewById(R.id.tv_account_passwd_error_tip);
        host.waitUntil("001", () -> str(R.string.login_param_err).contentEquals(tip.getText()));
        assertTrue(tip.isShown());
        type(dialog, R.id.et_account, "13900000000");
        type(dialog, R.id.et_passwd, "pw123");
        dialog.findViewById(R.id.btn_login).performClick();
        host.waitUntil("002", () -> str(R.string.user_pwd_null).contentEquals(tip.getText()));
        assertEquals(str(R.string.user_pwd_null), toast());
        type(dialog, R.id.et_account, PHONE);
        type(dialog, R.id.et_passwd, "pw12");
        dialog.findViewById(R.id.btn_login).performClick();
        host.waitUntil("003", () -> str(R.string.user_pwd_err).contentEquals(tip.getText()));
        assertEquals(str(R.string.user_pwd_err), toast());
        assertTrue(main.findViewById(R.id.tv_login).isShown());
    }

    @Test
    public void forcedUpdateHasNoCancelAndItsCloseEndsTheApp() {
        // Version 2 marked forced, so the dialog appears at launch without opening the Me tab.
        AppServer.setLatestApk(2, true);
        MainActivity main = host.launch();
        host.waitUntil("the forced update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The forced dialog hides cancel and ignores back. Only its close button dismisses it, and
        // that also finishes MainActivity.
        assertFalse(dialog.findViewById(R.id.btn_cancel).isShown());
        dialog.onBackPressed();
        host.idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    private MainActivity openMe() {
        // launch destroys any earlier MainActivity first, so each call starts from a new activity
        // switched to the Me tab.
        MainActivity main = host.launch();
        main.findViewById(R.id.tab_me_tv).performClick();
        host.idle();
        return main;
    }

    private Dialog login(MainActivity main, String account, String pwd) {
        main.findViewById(R.id.tv_login).performClick();
        // The dialog is returned so a test can read its error tip or retry with other input.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_account, account);
        type(dialog, R.id.et_passwd, pwd);
        dialog.findViewById(R.id.btn_login).performClick();
        return dialog;
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private void longPress(View view) {
        // Both events share one down time, so they form one gesture. Between them the main
        // looper's clock moves past the long-press plus tap timeouts with 100 ms to spare, so the
        // long-press callback runs before the finger lifts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        host.idle();
    }

    private static long floatWindows() {
        // A window counts when it shows the float_win_all_logs text, which picks float windows out
        // from other window-manager views.
        return Host.windows().stream().filter(w -> Host.findText(w, str(R.string.float_win_all_logs)) != null).count();
    }

    private static AdapterView<?> findAdapterView(View root) {
        // Depth-first search that returns the first AdapterView met, root included, or null when
        // there is none.
        if (root instanceof AdapterView) {
            return (AdapterView<?>) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = findAdapterView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int imageResId(Activity activity) {
        // Uses the resource id that Robolectric records when a drawable is created from a
        // resource.
        return shadowOf(((ImageView) activity.findViewById(R.id.content_image_view)).getDrawable()).getCreatedFromResId();
    }

    private static void type(Dialog dialog, int id, String text) {
        // A dialog's fields are reached through the decor view of its window.
        type(dialog.getWindow().getDecorView(), id, text);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so equals and endsWith on the
        // result never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String str(int id) {
        // Read from the app's own resources, so tests compare against exactly the texts the app
        // shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

package ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import com.ais.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import ui.activity.DetailActivity;
import ui.activity.MainActivity;
import ui.db.utils.ScriptDetailDBUtil;
import ui.util.StringNamesUtil;

/**
 * Plays Android's part around the app under Robolectric: starts the server stand-in, launches
 * MainActivity, and builds the activities and services that the app asked for, which Robolectric
 * only records.
 */
public class Host {
    public static final int SERVER_PORT = 18090;

    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    public final List<Activity> activities = new ArrayList<>();

    public Host() {
        AppServer.start(SERVER_PORT);
        AppServer.reset();
        // The process outlives a test here, unlike on a device: drop what an earlier test left.
        EventBus.getDefault().removeAllStickyEvents();
        Cursor cursor = ScriptDetailDBUtil.queryALLScripts(RuntimeEnvironment.getApplication());
        while (cursor.moveToNext()) {
            ScriptDetailDBUtil.deleteScript(RuntimeEnvironment.getApplication(),
                    cursor.getString(cursor.getColumnIndex(StringNamesUtil.T_SCRIPT_ID)));
        }
        cursor.close();
    }

    /** Starts the app anew: what an earlier launch left open is closed first. */
    public MainActivity launch() {
        destroyActivities();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activities.add(activity);
        idle();
        return activity;
    }

    /** Runs what is queued on the main thread and handles started activities and services. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        handleServices();
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing()) {
                destroy(activity);
            }
        }
    }

    /** Destroys an activity as Android does once it has finished (Robolectric only records finish()). */
    public void destroy(Activity activity) {
        activities.remove(activity);
        if (!activity.isDestroyed()) {
            ActivityController<?> controller = ReflectionHelpers.getField(Shadow.extract(activity), "controller");
            controller.pause().stop().destroy();
        }
    }

    private void destroyActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            destroy(activities.get(i));
        }
    }

    /** Idles until the condition holds; fails after the timeout. */
    public void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Idles for a while, for things that should not happen. */
    public void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
    }

    /** Builds the next activity that the app started, as Android would, and resumes it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T nextActivity(Class<T> expected) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        activities.add(controller.get());
        idle();
        return controller.get();
    }

    /** Creates, starts and stops services the way the app asked for them. */
    private void handleServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent stopped;
        while ((stopped = app.getNextStoppedService()) != null) {
            destroyService(serviceClass(stopped));
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : new ArrayList<>(mServices.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                destroyService(entry.getKey());
            }
        }
        Intent started;
        while ((started = app.getNextStartedService()) != null) {
            Class<? extends Service> cls = serviceClass(started);
            ServiceController<? extends Service> controller = mServices.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, started).create();
                mServices.put(cls, controller);
            }
            controller.withIntent(started).startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = mServices.get(cls);
        return controller == null ? null : (T) controller.get();
    }

    private void destroyService(Class<?> cls) {
        ServiceController<? extends Service> controller = mServices.remove(cls);
        if (controller != null) {
            controller.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The views that the app added to the window manager (its float windows), newest last. */
    public static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        return new ArrayList<>(shadow.getViews());
    }

    /** The newest window the app added that holds a view with this id, or null. */
    public static View window(int id) {
        View found = null;
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                found = window;
            }
        }
        return found;
    }

    /** Taps the index-th script of the discover tab and waits for its detail data. */
    public DetailActivity openDetail(MainActivity main, int index) {
        main.findViewById(R.id.tab_discover_tv).performClick();
        ListView list = main.findViewById(R.id.lv_game_list);
        int position = list.getHeaderViewsCount() + index;
        waitUntil("the discover list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        DetailActivity detail = nextActivity(DetailActivity.class);
        waitUntil("the detail", () -> detail.findViewById(R.id.wait_reload_layout).getVisibility() == View.GONE);
        return detail;
    }

    /** Finds a visible view showing exactly this text under root, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Closes what the test left open: a float window kept in a static, services and activities. */
    public void tearDown() {
        View window = window(R.id.btn_change_to_local);
        if (window != null) {
            window.findViewById(R.id.iv_close).performClick();
        }
        destroyActivities();
        for (Class<?> cls : new ArrayList<>(mServices.keySet())) {
            destroyService(cls);
        }
        idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Runs the whole app once as a walkthrough rather than a check. It launches MainActivity through
 * Host and prints the four tab labels and the local-script state. It then switches to the discover
 * tab, prints each loaded remote script and renders the decor view into a PNG file. Native
 * graphics mode is what lets the window draw real pixels into the bitmap.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ais.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ui.activity.MainActivity;
import ui.data.source.RemoteScript;

/**
 * The README's start: the host's part around the app. It starts the server stand-in, launches
 * MainActivity, waits for the server's answers, prints what the screen shows and writes a
 * screenshot to target/screenshot.png. Not one of the tests (the name keeps Surefire's default run
 * from picking it up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity activity = host.launch();
        // Tab labels are read in on-screen order: local, discover, record, me.
        int[] tabs = {R.id.tab_local_tv, R.id.tab_discover_tv, R.id.tab_record_tv, R.id.tab_me_tv};
        StringBuilder out = new StringBuilder("页签:");
        for (int id : tabs) {
            out.append(" [").append(((TextView) activity.findViewById(id)).getText()).append(']');
        }
        System.out.println(out);
        RecyclerView local = activity.findViewById(R.id.rv_local_list);
        ViewGroup noData = activity.findViewById(R.id.no_data_rl);
        // A shown RecyclerView means scripts exist and its adapter count is printed; otherwise the
        // no-data layout's first child holds the message text.
        System.out.println("当前页面: 本地脚本, " + (local.isShown() ? local.getAdapter().getItemCount() + " 个脚本"
                : ((TextView) noData.getChildAt(0)).getText()));

        activity.findViewById(R.id.tab_discover_tv).performClick();
        final ListView list = activity.findViewById(R.id.lv_game_list);
        // Waits for at least one row beyond the headers, since header views count toward getCount.
        host.waitUntil("the discover list", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        host.idleFor(1500);
        View discover = (View) list.getParent();
        // The page title is looked up two levels above the list.
        System.out.println("当前页面: " + ((TextView) ((View) discover.getParent()).findViewById(R.id.tv_title)).getText());
        // Starts after the header rows so only adapter items are cast to RemoteScript.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            RemoteScript script = (RemoteScript) list.getAdapter().getItem(i);
            System.out.println("  " + script.getTitle() + " | " + script.getContent() + " | " + script.getDate());
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot covers the full
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("截图: " + png.getAbsolutePath());
        host.tearDown();
    }
}

/*
 * Launches MainActivity through Host, then checks what the app reported, using AppServer's static
 * accessors: the decoded click log from the discover tab's search box, and exactly one device
 * counted after start-up.
 */
package ui;

import static org.junit.Assert.assertEquals;

import appserver.AppServer;

import com.ais.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.activity.MainActivity;

/** What the app reports to its server on its own: click logs and the usage count. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.tearDown();
    }

    @Test
    public void clickOnTheSearchBoxReachesTheServerDecoded() {
        MainActivity activity = host.launch();
        activity.findViewById(R.id.tab_discover_tv).performClick();
        activity.findViewById(R.id.et_search_key).performClick();
        // AppServer answers requests on its own daemon threads, so the log can arrive after
        // performClick returns, and reading getLogs at once could find it empty.
        host.waitUntil("the click log", () -> !AppServer.getLogs().isEmpty());
        Map<String, String> log = AppServer.getLogs().get(0);
        assertEquals("发现页搜索框", log.get("mark"));
        assertEquals("点击了发现页的搜索框", log.get("markInfo"));
    }

    @Test
    public void startCountsThisDevice() {
        host.launch();
        host.waitUntil("the usage count", () -> AppServer.getDeviceCount() == 1);
    }
}

/*
 * Robolectric tests of the exit screen against a local HTTP server that answers every path with a
 * 12-app feed. setUp points AppData.appsUrl at the server and empties exitApps, since static
 * fields outlive a single test. Each test builds ExitActivity and counts the tiles in its three
 * grids, covering a live feed, a kept feed while offline, and the Back and Yes buttons.
 */
package bravetor.videojoiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import bravetor.videojoiner.Host;
import bravetor.videojoiner.R;
import bravetor.videojoiner.parser.AppData;
import bravetor.videojoiner.parser.AppStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    private HttpServer server;
    private String address;

    private String feed(int apps) {
        // Builds the feed shape AppLoader parses. Entry i is named "App i" and its url ends in
        // "app" followed by i, so a link gives away the feed index of a tapped tile.
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < apps; i++) {
            json.append(i > 0 ? "," : "").append("{\"name\":\"App ").append(i)
                    .append("\",\"icon\":\"").append(address).append("/icon.png\",\"url\":\"market://details?id=app")
                    .append(i).append("\"}");
        }
        return json.append("]}").toString();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request, icon requests included, gets the same feed body with status 200 and
            // its exact length.
            byte[] body = feed(12).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        AppData.appsUrl = address + "/apps.json";
        AppData.exitApps = new ArrayList<>();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static int tiles(Activity activity, int grid) {
        GridView view = (GridView) activity.findViewById(grid);
        // A hidden grid, or one with no adapter, counts as empty.
        return view.getVisibility() == View.VISIBLE && view.getAdapter() != null ? view.getAdapter().getCount() : 0;
    }

    @Test
    public void onlineTheFeedFillsTheGridsAndIsKept() throws Exception {
        final ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The feed arrives on a background thread and is posted to the main looper, so the test
        // idles until the last grid has tiles.
        Host.idleUntil(() -> tiles(activity, R.id.gvAppList2) > 0);

        // Twelve apps are split six, four and two across the grids, and the kept text matches the
        // served feed exactly.
        assertEquals(6, tiles(activity, R.id.gvAppList));
        assertEquals(4, tiles(activity, R.id.gvAppList1));
        assertEquals(2, tiles(activity, R.id.gvAppList2));
        assertEquals(feed(12), AppStore.getInstance(activity).getString("exit_json"));

        // A tap opens the app's link: the second grid starts at the feed's seventh app
        GridView awesome = (GridView) activity.findViewById(R.id.gvAppList1);
        // Position 1 of this grid is feed index 7, since indices 0 to 5 fill the first grid.
        awesome.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=app7", open.getDataString());
    }

    @Test
    public void offlineTheKeptFeedFillsTheGrids() {
        Context context = RuntimeEnvironment.getApplication();
        // The kept feed is written before the screen starts and the network is removed, so the
        // grids must come from the kept feed. No idling is needed, as they fill during setup.
        AppStore.getInstance(context).putString("exit_json", feed(7));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();

        assertEquals(6, tiles(activity, R.id.gvAppList));
        // Seven apps fill six tiles and one, and the third grid is gone rather than empty.
        assertEquals(1, tiles(activity, R.id.gvAppList1));
        assertEquals(View.GONE, activity.findViewById(R.id.gvAppList2).getVisibility());
    }

    @Test
    public void backStaysAndYesLeaves() {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();

        activity.onBackPressed();
        // Back must not finish the exit screen; only Yes finishes it, with the RESULT_OK that
        // MainActivity takes as leave.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}

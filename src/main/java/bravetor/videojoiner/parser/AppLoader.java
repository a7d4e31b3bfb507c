/*
 * Fetches the exit screen's feed over HTTP on a new thread, parses it into AppItem objects and
 * posts the result to the UI thread. fetchApps runs the steps in order: download, parse, keep the
 * raw text in AppStore, then post to the listener. A failure at any step skips every later one.
 * The listener must also be a Context, because fetchApps casts it to reach the preferences.
 */
package bravetor.videojoiner.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the app feed, an object whose "data" array holds the apps, each with "name", "icon"
 * and "url".
 */
public class AppLoader {

    public interface AppLoadListener {
        void onAppsLoaded(ArrayList<AppItem> apps);

        void onAppsEmpty(ArrayList<AppItem> apps);
    }

    /**
     * Keeps the feed's order. An entry lacking name, icon or url throws, and the whole array is
     * then dropped rather than partly returned. An empty array gives an empty list.
     */
    public ArrayList<AppItem> parseApps(JSONArray array) throws JSONException {
        ArrayList<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            apps.add(new AppItem(app.getString("name"), app.getString("icon"), app.getString("url")));
        }
        return apps;
    }

    /**
     * Downloads off the UI thread. The feed is kept in AppStore under "exit_json" for when there
     * is no network, and its apps reach the listener on the UI thread. The listener is the screen
     * that asks, and its preferences keep the feed. A feed that can't be had or read is only logged.
     */
    public void fetchApps(final AppLoadListener listener, final String url) {
        final AppStore appStore = AppStore.getInstance((Context) listener);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = download(url);
                    final ArrayList<AppItem> apps = parseApps(new JSONObject(json).getJSONArray("data"));
                    // Stored only after parsing succeeded, so a feed that can't be read never
                    // replaces the kept one.
                    appStore.putString("exit_json", json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty data array reaches onAppsEmpty and any other list reaches
                            // onAppsLoaded; on failure neither is called.
                            if (apps.isEmpty()) {
                                listener.onAppsEmpty(apps);
                            } else {
                                listener.onAppsLoaded(apps);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    Log.e("AppLoader", "feed not loaded: " + e);
                }
            }
        }).start();
    }

    private String download(String url) throws IOException {
        // An error status makes getInputStream throw an IOException, which fetchApps only logs.
        // The body is decoded as UTF-8 whatever the server declares.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

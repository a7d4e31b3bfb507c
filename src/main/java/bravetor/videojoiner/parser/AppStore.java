/*
 * getInstance builds a new wrapper on each call, but every wrapper opens the same private file
 * "app_store" through the application context, so what one puts, another reads. getString gives
 * null for a key that was never put.
 */
package bravetor.videojoiner.parser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the exit screen's last feed in the app's preferences.
 */
public class AppStore {

    private final SharedPreferences preferences;

    private AppStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_store", Context.MODE_PRIVATE);
    }

    public static AppStore getInstance(Context context) {
        return new AppStore(context);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

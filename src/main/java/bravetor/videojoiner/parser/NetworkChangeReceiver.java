/*
 * Holds the ExitActivity it was made for and calls its refreshApps on every broadcast it receives.
 * It never looks at the intent, so any broadcast it is registered for triggers a refresh.
 */
package bravetor.videojoiner.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bravetor.videojoiner.activity.ExitActivity;

/**
 * Refreshes the exit screen's apps when the connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private final ExitActivity exitActivity;

    public NetworkChangeReceiver(ExitActivity exitActivity) {
        this.exitActivity = exitActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        exitActivity.refreshApps();
    }
}

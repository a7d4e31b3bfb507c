package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's interstitial ad, under the name that VideoJoinerActivity calls.
 * Ads are not served here: a load reports an error to the listener, no ad is ever loaded (b() is
 * false), and showing does nothing.
 */
public class g implements a_2 {

    private i listener;

    public g(Context context, String placementId) {
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, new c());
        }
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}

package com.facebook.ads;

/**
 * Stand-in for Audience Network's interstitial ad listener, under the name and the callbacks that
 * VideoJoinerActivity implements.
 */
public interface i {

    void e(a_2 ad);

    void a(a_2 ad, c adError);

    void d(a_2 ad);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}

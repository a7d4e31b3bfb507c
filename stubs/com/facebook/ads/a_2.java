package com.facebook.ads;

/**
 * Stand-in for Audience Network's ad, under the name that VideoJoinerActivity calls. Ads are not
 * served here.
 */
public interface a_2 {
}

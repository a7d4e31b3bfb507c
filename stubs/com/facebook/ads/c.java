package com.facebook.ads;

/**
 * Stand-in for Audience Network's ad error, under the name that VideoJoinerActivity calls.
 */
public class c {
}

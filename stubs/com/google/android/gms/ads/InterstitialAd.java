// Stand-in for the Google Mobile Ads interstitial class.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads interstitial, served at no version that still has this
 * class. MainActivity only declares a field of this type and calls nothing on it.
 */
public class InterstitialAd {
}

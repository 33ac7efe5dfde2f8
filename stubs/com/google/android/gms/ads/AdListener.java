// Stand-in for the Google Mobile Ads SDK class of this name: no ads are served here.
package com.google.android.gms.ads;

/** Hears what happens to an ad. Each method does nothing until overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

// Stand-in for Google Mobile Ads' ad listener, an ad service that is not rebuilt here. Since no ad
// loads, neither callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad loaded. */
    public void onAdLoaded() {
    }

    /** A shown ad was closed. */
    public void onAdClosed() {
    }
}

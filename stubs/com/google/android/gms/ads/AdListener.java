// Stand-in for Google Mobile Ads' listener: an ad service with no server here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

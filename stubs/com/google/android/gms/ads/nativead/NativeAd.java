// Stand-in for the ad network's native ad (no ad network here): a plain ad with nothing to release.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public void destroy() {
    }
}

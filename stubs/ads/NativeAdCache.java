// Stand-in for the ad service's native ad cache (no ad network here): holds one preloaded ad.
package ads;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdCache {

    NativeAd ad;

    public NativeAd getAd() {
        return ad;
    }
}

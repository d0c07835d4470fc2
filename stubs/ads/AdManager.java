// Stand-in for the app's ad service (no ad network here). No splash or interstitial ad ever loads,
// so a step waiting on one runs at once; native ads are answered a moment later on the main
// looper with a plain ad whose view shows the word "Ad".
package ads;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.function.Consumer;

public class AdManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeAdCache nativeAdCache = new NativeAdCache();
    private BannerSize adSize;

    public void initializeAds() {
    }

    public void loadSplashAd() {
    }

    public boolean isSplashAdLoaded() {
        return false;
    }

    public void showSplashAd() {
    }

    public boolean isPreloadNeeded() {
        return nativeAdCache.ad == null;
    }

    public void preloadAds() {
        loadNativeAd(null, ad -> nativeAdCache.ad = ad);
    }

    public NativeAdCache getNativeAdCache() {
        return nativeAdCache;
    }

    /**
     * No interstitial is loaded, so the next step runs at once.
     */
    public void showInterstitial(Runnable next, int placement) {
        next.run();
    }

    public void loadNativeAd(String adUnitId, Consumer<NativeAd> listener) {
        handler.post(() -> listener.accept(new NativeAd()));
    }

    public void populateNativeAdView(NativeAd ad, NativeAdView adView, boolean large) {
        adView.removeAllViews();
        TextView text = new TextView(adView.getContext());
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        adView.addView(text);
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    public BannerSize getAdSize() {
        return adSize;
    }

    public void setShowingExit(boolean showingExit) {
    }

    public void destroy() {
    }
}

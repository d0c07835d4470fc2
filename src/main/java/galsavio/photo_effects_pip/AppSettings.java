/*
 * Reads the ads_enabled boolean resource once, at construction, and afterwards returns that stored
 * value.
 */
package galsavio.photo_effects_pip;

import android.content.Context;

/**
 * Build-time switches read from resources.
 */
public class AppSettings {

    private final boolean adsEnabled;

    public AppSettings(Context context) {
        adsEnabled = context.getResources().getBoolean(R.bool.ads_enabled);
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }
}

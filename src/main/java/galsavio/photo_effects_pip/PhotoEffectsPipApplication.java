/*
 * Creates one settings object, one ad manager and one consent manager when the application starts,
 * and holds them for screens to fetch.
 */
package galsavio.photo_effects_pip;

import android.app.Application;

import ads.AdManager;
import consent.ConsentManager;

/**
 * Application singleton that owns the settings, the ad manager and the consent manager shared by
 * every screen.
 */
public class PhotoEffectsPipApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null if it is called before the application object
     * is created.
     */
    private static PhotoEffectsPipApplication instance;

    private AppSettings settings;
    private AdManager adManager;
    private ConsentManager consentManager;

    public static PhotoEffectsPipApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the managers are built, so getInstance already works if any of their
        // constructors call it.
        instance = this;
        settings = new AppSettings(this);
        adManager = new AdManager();
        consentManager = new ConsentManager();
    }

    public AppSettings getSettings() {
        return settings;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }
}

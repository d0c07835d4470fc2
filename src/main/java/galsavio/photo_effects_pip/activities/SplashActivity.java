/*
 * Shows a full-screen splash, then decides once per second whether to show a splash ad or move on
 * to LauncherActivity. onCreate may start loading the splash ad and preloading other ads, runs
 * Initializer, and schedules a Timer. Each tick raises tickCount on the Timer thread and posts
 * checkStatus to the UI thread. With ads off or no network the launcher opens from the second
 * tick. A loaded splash ad is shown, and otherwise the wait ends at tick six with an interstitial.
 * onPause cancels the timer and onResume schedules a fresh one; a null timer marks that
 * checkStatus has already acted.
 */
package galsavio.photo_effects_pip.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import galsavio.photo_effects_pip.PhotoEffectsPipApplication;
import galsavio.photo_effects_pip.R;
import galsavio.photo_effects_pip.activity.LauncherActivity;

import java.util.Timer;
import java.util.TimerTask;

import startup.Initializer;
import util.NetworkUtils;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {
    private Timer timer = new Timer();
    private int tickCount = 0;


    private boolean paused;

    /**
     * The branches are checked in order: ads disabled, then no network, then splash ad ready, then
     * timeout. The first two return even when the count is still too low, so the timeout branch is
     * reached only with ads enabled and a network.
     */
    private void checkStatus() {
        if (!PhotoEffectsPipApplication.getInstance().getSettings().isAdsEnabled()) {
            try {
                // The first tick fires at once and makes tickCount 1, so a count of 2 is reached
                // about one second after the timer starts.
                if (tickCount >= 2 && timer != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    openLauncher();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                if (tickCount >= 2 && timer != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    openLauncher();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // On this path only the timer is stopped and openLauncher is not called here.
        if (PhotoEffectsPipApplication.getInstance().getAdManager().isSplashAdLoaded()) {
            PhotoEffectsPipApplication.getInstance().getAdManager().showSplashAd();

            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (tickCount >= 6 && timer != null) {
            // Give up waiting for the ad and continue to the launcher
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // Tick 6 falls about five seconds after start. openLauncher is passed as the step
                // to run after showInterstitial.
                PhotoEffectsPipApplication.getInstance().getAdManager().showInterstitial(this::openLauncher, 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The splash is finished two seconds after the launcher starts, not at once, through a Handler
     * on the main looper.
     */
    private void openLauncher() {
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));

        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
    }

    private void onTimerTick() {
        try {
            // The count rises on the Timer thread and checkStatus reads it later on the UI thread,
            // so a check may see a later count; checkStatus acts once, while the timer is set.
            ++tickCount;

            runOnUiThread(this::checkStatus);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A copy that is not the task root and was started by the launcher's MAIN/LAUNCHER intent
        // closes itself instead of showing a second splash.
        if (!isTaskRoot()) {
            try {

                Intent intent = getIntent();
                String action = intent.getAction();


                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    // The field's Timer thread has already started; onPause never runs for this copy.
                    timer.cancel();
                    finish();
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (PhotoEffectsPipApplication.getInstance().getSettings().isAdsEnabled()) {
            PhotoEffectsPipApplication.getInstance().getAdManager().loadSplashAd();

            if (PhotoEffectsPipApplication.getInstance().getAdManager().isPreloadNeeded()) {
                PhotoEffectsPipApplication.getInstance().getAdManager().preloadAds();
            }
        }

        Initializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_splash);

        try {
            // A delay of 0 and a period of 1000 ms give the first tick immediately and one tick
            // per second after it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTimerTick();
                }
            }, 0, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // paused is never cleared, so every later onResume goes on to reschedule.
            paused = true;

            // The reference is kept non-null so that onResume can tell a paused splash from one
            // that has already acted.
            if (timer != null) {
                timer.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (paused) {
            try {
                // A cancelled Timer can't be scheduled again, so a new one replaces it, but only
                // while the field is still set. tickCount is not reset, so counting resumes where
                // it stopped.
                if (timer != null) {
                    timer = new Timer();
                }

                if (timer != null) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onTimerTick();
                        }
                    }, 0, 1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

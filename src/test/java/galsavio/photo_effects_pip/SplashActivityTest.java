package galsavio.photo_effects_pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import galsavio.photo_effects_pip.activities.SplashActivity;
import galsavio.photo_effects_pip.activity.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private long start;
    private Activity splash;

    @Before
    public void warmUp() {
        // A first window in a fresh JVM takes seconds; pay that before the splash's timer starts.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(new TextView(RuntimeEnvironment.getApplication()));
    }

    private void launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, LAUNCH).create();
        start = System.currentTimeMillis(); // the first tick is now
        splash = controller.start().postCreate(null).resume().visible().get();
    }

    /** Idles the main looper (the UI thread at work) until `ms` after the first tick; returns what started. */
    private Intent idleUntil(long ms) throws InterruptedException {
        Intent next = null;
        while (next == null && System.currentTimeMillis() - start < ms) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    /** The main thread stays busy until `ms` after the first tick, so the ticks queue up; then it idles. */
    private void stallThenIdle(long ms) throws InterruptedException {
        Thread.sleep(Math.max(0, ms - (System.currentTimeMillis() - start)));
        Intent next = idleUntil(ms + 3000);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("launcher started twice", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void adsOnWaitsForTheAdThenHandsOverOnceAndFinishes() throws Exception {
        launch();
        assertNull(idleUntil(4000));
        // Busy across tick 6: the queued checks all read a count past 6.
        stallThenIdle(6500);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkHandsOverOnceAfterAboutOneSecond() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertNull(idleUntil(700));
        // Ticks 2 and 3 queue up behind a busy main thread; the launcher still opens once,
        // well before the ad wait.
        stallThenIdle(2500);
        assertTrue(System.currentTimeMillis() - start < 4500);
    }

    @Test
    public void secondLauncherStartFinishesTheDuplicateAtOnce() {
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class, LAUNCH);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }
}

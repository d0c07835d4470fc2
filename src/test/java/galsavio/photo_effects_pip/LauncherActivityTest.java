/*
 * Drives LauncherActivity, the home screen, under Robolectric: consent gathering and its blocker,
 * the start button with and without the photo permission, the my-creations button before and after
 * an image is saved, the store links, and the exit prompt on back. Helpers tap a card, let its
 * animation finish, then pop the next started intent from the activity's shadow, so each intent
 * can be asserted only once. LaterConsent holds the consent listener until a test answers it.
 */
package galsavio.photo_effects_pip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import consent.ConsentError;
import consent.ConsentManager;
import galsavio.photo_effects_pip.activity.Frames_Activity;
import galsavio.photo_effects_pip.activity.LauncherActivity;
import galsavio.photo_effects_pip.activity.MyCreationsActivity;
import galsavio.photo_effects_pip.exitpage.ExitActivity;
import mediastore.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * This is the single permission the start button is expected to request.
     */
    private static final String PHOTOS = Manifest.permission.READ_MEDIA_IMAGES;
    private final Application app = RuntimeEnvironment.getApplication();

    private LauncherActivity home() {
        // As the splash starts it.
        return Robolectric.buildActivity(LauncherActivity.class, new Intent(app, LauncherActivity.class)).setup().get();
    }

    /** Taps a CardView and lets button_anim (150 ms) end. */
    private static void tap(Activity home, int id) {
        home.findViewById(id).performClick();
        // idleMainLooper advances the paused looper's clock by 200 ms, running the animation's
        // delayed work.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static Intent next(Activity home) {
        // Idling first runs any posted start, so a null result means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static String nextScreen(Activity home) {
        Intent intent = next(home);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Consent is gathered the way the real service does it: the answer comes later. */
    static class LaterConsent extends ConsentManager {
        /**
         * Set by the first gatherConsent call; tests read it both to answer and to see whether
         * consent was asked.
         */
        Consumer<ConsentError> answer;
        boolean allowed;

        @Override
        public boolean canRequestAds() {
            return allowed;
        }

        @Override
        public void gatherConsent(Activity activity, Consumer<ConsentError> listener) {
            answer = listener;
        }
    }

    @Test
    public void consentBlockerShowsWhileGatheringThenHidesAndIsRemembered() throws Exception {
        LaterConsent consent = new LaterConsent();
        // The application holds its ConsentManager in a private field; replacing it by reflection
        // before home() is built makes the screen use this one.
        Field field = PhotoEffectsPipApplication.class.getDeclaredField("consentManager");
        field.setAccessible(true);
        field.set(app, consent);
        View blocker = home().findViewById(R.id.blocker_layout);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        consent.allowed = true;
        // Answering with no error while ads are allowed must hide the blocker and store the choice
        // in the default preferences.
        consent.answer.accept(null);
        assertEquals(View.GONE, blocker.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("can_request_ads", false));
        // Cleared so that a second home screen asking for consent again would set it anew and fail
        // the null check.
        consent.answer = null;
        assertEquals(View.GONE, home().findViewById(R.id.blocker_layout).getVisibility());
        assertNull("consent asked again", consent.answer);
    }

    @Test
    public void startWithPermissionOpensFrames() {
        shadowOf(app).grantPermissions(PHOTOS);
        LauncherActivity home = home();
        tap(home, R.id.start);
        assertEquals(Frames_Activity.class.getName(), nextScreen(home));
    }

    private static ShadowActivity.PermissionsRequest tapStartWithoutPermission(LauncherActivity home) {
        tap(home, R.id.start);
        // Robolectric records requestPermissions as a started intent with this action, so it shows
        // up in the started queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(home).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHOTOS}, request.requestedPermissions);
        return request;
    }

    @Test
    public void grantingThePermissionResumesStartOnce() {
        LauncherActivity home = home();
        ShadowActivity.PermissionsRequest request = tapStartWithoutPermission(home);
        shadowOf(app).grantPermissions(PHOTOS);
        // The result is passed by hand, as the system dialog would deliver it, after granting, so
        // that any re-check also passes.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Frames_Activity.class.getName(), nextScreen(home));
        assertNull("resumed twice", nextScreen(home));
    }

    @Test
    public void denyingThePermissionStaysHome() {
        LauncherActivity home = home();
        ShadowActivity.PermissionsRequest request = tapStartWithoutPermission(home);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextScreen(home));
        assertFalse(home.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Settings"));
    }

    /** The album check runs on Rx io: idle until the screen it opens shows up. */
    private static String awaitScreen(Activity home) throws InterruptedException {
        // Polls every 10 ms for up to 5 seconds, since the screen is started from work on another
        // thread.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            String screen = nextScreen(home);
            if (screen != null) return screen;
        }
        return null;
    }

    @Test
    public void myCreationsOpensWithAndWithoutSavedImages() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(PHOTOS);
        LauncherActivity home = home();
        tap(home, R.id.creations);
        assertEquals(MyCreationsActivity.class.getName(), awaitScreen(home));
        // Saving one image before the second tap covers the case with a saved image; the first tap
        // ran with none.
        assertNotNull(ImageSaver.saveBitmap(app, Bitmap.createBitmap(8, 12, Bitmap.Config.ARGB_8888), "pip.jpg"));
        tap(home, R.id.creations);
        assertEquals(MyCreationsActivity.class.getName(), awaitScreen(home));
    }

    @Test
    public void rateAndMoreOpenTheStorePages() {
        LauncherActivity home = home();
        tap(home, R.id.rateus);
        // Each tap is followed by its own pop, so the two store intents are checked in order.
        Intent rate = next(home);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=galsavio.photo_effects_pip", rate.getDataString());
        tap(home, R.id.more);
        Intent more = next(home);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample%20Apps&hl=en", more.getDataString());
    }

    /** Back opens the exit screen for result 40; the answer button is pressed there for real. */
    private static void backAndAnswer(LauncherActivity home, int button) {
        home.onBackPressed();
        // Back must start the exit screen for result code 40 rather than finishing at once.
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(40, ask.requestCode);
        assertEquals(ExitActivity.class.getName(), ask.intent.getComponent().getClassName());
        Activity exit = Robolectric.buildActivity(ExitActivity.class, ask.intent).setup().get();
        exit.findViewById(button).performClick();
        assertTrue(exit.isFinishing());
        // The exit screen's real result code and intent are handed back to home as if it had
        // returned.
        shadowOf(home).receiveResult(ask.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
    }

    @Test
    public void backAsksToExitNoKeepsHomeYesClosesIt() {
        LauncherActivity home = home();
        // No goes first, since after Yes the home screen is finishing and cannot be asked again.
        backAndAnswer(home, R.id.exit_no);
        assertFalse(home.isFinishing());
        backAndAnswer(home, R.id.exit_yes);
        assertTrue(home.isFinishing());
    }
}

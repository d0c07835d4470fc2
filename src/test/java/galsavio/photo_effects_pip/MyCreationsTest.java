/*
 * Tests the creations grid screen against a MediaStore provider that setUp registers fresh before
 * each test. Images are first written through ImageSaver, then the activity is built and the main
 * looper is polled until the progress bar is hidden, because the scan's result arrives from a
 * background thread. Tapping a grid item must start MyShareActivity for a result. Feeding
 * RESULT_OK back removes that item, and when the grid runs empty the noImage view appears. The
 * banner container stays hidden unless consent was gathered and an ad size set before the screen
 * opened.
 */
package galsavio.photo_effects_pip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import ads.BannerSize;
import ads.BannerView;
import galsavio.photo_effects_pip.activity.MyCreationsActivity;
import galsavio.photo_effects_pip.activity.MyShareActivity;
import mediastore.MediaStoreStandIn;
import r1.ShareMedia;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    /**
     * The Robolectric application, used as the context for every save so that its writes reach the
     * same provider the activity queries.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with an empty image store registered under
        // the real MediaStore authority that both ImageSaver and the activity resolve.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private Uri save() throws InterruptedException {
        Thread.sleep(5); // distinct DATE_TAKEN
        // A nanoTime file name keeps repeated saves from colliding. The returned content Uri ends
        // in the row id, which listsOldestFirstOpensAndRemovesDeleted later compares with
        // ShareMedia.getId.
        return ImageSaver.saveBitmap(ctx, ShareTest.red(), System.nanoTime() + ".jpg");
    }

    // Builds the screen and idles until the scan, run on an Rx io thread, has been handled.
    private MyCreationsActivity open() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which begins the scan.
        MyCreationsActivity a = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        View spinner = a.findViewById(R.id.progress_bar);
        // Polls for at most 10 seconds, sleeping 20 ms between rounds, and leaves as soon as the
        // spinner is GONE. On a timeout it simply returns, so the test's own assertions report the
        // failure.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (spinner.getVisibility() == View.GONE) break;
        }
        // One more idle runs anything posted alongside or after hiding the spinner, such as
        // adapter updates.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Clicks the item at position, checks the request (code 400, MyShareActivity, isfrom true),
     * then delivers RESULT_OK as the share screen would after a delete, and returns the ShareMedia
     * that was passed along.
     */
    private static ShareMedia tap(MyCreationsActivity a, int position) {
        GridView grid = a.findViewById(R.id.creations_gridview);
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(400, started.requestCode);
        assertEquals(MyShareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("isfrom", false));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        return started.intent.getParcelableExtra("media_object");
    }

    @Test
    public void listsOldestFirstOpensAndRemovesDeleted() throws Exception {
        // first is saved before second, so it has the earlier timestamp.
        Uri first = save(), second = save();
        MyCreationsActivity a = open();
        GridView grid = a.findViewById(R.id.creations_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 holding the first save shows the grid is sorted oldest first.
        assertEquals(first.toString(), ((ShareMedia) grid.getAdapter().getItem(0)).getUri());
        assertEquals(View.GONE, a.findViewById(R.id.adContainerView).getVisibility()); // no consent

        // Tapping position 1 both reports the newer image and, through the RESULT_OK reply,
        // removes it, leaving one item.
        assertEquals(second.toString(), tap(a, 1).getUri());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(first.toString(), ((ShareMedia) grid.getAdapter().getItem(0)).getUri());
        assertEquals(View.GONE, a.findViewById(R.id.noImage).getVisibility());

        assertEquals(Long.parseLong(first.getLastPathSegment()), (long) tap(a, 0).getId());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noImage).getVisibility());
    }

    @Test
    public void emptyAlbumShowsEmptyImage() throws Exception {
        MyCreationsActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noImage).getVisibility());
        // With nothing found, the activity never assigns an adapter, so the grid's adapter stays
        // null.
        assertNull(((GridView) a.findViewById(R.id.creations_gridview)).getAdapter());
        assertEquals(View.GONE, a.findViewById(R.id.adContainerView).getVisibility());
    }

    @Test
    public void bannerAddedWithConsentNetworkAndSize() throws Exception {
        save();
        PhotoEffectsPipApplication app = PhotoEffectsPipApplication.getInstance();
        // Consent is gathered before open() so the activity finds it on creation; the callback
        // ignores the outcome.
        app.getConsentManager().gatherConsent(null, e -> { });
        app.getAdManager().setAdSize(BannerSize.adaptiveSize(ctx, 360));
        MyCreationsActivity a = open();
        android.view.ViewGroup box = a.findViewById(R.id.adContainerView);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(1, box.getChildCount());
        assertTrue(box.getChildAt(0) instanceof BannerView);
        // The container takes the pixel height of the 360-wide adaptive banner, so it is sized for
        // the ad before the ad loads.
        assertEquals(BannerSize.adaptiveSize(ctx, 360).heightInPixels(ctx), box.getLayoutParams().height);
    }
}

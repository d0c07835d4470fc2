/*
 * Tests Frames_Activity, the frame grid, with MediaStoreStandIn serving the MediaStore authority.
 * cells flattens the grid into frame icons and ad containers in depth-first child order, so list
 * indexes match on-screen order. The tests check that ad containers shift the frame index a tap
 * reports. They follow a tap through the gallery pick, the 2:3 crop and the editor launch, and
 * check that a cancelled pick starts nothing.
 */
package galsavio.photo_effects_pip;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import galsavio.photo_effects_pip.activity.Frames_Activity;
import galsavio.photo_effects_pip.activity.PipActivity;
import galsavio.photo_effects_pip.crop.CropImage;
import galsavio.photo_effects_pip.custom_gallery.GalleryActivity;
import mediastore.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // initialFrame is static and outlives each test, so it is reset here; a value left by an
        // earlier test then cannot satisfy an assertion.
        PipActivity.initialFrame = -1;
    }

    private static Frames_Activity grid() {
        Frames_Activity frames = Robolectric.buildActivity(Frames_Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return frames;
    }

    /** Frame icons and ad containers in list order. */
    private static List<View> cells(View v, List<View> out) {
        // Matched views are collected without descending into them, so an ad container's own
        // children are not counted.
        if (v.getId() == R.id.newtag || v.getId() == R.id.popup_adplaceholder) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void tapFramePickAndCropOpensEditorWith2by3Photo() throws Exception {
        Frames_Activity frames = grid();
        List<View> cells = cells(frames.findViewById(R.id.oneframe), new ArrayList<>());
        // This is 30 frames plus 3 ad containers, one after every 8 frames, at list positions 8,
        // 17 and 26.
        assertEquals(33, cells.size());
        for (int ad : new int[]{8, 17, 26}) {
            assertEquals(R.id.popup_adplaceholder, cells.get(ad).getId());
            assertEquals(1, ((ViewGroup) cells.get(ad)).getChildCount());
        }
        cells.get(10).performClick();
        // Cell 10 follows one ad cell, the one at 8, so it is frame 10 - 1 = 9.
        assertEquals(9, PipActivity.initialFrame);
        IntentForResult pick = shadowOf(frames).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());

        // Two photos put in the gallery by another app, a second apart, with no DATE_ADDED.
        ContentResolver resolver = frames.getContentResolver();
        Uri photo = null;
        for (String name : new String[]{"older.jpg", "photo.jpg"}) {
            if (photo != null) Thread.sleep(1000);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(photo)) {
                Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The gallery is built from the captured intent, so it gets whatever extras the grid put
        // on the pick request.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // The gallery's list is the first child of its content view.
        AdapterView<?> list = (AdapterView<?>) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        // Newest first: the first cell is the photo inserted last.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(photo, shadowOf(gallery).getResultIntent().getData());

        // Feeding the gallery's own result back makes the grid start the crop screen for request
        // 101.
        shadowOf(frames).receiveResult(pick.intent, RESULT_OK, shadowOf(gallery).getResultIntent());
        IntentForResult crop = shadowOf(frames).getNextStartedActivityForResult();
        assertEquals(101, crop.requestCode);
        assertEquals(2, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(3, crop.intent.getIntExtra("aspectY", 0));
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_save).performClick();
        assertEquals(RESULT_OK, shadowOf(cropper).getResultCode());

        // The crop returns no data intent; the grid must then start PipActivity with the cropped
        // file's path.
        shadowOf(frames).receiveResult(crop.intent, RESULT_OK, null);
        Intent pip = shadowOf(frames).getNextStartedActivity();
        assertEquals(PipActivity.class.getName(), pip.getComponent().getClassName());
        Bitmap cropped = BitmapFactory.decodeFile(pip.getStringExtra("path"));
        // A 300x300 photo at 2:3 keeps its full height of 300 and a width of 300 * 2 / 3 = 200.
        assertEquals(200, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
    }

    @Test
    public void offlineGridHasNoAdCellsAndPositionIsFrame() {
        // With no active network the grid adds no ad cells.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Frames_Activity frames = grid();
        List<View> cells = cells(frames.findViewById(R.id.oneframe), new ArrayList<>());
        assertEquals(30, cells.size());
        cells.get(10).performClick();
        // Without ad cells, cell 10 is frame 10.
        assertEquals(10, PipActivity.initialFrame);
    }

    @Test
    public void cancelledGalleryStartsNothingAndBackClosesGrid() {
        Frames_Activity frames = grid();
        cells(frames.findViewById(R.id.oneframe), new ArrayList<>()).get(0).performClick();
        IntentForResult pick = shadowOf(frames).getNextStartedActivityForResult();
        // The for-result launch also sits in the plain started queue; taking it from both queues
        // leaves the null checks below seeing only what the cancel starts.
        assertSame(pick.intent, shadowOf(frames).getNextStartedActivity());
        shadowOf(frames).receiveResult(pick.intent, RESULT_CANCELED, null);
        assertNull(shadowOf(frames).getNextStartedActivity());
        assertNull(shadowOf(frames).getNextStartedActivityForResult());
        assertFalse(frames.isFinishing());
        // Back on the grid finishes it directly, unlike the home screen's exit prompt.
        frames.onBackPressed();
        assertTrue(frames.isFinishing());
    }
}

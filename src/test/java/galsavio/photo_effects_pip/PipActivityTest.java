/*
 * Drives PipActivity, the picture-in-picture editor, on a 60x90 gradient JPEG written before each
 * test and passed as the "path" extra. The layer shown in blur1 is the photo with a frame mask
 * from MaskResources applied: pixels the mask covers become transparent. The photo view behind it
 * can carry its own effect. Each test waits for all 24 effect thumbnails to finish, then works the
 * panels by synthetic touches and checks the resulting bitmaps pixel by pixel. The confirm dialog,
 * blur bar, gallery and crop round trip, drag and pinch gestures, back-button order and the effect
 * table are also covered. Some checks reach private builders and fields by reflection. Because
 * effect work runs on background threads and AsyncTask in real time, checks poll through waitFor
 * rather than idling once.
 */
package galsavio.photo_effects_pip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import galsavio.photo_effects_pip.activity.PipActivity;
import galsavio.photo_effects_pip.crop.CropImage;
import galsavio.photo_effects_pip.custom_gallery.GalleryActivity;
import mediastore.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {

    private PipActivity pip;
    private String path;
    private Bitmap mask;

    @Before
    public void open() throws Exception {
        // Each pixel of the written JPEG is (x*4, y*2, 0) from picture(), so later checks can
        // predict colours at known coordinates.
        path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg").getPath();
        try (OutputStream out = new FileOutputStream(path)) {
            picture(60, 90, 0).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Set before the activity is built so it starts on mask 0, the same mask decoded into the
        // mask field below.
        PipActivity.initialFrame = 0;
        pip = Robolectric.buildActivity(PipActivity.class, new Intent().putExtra("path", path)).setup().get();
        mask = BitmapFactory.decodeResource(pip.getResources(), MaskResources.maskIds[0]);
        // The list holds one thumbnail per effect mode, 24 in all (see effectTableModes). Waiting
        // for all of them keeps thumbnail work from overlapping each test's own steps.
        waitFor(() -> items(R.id.effects_recyler) == 24);
    }

    @Test
    public void framesPanelReMasks() throws Exception {
        tap(R.id.frames_Button);
        assertEquals(View.VISIBLE, pip.findViewById(R.id.frames_recylerView).getVisibility());
        Bitmap before = shown(R.id.blur1);
        // Position 1 of the frames list selects maskIds[1], and the layer is rebuilt as a new
        // bitmap with that mask's hole.
        item(R.id.frames_recylerView, 1).performClick();
        assertNotSame(before, shown(R.id.blur1));
        assertHole(shown(R.id.blur1), BitmapFactory.decodeResource(pip.getResources(), MaskResources.maskIds[1]));
    }

    @Test
    public void backgroundEffectRendersWithoutDialog() throws Exception {
        tap(R.id.effects_button);
        // foregroundbutton sends effects to the photo view, and no confirmation is asked for.
        pip.findViewById(R.id.foregroundbutton).performClick();
        assertEquals(View.VISIBLE, pip.findViewById(R.id.effects_recyler).getVisibility());
        Bitmap before = shown(R.id.photo);
        // Position 20 is mode 21, because positions count from 0 and modes from 1; mode 21 inverts
        // colours.
        item(R.id.effects_recyler, 20).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        waitFor(() -> shown(R.id.photo) != before);
        Bitmap src = BitmapFactory.decodeFile(path);
        // Inverting every bit and forcing alpha back to 0xFF gives the expected pixel, for example
        // (120, 80, 0) becomes (135, 175, 255).
        assertEquals(~src.getPixel(30, 40) | 0xFF000000, shown(R.id.photo).getPixel(30, 40));
    }

    @Test
    public void confirmDialogBranches() throws Exception {
        tap(R.id.effects_button);
        // backbutton sends effects to the blur1 layer, which asks for confirmation first.
        pip.findViewById(R.id.backbutton).performClick();
        Bitmap before = shown(R.id.blur1);
        item(R.id.effects_recyler, 20).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        click(first, "No,cancel !");
        // 700 ms lets the dialog's dismissal and any posted work finish before it is checked.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertFalse(first.isShowing());
        // Cancelling leaves the very same bitmap object in place, not merely equal pixels.
        assertSame(before, shown(R.id.blur1));
        item(R.id.effects_recyler, 20).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        click(second, "Yes,change it!");
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // Only the confirmed second request renders, so blur1 eventually changes.
        waitFor(() -> shown(R.id.blur1) != before);
        // The foreground layer shows the inverted photo (mode 21) through the mask.
        Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), mask.getWidth(), mask.getHeight(), true);
        int want = ~scaled.getPixel(5, 5), got = shown(R.id.blur1).getPixel(5, 5);
        // Only red and green are compared, within 2, because the expected value comes from the
        // decoded JPEG, which is scaled with filtering, while the activity builds its own copy.
        assertEquals(Color.red(want), Color.red(got), 2);
        assertEquals(Color.green(want), Color.green(got), 2);
        assertHole(shown(R.id.blur1), mask);
        // Confirming cleared previewDirty: the next effect renders with no question.
        Bitmap inverted = shown(R.id.blur1);
        // Position 17 is mode 18. Since the earlier confirmation already ran, this one must render
        // directly.
        item(R.id.effects_recyler, 17).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        waitFor(() -> shown(R.id.blur1) != inverted);
    }

    @Test
    public void blurSeekBarReleaseReBlurs() throws Exception {
        tap(R.id.blur_button);
        assertEquals(View.VISIBLE, pip.findViewById(R.id.blurSeekBarLayout).getVisibility());
        // A touch at the right end releases the bar at 100 (radius 10), at the left end at 0.
        View bar = pip.findViewById(R.id.blurSeekBar);
        Bitmap src = BitmapFactory.decodeFile(path);
        Bitmap before = shown(R.id.blur1);
        // Down and up at the bar's full width move the progress to its maximum before release, and
        // release is what triggers the re-blur.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth(), 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), 5);
        waitFor(() -> shown(R.id.blur1) != before);
        // The expected bitmap is built through the activity's own helpers with scale 0.3 and
        // radius 10, so this checks which arguments the release passes, not the blur itself.
        assertTrue(shown(R.id.blur1).sameAs(pip.applyMask(pip.blurBitmap(src, 0.3f, 10), mask)));
        Bitmap blurred = shown(R.id.blur1);
        touch(bar, MotionEvent.ACTION_DOWN, 0, 5);
        touch(bar, MotionEvent.ACTION_UP, 0, 5);
        waitFor(() -> shown(R.id.blur1) != blurred);
        // At progress 0 the result equals the masked photo with no blur at all. This matches
        // blurBitmap returning null for radius 0 in blurAndMaskOnKnownPixels.
        assertTrue(shown(R.id.blur1).sameAs(pip.applyMask(src, mask)));
    }

    @Test
    public void addPhotoReplacesPhotoAndThumbnails() throws Exception {
        Bitmap oldThumb = shown((ImageView) item(R.id.effects_recyler, 0));
        newPhoto();
        // The new photo is 40 wide, not the first photo's 60, so the photo view shows the gallery
        // pick.
        assertEquals(40, shown(R.id.photo).getWidth());
        // The JPEG was written with blue 200; a tolerance of 8 absorbs compression error.
        assertEquals(200, Color.blue(shown(R.id.photo).getPixel(20, 30)), 8);
        // Thumbnails are rebuilt in the background for the new photo, so the test waits for both a
        // full list and a changed first thumbnail.
        waitFor(() -> items(R.id.effects_recyler) == 24 && shown((ImageView) item(R.id.effects_recyler, 0)) != oldThumb);
        // Thumbnail 0 is mode 1, which leaves pixels unchanged, so its blue is the new photo's
        // 200.
        assertEquals(200, Color.blue(shown((ImageView) item(R.id.effects_recyler, 0)).getPixel(30, 45)), 8);
    }

    @Test
    public void framesAfterEffectAndNewPhoto() throws Exception {
        tap(R.id.effects_button);
        pip.findViewById(R.id.foregroundbutton).performClick();
        Bitmap first = shown(R.id.photo);
        item(R.id.effects_recyler, 20).performClick();
        waitFor(() -> shown(R.id.photo) != first);
        Bitmap oldThumb = shown((ImageView) item(R.id.effects_recyler, 0));
        newPhoto();
        waitFor(() -> items(R.id.effects_recyler) == 24 && shown((ImageView) item(R.id.effects_recyler, 0)) != oldThumb);
        // The earlier effect belonged to the old photo: a new frame masks the new photo.
        item(R.id.frames_recylerView, 1).performClick();
        assertHole(shown(R.id.blur1), BitmapFactory.decodeResource(pip.getResources(), MaskResources.maskIds[1]));
        assertEquals(40, shown(R.id.photo).getWidth());
        // An effect on the new photo's background, then another frame.
        Bitmap photo = shown(R.id.photo);
        item(R.id.effects_recyler, 20).performClick();
        waitFor(() -> shown(R.id.photo) != photo);
        item(R.id.frames_recylerView, 2).performClick();
        assertHole(shown(R.id.blur1), BitmapFactory.decodeResource(pip.getResources(), MaskResources.maskIds[2]));
        // Pixel (0,0) of the masked layer has blue near 200, so the layer comes from the new photo
        // and not from the old one (blue 0).
        assertEquals(200, Color.blue(shown(R.id.blur1).getPixel(0, 0)), 8);
    }

    @Test
    public void thumbnailsBuildBesidePreview() throws Exception {
        // A thumbnail thread and the preview task run their pixel loops at the same time.
        Bitmap big = picture(200, 300, 100);
        // Both reference results are computed alone first, so later concurrent runs can be
        // compared against them.
        Bitmap want = pip.applyEffectByIndex(3, big), preview = build("buildBackgroundEffect", 2);
        Bitmap[] got = new Bitmap[1];
        Thread thumbs = new Thread(() -> got[0] = pip.applyEffectByIndex(3, big));
        thumbs.start();
        // do-while makes at least one comparison even if the thread ends at once. If the thumbnail
        // thread's pixel loop and the preview build disturbed each other, either this comparison
        // or the join check below would differ.
        do assertTrue(same(preview, build("buildBackgroundEffect", 2))); while (thumbs.isAlive());
        thumbs.join();
        assertTrue(same(want, got[0]));
    }

    // Add photo -> gallery -> crop: a 40x60 photo with blue 200 replaces the photo.
    private void newPhoto() throws Exception {
        // Registered only here: the gallery pick needs a provider to insert into and read from,
        // while open() reads a plain file.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        tap(R.id.addphoto);
        Intent gallery = shadowOf(pip).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "b.jpg");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures");
        // Inserting the row first yields a Uri; the JPEG bytes are then written to it through the
        // resolver.
        Uri uri = pip.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = pip.getContentResolver().openOutputStream(uri)) {
            picture(40, 60, 200).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Returning the Uri as the gallery result makes the activity start CropImage next.
        shadowOf(pip).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadowOf(pip).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // A RESULT_OK with null data from the crop is enough to finish the replacement.
        shadowOf(pip).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void dragAndPinchMoveAndScalePhoto() throws Exception {
        View photo = pip.findViewById(R.id.photo);
        // As on a device, the touches reach the photo through its parent, in the parent's coordinates.
        View parent = (View) photo.getParent();
        // Down at (10,10) and a move to (40,30) give a translation of (30,20).
        touch(parent, MotionEvent.ACTION_DOWN, 10, 10);
        touch(parent, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(20f, photo.getTranslationY(), 0.01f);
        // The pointer-index bits mark pointer 1 as the new finger. Fingers 100 px apart (40 to
        // 140) become the reference distance.
        touch(parent, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 30, 140, 30);
        // Fingers held at twice their distance hold the scale at 2.
        for (int move = 0; move < 2; move++) {
            // 240 - 40 = 200 px is twice the reference distance. Repeating the move must keep the
            // scale at 2, not compound it to 4.
            touch(parent, MotionEvent.ACTION_MOVE, 40, 30, 240, 30);
            assertEquals(2f, photo.getScaleX(), 0.01f);
            assertEquals(2f, photo.getScaleY(), 0.01f);
        }
    }

    @Test
    public void backClosesPanelsFirst() throws Exception {
        tap(R.id.frames_Button);
        // Each back press undoes one level: first the frames list hides.
        pip.onBackPressed();
        assertEquals(View.INVISIBLE, pip.findViewById(R.id.frames_recylerView).getVisibility());
        tap(R.id.effects_button);
        pip.findViewById(R.id.backbutton).performClick();
        // Next the effects list hides while the button row stays visible. Then the button row
        // hides, and only the last press finishes the activity.
        pip.onBackPressed();
        assertEquals(View.INVISIBLE, pip.findViewById(R.id.effects_recyler).getVisibility());
        assertEquals(View.VISIBLE, pip.findViewById(R.id.buttonlay).getVisibility());
        pip.onBackPressed();
        assertEquals(View.INVISIBLE, pip.findViewById(R.id.buttonlay).getVisibility());
        assertFalse(pip.isFinishing());
        pip.onBackPressed();
        assertTrue(pip.isFinishing());
    }

    @Test
    public void effectTableModes() throws Exception {
        // Before any effect, baseBitmap holds the same pixels as originalBitmap.
        Bitmap in = (Bitmap) field("originalBitmap"), base = (Bitmap) field("baseBitmap");
        assertTrue(same(base, in));
        // For every mode, the two reflective builders and applyEffectByIndex must agree and keep
        // the input size. Mode 1 hands back the stored bitmaps themselves, and every other mode
        // changes pixels.
        for (int mode = 1; mode <= 24; mode++) {
            Bitmap fg = build("buildForegroundEffect", mode), bg = build("buildBackgroundEffect", mode);
            String m = "mode " + mode;
            assertTrue(m, fg.getWidth() == in.getWidth() && fg.getHeight() == in.getHeight());
            assertTrue(m, same(bg, fg));
            assertTrue(m, same(pip.applyEffectByIndex(mode, in), fg));
            if (mode == 1) {
                assertSame(in, fg);
                assertSame(base, bg);
            } else {
                assertFalse(m, same(fg, in));
            }
        }
    }

    @Test
    public void blurAndMaskOnKnownPixels() throws Exception {
        Bitmap line = Bitmap.createBitmap(new int[]{Color.BLACK, Color.BLACK, Color.WHITE, Color.BLACK, Color.BLACK}, 5, 1, Bitmap.Config.ARGB_8888);
        int[] px = new int[5];
        // With radius 1, the white centre drops to 0x7F, about half, and its neighbours rise to
        // 0x3F, about a quarter, while the ends stay black.
        pip.blurBitmap(line, 1f, 1).getPixels(px, 0, 5, 0, 0, 5, 1);
        assertArrayEquals(new int[]{0xFF000000, 0xFF3F3F3F, 0xFF7F7F7F, 0xFF3F3F3F, 0xFF000000}, px);
        // Radius 0 yields null rather than a copy.
        assertNull(pip.blurBitmap(line, 1f, 0));
        // A 4x6 mask that is opaque black only on the square x 1..2, y 2..3.
        Bitmap hole = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
        hole.eraseColor(Color.TRANSPARENT);
        for (int y = 2; y < 4; y++) for (int x = 1; x < 3; x++) hole.setPixel(x, y, Color.BLACK);
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The 2x2 red input comes out at the mask's 4x6 size. It is red where the mask is clear
        // and 0, fully transparent black, inside the square.
        Bitmap out = pip.applyMask(red, hole);
        assertHole(out, hole);
        assertEquals(Color.RED, out.getPixel(0, 0));
        assertEquals(0, out.getPixel(2, 3));
    }

    // Every pixel the mask covers is a transparent hole; every pixel it leaves clear is opaque.
    static void assertHole(Bitmap result, Bitmap mask) {
        assertEquals(mask.getWidth(), result.getWidth());
        assertEquals(mask.getHeight(), result.getHeight());
        for (int y = 0; y < mask.getHeight(); y++) {
            for (int x = 0; x < mask.getWidth(); x++) {
                int m = Color.alpha(mask.getPixel(x, y));
                // Pixels with partial mask alpha, between 0 and 255, are not checked.
                if (m == 255) assertEquals(0, Color.alpha(result.getPixel(x, y)));
                if (m == 0) assertEquals(255, Color.alpha(result.getPixel(x, y)));
            }
        }
    }

    // Same size and pixels (sameAs also compares the alpha type, which differs between a decoded
    // JPEG and a new bitmap).
    static boolean same(Bitmap a, Bitmap b) {
        int w = a.getWidth(), h = a.getHeight();
        if (w != b.getWidth() || h != b.getHeight()) return false;
        // getPixels returns unpremultiplied ARGB ints, so the arrays compare colour and alpha
        // regardless of the bitmaps' alpha type.
        int[] pa = new int[w * h], pb = new int[w * h];
        a.getPixels(pa, 0, w, 0, 0, w, h);
        b.getPixels(pb, 0, w, 0, 0, w, h);
        return Arrays.equals(pa, pb);
    }

    static Bitmap picture(int w, int h, int blue) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Red grows 4 per column and green 2 per row; blue is fixed by the caller.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.setPixel(x, y, Color.rgb(x * 4, y * 2, blue));
        return b;
    }

    // Background work (threads, AsyncTask) runs in real time: idle until done, with a limit.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper every 20 ms for up to 60 seconds, so results posted from
        // background threads get delivered.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Invokes a private int-argument builder by reflection so its output can be checked apart from
     * the views.
     */
    private Bitmap build(String name, int mode) throws Exception {
        Method m = PipActivity.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        return (Bitmap) m.invoke(pip, mode);
    }

    private Object field(String name) throws Exception {
        Field f = PipActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(pip);
    }

    private Bitmap shown(int id) {
        return shown((ImageView) pip.findViewById(id));
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; anything else throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private ViewGroup list(int id) {
        ViewGroup rv = pip.findViewById(id);
        // Items sit two levels down: the view's first child, then that child's first child, whose
        // children are the item views. It returns null while nothing is added yet, so items()
        // reads 0 during thumbnail building.
        return rv.getChildCount() == 0 ? null : (ViewGroup) ((ViewGroup) rv.getChildAt(0)).getChildAt(0);
    }

    private int items(int id) {
        return list(id) == null ? 0 : list(id).getChildCount();
    }

    private View item(int id, int position) {
        return list(id).getChildAt(position);
    }

    /**
     * A real down/up pair rather than performClick, so views that react to touch events respond.
     * The idle then runs what the tap posted.
     */
    private void tap(int id) {
        View v = pip.findViewById(id);
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view in the dialog window whose text matches; it throws if none is
        // found.
        found.get(0).performClick();
    }

    // xy holds one x,y pair per pointer.
    private static void touch(View v, int action, float... xy) {
        // Pointer ids run from 0 to n-1 in pair order, so the second pair is pointer 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (props[i] = new MotionEvent.PointerProperties()).id = i;
            (coords[i] = new MotionEvent.PointerCoords()).setAxisValue(MotionEvent.AXIS_X, xy[2 * i]);
            coords[i].setAxisValue(MotionEvent.AXIS_Y, xy[2 * i + 1]);
        }
        // Event and down times 0, no meta or button state, precision 1, and device, edge, source
        // and flags all 0.
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the MotionEvent pool once it has been dispatched.
        e.recycle();
    }
}

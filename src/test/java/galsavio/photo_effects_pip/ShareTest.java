/*
 * Tests saving and sharing: PipActivity's done button writes the composed image into the app album
 * and opens MyShareActivity. The share screen's buttons are then exercised against a MediaStore
 * provider that setUp registers before each test. share() saves a red 40x60 image and opens the
 * share screen on it. album() reads back the rows in the bucket named AppPaths.folderName, so
 * tests can check what was stored and deleted. The tests cover sending to an installed or missing
 * app, the chooser, the delete dialog with cancel, confirm and a refusing provider, the wallpaper
 * picker with the clock engine drawing, and the way home. red(), touch() and PipActivityTest.click
 * are shared with the other test classes.
 */
package galsavio.photo_effects_pip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import galsavio.photo_effects_pip.activity.LauncherActivity;
import galsavio.photo_effects_pip.activity.MyShareActivity;
import galsavio.photo_effects_pip.activity.PipActivity;
import mediastore.MediaStoreStandIn;
import r1.ShareMedia;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Uri uri;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    static Bitmap red() {
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    static void touch(View v) {
        // A down and up at (1,1) are enough for the view to register a click.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private Cursor album() {
        // Column 0 is the row id and column 1 the file path; the bucket filter keeps only images
        // in the app's album folder.
        return ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"},
                "bucket_display_name=?", new String[]{AppPaths.folderName}, null);
    }

    private MyShareActivity share() {
        // The Uri is kept in a field so send tests can compare it with EXTRA_STREAM. The id is
        // taken from its last segment, as the creations grid does.
        uri = ImageSaver.saveBitmap(ctx, red(), "a.jpg");
        ShareMedia m = new ShareMedia();
        m.setUri(uri.toString());
        m.setId(Long.parseLong(uri.getLastPathSegment()));
        return Robolectric.buildActivity(MyShareActivity.class, new Intent(ctx, MyShareActivity.class).putExtra("media_object", m)).setup().get();
    }

    private Intent tapShare(MyShareActivity a, int id) {
        a.findViewById(id).performClick();
        // After 300 ms of idling, any start posted by the click has happened.
        // getNextStartedActivity returns null when nothing started, as for a missing app.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void doneSavesToAlbumAndOpensShare() throws Exception {
        File photo = new File(ctx.getFilesDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PipActivity pip = Robolectric.buildActivity(PipActivity.class, new Intent(ctx, PipActivity.class).putExtra("path", photo.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        touch(pip.findViewById(R.id.done));
        Intent next = shadowOf(pip).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), next.getComponent().getClassName());
        ShareMedia m = next.getParcelableExtra("media_object");
        try (Cursor c = album()) {
            assertTrue(c.moveToFirst());
            // The album's first row is the one the done button saved, and its id travels in the
            // ShareMedia extra.
            assertEquals(c.getLong(0), (long) m.getId());
        }
        Bitmap saved = BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(Uri.parse(m.getUri())));
        // The saved image is as wide as main_layout, so it is a capture of that layout.
        assertEquals(pip.findViewById(R.id.main_layout).getWidth(), saved.getWidth());
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, next).setup().get();
        assertEquals(saved.getWidth(), ((ImageView) share.findViewById(R.id.image_content)).getDrawable().getIntrinsicWidth());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, exactly one view has been placed into the ad placeholder.
        assertEquals(1, ((ViewGroup) share.findViewById(R.id.popup_adplaceholder)).getChildCount());
    }

    @Test
    public void installedAppGetsTheImage() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.whatsapp";
        // Registers the package so the package manager reports it as installed.
        shadowOf(ctx.getPackageManager()).installPackage(p);
        Intent sent = tapShare(share(), R.id.whatsapp);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The send targets that package directly and carries the saved image's Uri.
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingAppShowsToast() {
        assertNull(tapShare(share(), R.id.facebook));
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensChooser() {
        Intent sent = tapShare(share(), R.id.more);
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent carries
        // the image Uri.
        assertEquals(uri, ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void press(Dialog d, String text) {
        PipActivityTest.click(d, text);
        // 700 ms covers the dialog's dismissal and the delayed work of the chosen button.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
    }

    @Test
    public void deleteCancelKeepsThenConfirmRemoves() {
        MyShareActivity a = share();
        touch(a.findViewById(R.id.delete));
        Dialog d = ShadowDialog.getLatestDialog();
        press(d, "No,cancel !");
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        File file;
        try (Cursor c = album()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The file path is read before the delete so that its later absence shows the delete
            // removed the file and not just the row.
            file = new File(c.getString(1));
        }
        assertTrue(file.exists());
        touch(a.findViewById(R.id.delete));
        press(ShadowDialog.getLatestDialog(), "Yes,delete it!");
        try (Cursor c = album()) {
            assertEquals(0, c.getCount());
        }
        assertFalse(file.exists());
        // RESULT_OK is what MyCreationsTest feeds the grid to drop the deleted item.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    // A provider that refuses the delete with a plain SecurityException, which has no user action.
    public static class RefusingStore extends MediaStoreStandIn {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new SecurityException("not allowed");
        }
    }

    @Test
    public void refusedDeleteKeepsImage() {
        // Replaces the provider registered in setUp, so the saved row cannot be removed.
        Robolectric.setupContentProvider(RefusingStore.class, MediaStore.AUTHORITY);
        MyShareActivity a = share();
        touch(a.findViewById(R.id.delete));
        press(ShadowDialog.getLatestDialog(), "Yes,delete it!");
        try (Cursor c = album()) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void wallpaperStoresPathOpensPickerAndClockDrawsIt() {
        MyShareActivity a = share();
        touch(a.findViewById(R.id.setwall));
        String path;
        try (Cursor c = album()) {
            c.moveToFirst();
            path = c.getString(1);
        }
        // The album file's path is stored under "bgImagePref" before the live wallpaper picker
        // opens.
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(ctx).getString("bgImagePref", null));
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(ctx, SunsetClock.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The engine is created directly from the service, and one frame is drawn into an 80x160
        // bitmap instead of a surface.
        SunsetClock.ClockEngine engine = (SunsetClock.ClockEngine) Robolectric.setupService(SunsetClock.class).onCreateEngine();
        Bitmap surface = Bitmap.createBitmap(80, 160, Bitmap.Config.ARGB_8888);
        engine.drawFrame(new Canvas(surface));
        int px = surface.getPixel(2, 150);
        // Near the bottom left the frame is strongly red with little green.
        assertTrue(Color.red(px) > 200 && Color.green(px) < 60);
    }

    @Test
    public void homeReturnsToLauncherClearingTop() {
        MyShareActivity a = share();
        touch(a.findViewById(R.id.home));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to an existing launcher instead of stacking a new one, and the share
        // screen finishes itself.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }
}

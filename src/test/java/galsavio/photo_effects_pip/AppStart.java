/*
 * Launches SplashActivity as the launcher would, with MediaStoreStandIn serving the MediaStore
 * authority, waits for the splash to start its next activity, then builds that activity from the
 * same intent. show idles the main looper, draws each activity's window into a bitmap and writes
 * it as a PNG named after the activity class under target/screens, printing the name.
 */
package galsavio.photo_effects_pip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galsavio.photo_effects_pip.activities.SplashActivity;
import mediastore.MediaStoreStandIn;

/**
 * Start example (mvn -B -ntp test -Dtest=AppStart): does the host's part of a launcher start and
 * writes a picture of each screen shown to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(splash);
        Intent next = null;
        // Idling every 100 ms runs the splash's posted and delayed work; polling stops at the
        // first started intent or after 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The started intent only names its class, so the class is loaded by name to build the
        // real activity with that intent and its extras.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(screen, next).setup().get());
    }

    private static void show(Activity activity) throws Exception {
        // Running pending main-thread work first lets layout give the decor view the width and
        // height that the bitmap takes.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name);
    }
}

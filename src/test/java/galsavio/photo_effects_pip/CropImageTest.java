/*
 * Runs CropImage on a 201x400 JPEG at a 2:3 aspect. Saving after dragging the box far downward
 * must overwrite the file with a full-width crop from the bottom of the photo. Cancelling must
 * report RESULT_CANCELED, finish, and leave the file's bytes as they were.
 */
package galsavio.photo_effects_pip;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galsavio.photo_effects_pip.crop.CropImage;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    /** A 201x400 JPEG, red in its top quarter, blue elsewhere, opened for a 2:3 crop. */
    private static CropImage open(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(201, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        // Clipping to the top 100 rows paints only that quarter red.
        canvas.clipRect(0, 0, 201, 100);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", file.getPath()).putExtra("aspectX", 2).putExtra("aspectY", 3);
        return Robolectric.buildActivity(CropImage.class, intent).setup().get();
    }

    @Test
    public void boxDraggedToTheBottomEdgeOfAnOddSizedPhotoIsCropped() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.jpg");
        CropImage crop = open(file);
        View box = crop.findViewById(R.id.crop_view);
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // The move to y 2000 goes far past the photo, so the assertions below hold only if the box
        // stops at the bottom edge.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 2000, 0));
        crop.findViewById(R.id.crop_save).performClick();
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(201, saved.getWidth());
        // Full width 201 at 2:3 needs 301.5 rows, and the file has 302. Starting at row 400 - 302
        // = 98, saved row 10 is photo row 108, which lies in the blue part.
        assertEquals(302, saved.getHeight());
        // Moved to the bottom edge: the red quarter is left out but for its last rows.
        assertTrue(Color.blue(saved.getPixel(100, 10)) > 200);
        // The loose thresholds allow for JPEG blurring the colours.
        assertTrue(Color.red(saved.getPixel(100, 10)) < 60);
    }

    @Test
    public void cancelLeavesTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.jpg");
        CropImage crop = open(file);
        // The bytes are read after open wrote the photo, so the comparison covers only what cancel
        // does.
        byte[] before = Files.readAllBytes(file.toPath());
        crop.findViewById(R.id.crop_cancel).performClick();
        assertEquals(RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }
}

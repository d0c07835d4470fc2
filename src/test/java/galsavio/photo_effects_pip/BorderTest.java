/*
 * Checks the border button of PipActivity and the touch rules of ColorPickerDialog under
 * Robolectric. The first test opens the editor on a yellow JPEG, turns the border on, picks blue
 * in the dialog that appears, inspects the glow bitmap, then turns the border off again. The
 * second drives the hue bar, the saturation-brightness square and the alpha bar with raw touches,
 * including points outside them, and checks what OK and Cancel report to the listener.
 */
package galsavio.photo_effects_pip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import galsavio.photo_effects_pip.activity.PipActivity;

@RunWith(RobolectricTestRunner.class)
public class BorderTest {

    private static void touch(View v, int action, float x, float y) {
        // Coordinates are relative to the view receiving the event, because the event is
        // dispatched to that view directly rather than through its window.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        // A click produced by a touch is posted rather than run at once, so the looper is idled to
        // let the button's handler act.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void borderOnPicksColourAndDrawsGlowOffHidesIt() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap src = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().putExtra("path", photo.getPath());
        PipActivity pip = Robolectric.buildActivity(PipActivity.class, intent).setup().visible().get();
        View button = pip.findViewById(R.id.boarder_Button);
        TextView label = pip.findViewById(R.id.bordertext);
        ImageView border = pip.findViewById(R.id.bordereffect);

        tap(button);
        assertEquals("BORDER OFF", label.getText().toString());
        assertEquals(View.VISIBLE, border.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
        View satBri = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        // hue 240 (blue) is a third of the way down the bar; full saturation and value top right
        touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getMeasuredHeight() / 3f);
        // Releasing on the square instead of pressing shows that an up event alone also sets the
        // colour.
        touch(satBri, MotionEvent.ACTION_UP, satBri.getMeasuredWidth(), 0);
        // button1 is the OK button; the second test shows that it reports the colour and closes
        // the dialog.
        dialog.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        Bitmap glow = ((BitmapDrawable) border.getDrawable()).getBitmap();
        int w = glow.getWidth(), h = glow.getHeight();
        for (int p : new int[]{glow.getPixel(0, h / 2), glow.getPixel(w / 2, 0),
                glow.getPixel(w - 1, h / 2), glow.getPixel(w / 2, h - 1)}) {
            assertTrue(Integer.toHexString(p), Color.alpha(p) > 128 && Color.blue(p) > 200
                    && Color.red(p) < 40 && Color.green(p) < 40);
        }
        // The centre pixel must be fully transparent: the glow only colours the frame.
        assertEquals(0, Color.alpha(glow.getPixel(w / 2, h / 2)));

        tap(button);
        assertEquals("BORDER ON", label.getText().toString());
        assertNotEquals(View.VISIBLE, border.getVisibility());
    }

    @Test
    public void pickerTouchRulesOkAndCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] picked = {0, 0};
        // picked[0] counts listener calls and picked[1] holds the last colour, both reached by the
        // lambda through an array.
        ColorPickerDialog.OnColorPickedListener listener = (d, c) -> { picked[0]++; picked[1] = c; };
        ColorPickerDialog picker = new ColorPickerDialog(activity, activity, Color.GREEN, true, listener);
        picker.show();
        shadowOf(Looper.getMainLooper()).idle();
        int hueH = picker.hueView.getMeasuredHeight();
        int sw = picker.satBriView.getMeasuredWidth(), sh = picker.satBriView.getMeasuredHeight();
        int alphaH = picker.alphaCheckered.getMeasuredHeight();

        touch(picker.hueView, MotionEvent.ACTION_DOWN, 5, hueH + 40);
        assertTrue(picker.hsv[0] > 0f && picker.hsv[0] < 0.01f); // clamped just under the bottom
        touch(picker.hueView, MotionEvent.ACTION_MOVE, 5, 0);
        assertEquals(0f, picker.hsv[0], 0f); // top edge: 360 folds to 0
        // A quarter of the way across and three quarters down gives saturation x / w = 0.25 and
        // brightness 1 - y / h = 0.25.
        touch(picker.satBriView, MotionEvent.ACTION_DOWN, sw / 4f, sh * 3 / 4f);
        assertEquals(0.25f, picker.hsv[1], 1e-4f);
        assertEquals(0.25f, picker.hsv[2], 1e-4f);
        touch(picker.satBriView, MotionEvent.ACTION_MOVE, sw + 30, -30);
        assertEquals(1f, picker.hsv[1], 0f);
        assertEquals(1f, picker.hsv[2], 0f);
        // A point above the alpha bar clamps to fully opaque 255, and its bottom edge gives 0.
        touch(picker.alphaCheckered, MotionEvent.ACTION_DOWN, 5, -10);
        assertEquals(255, picker.alpha);
        touch(picker.alphaCheckered, MotionEvent.ACTION_MOVE, 5, alphaH);
        assertEquals(0, picker.alpha);
        touch(picker.alphaCheckered, MotionEvent.ACTION_UP, 5, alphaH / 2f);
        // Hue is now 0 with saturation and brightness at 1, so the colour is pure red, and the
        // half-way alpha touch gives 0x80.
        assertEquals(0x80FF0000, ((ColorDrawable) picker.newColor.getBackground()).getColor());
        // The touches so far have not called the listener; only a button does.
        assertEquals(0, picked[0]);

        picker.dialog.findViewById(R.id.button1).performClick();
        assertEquals(1, picked[0]);
        assertEquals(0x80FF0000, picked[1]);
        assertFalse(picker.dialog.isShowing());

        ColorPickerDialog cancelled = new ColorPickerDialog(activity, activity, Color.BLUE, true, listener);
        cancelled.show();
        // button2 is Cancel: it closes the dialog without calling the listener, so the count stays
        // at 1.
        cancelled.dialog.findViewById(R.id.button2).performClick();
        assertFalse(cancelled.dialog.isShowing());
        assertEquals(1, picked[0]);
    }
}

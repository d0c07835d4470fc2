/*
 * Loads the image file named in its intent and lets the user slide a fixed-aspect crop box over it
 * in CropView. Save overwrites that same file with the cropped region. CropView keeps the box in
 * picture pixels. onDraw builds the picture-to-view matrix, and onTouchEvent reads its scale to
 * turn finger movement into picture pixels. A decode failure or Cancel ends with RESULT_CANCELED.
 */
package galsavio.photo_effects_pip.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import galsavio.photo_effects_pip.R;

/**
 * Crops the picture at extra "image-path" to a box of aspectX:aspectY that the user moves. Save
 * writes the crop back to the same file as JPEG (scaled to outputX x outputY when both are above
 * 0) and returns RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

    private String imagePath;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        Bundle extras = getIntent().getExtras();
        // The same path is read here and overwritten by save.
        imagePath = extras.getString("image-path");
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // A missing or undecodable file ends the screen before any view is set up.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = findViewById(R.id.crop_view);
        cropView.setImage(bitmap, extras.getInt("aspectX"), extras.getInt("aspectY"));
        // Read at click time; an absent extra gives 0 from getInt, and save then keeps the crop's
        // own pixel size.
        findViewById(R.id.crop_save).setOnClickListener(v -> save(extras.getInt("outputX"), extras.getInt("outputY")));
        findViewById(R.id.crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void save(int outputX, int outputY) {
        Bitmap crop = cropView.getCrop();
        if (outputX > 0 && outputY > 0) {
            crop = Bitmap.createScaledBitmap(crop, outputX, outputY, true);
        }
        // RESULT_OK is set after compress. An IOException from opening or closing the stream
        // replaces it with RESULT_CANCELED.
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Shows the picture fitted to the view with the crop box over it; dragging moves the box,
     * which stays inside the picture.
     */
    public static class CropView extends View {

        /**
         * Translucent black drawn over the four bands outside the box.
         */
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        /**
         * Rebuilt in each onDraw and read by onTouchEvent for its scale.
         */
        private final Matrix toView = new Matrix();
        private Bitmap image;
        /**
         * Crop box in picture pixels: the largest of the aspect that fits, centred at first.
         */
        private final RectF box = new RectF();
        /**
         * Last touch position in view pixels, so each MOVE applies only the change since the
         * previous event.
         */
        private float lastX;
        private float lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            shade.setColor(0x88000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
        }

        void setImage(Bitmap bitmap, int aspectX, int aspectY) {
            image = bitmap;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                // Compares w/h with aspectX/aspectY by cross-multiplying. A 4000x3000 picture at
                // 1:1 is wider than the aspect, so the box is 3000x3000 starting at x 500.
                if (w * aspectY > h * aspectX) {
                    w = Math.round(h * aspectX / aspectY);
                } else {
                    h = Math.round(w * aspectY / aspectX);
                }
            }
            float left = (bitmap.getWidth() - w) / 2;
            float top = (bitmap.getHeight() - h) / 2;
            box.set(left, top, left + w, top + h);
            invalidate();
        }

        Bitmap getCrop() {
            return Bitmap.createBitmap(image, Math.round(box.left), Math.round(box.top),
                    Math.round(box.width()), Math.round(box.height()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Skips drawing before setImage, or before layout gives the view a width.
            if (image == null || getWidth() == 0) return;
            // Fit-centre: the smaller scale shows the whole picture. A 4000x3000 picture in a
            // 1080x1200 view scales by 0.27, leaving 195-pixel bands above and below.
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
            canvas.drawBitmap(image, toView, null);
            RectF shown = new RectF();
            toView.mapRect(shown, box);
            // Four rectangles above, below, left and right of the box, so the shade never darkens
            // the box itself.
            canvas.drawRect(0, 0, getWidth(), shown.top, shade);
            canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, shown.top, shown.left, shown.bottom, shade);
            canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shade);
            canvas.drawRect(shown, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE && image != null) {
                // Length of a unit radius after the matrix, which equals the view pixels per
                // picture pixel, since toView only scales uniformly and translates.
                float scale = toView.mapRadius(1f);
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                // Keeps the box inside the picture. With left 500 and right 3500 on a 4000-wide
                // picture, dx is limited to -500..500.
                dx = Math.max(-box.left, Math.min(dx, image.getWidth() - box.right));
                dy = Math.max(-box.top, Math.min(dy, image.getHeight() - box.bottom));
                box.offset(dx, dy);
                invalidate();
            }
            // Recorded for every action, DOWN included, so a drag's first MOVE measures from where
            // the finger went down; returning true keeps the gesture's later events coming here.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}

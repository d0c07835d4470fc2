/*
 * Wallpaper service whose engine redraws about once a second while visible. Each frame shows the
 * picture whose path is stored under "bgImagePref" in the default shared preferences, cropped to
 * fill the surface, with the current time drawn over it. Visibility and surface callbacks start or
 * stop a repeating redraw posted to a main-looper Handler. Each frame re-reads the preference and
 * decodes the file afresh, so a newly chosen picture appears on the next tick.
 */
package galsavio.photo_effects_pip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;

import java.util.Date;

/**
 * Live wallpaper that shows the picture chosen on the share screen (pref "bgImagePref"), scaled
 * to fill the screen, with the time over it.
 */
public class SunsetClock extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    class ClockEngine extends Engine {

        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * One fixed Runnable, so removeCallbacks can find and cancel the pending redraw.
         */
        private final Runnable drawRunner = this::draw;
        private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Decides whether draw() schedules the next tick; cleared when the wallpaper is hidden or
         * its surface is destroyed.
         */
        private boolean visible;

        ClockEngine() {
            timePaint.setColor(Color.WHITE);
            timePaint.setTextAlign(Paint.Align.CENTER);
            timePaint.setShadowLayer(6, 0, 0, Color.BLACK);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) draw();
            else handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            // lockCanvas can return null when the surface is not ready; then nothing is drawn, but
            // the next tick is still scheduled.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    drawFrame(canvas);
                } finally {
                    // In finally so the canvas is posted and unlocked even if drawFrame throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing before posting keeps at most one pending redraw, even when a surface change
            // calls draw while the timer is already running.
            handler.removeCallbacks(drawRunner);
            if (visible) handler.postDelayed(drawRunner, 1000);
        }

        void drawFrame(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            String path = PreferenceManager.getDefaultSharedPreferences(SunsetClock.this).getString("bgImagePref", null);
            // A missing preference or an unreadable file leaves just the black background with the
            // time.
            Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
            if (picture != null) {
                // Centre-crop: the larger of the two scales fills the screen.
                float scale = Math.max((float) canvas.getWidth() / picture.getWidth(), (float) canvas.getHeight() / picture.getHeight());
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // Splits the overflow evenly. A 1000x1000 picture on a 1080x1920 screen scales by
                // 1.92 to 1920x1920 and shifts 420 pixels left.
                matrix.postTranslate((canvas.getWidth() - picture.getWidth() * scale) / 2, (canvas.getHeight() - picture.getHeight() * scale) / 2);
                canvas.drawBitmap(picture, matrix, null);
            }
            // Text is a sixth of the width, centred horizontally, with its baseline a quarter of
            // the way down. getTimeFormat follows the device's 12- or 24-hour setting.
            timePaint.setTextSize(canvas.getWidth() / 6f);
            canvas.drawText(DateFormat.getTimeFormat(SunsetClock.this).format(new Date()), canvas.getWidth() / 2f, canvas.getHeight() / 4f, timePaint);
        }
    }
}

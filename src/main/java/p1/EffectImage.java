package p1;

import android.graphics.Bitmap;

import c6.BitmapPixels;

/**
 * A picture being worked on: sourceBitmap is the input (never written), pixels are what effects
 * change, and render() writes them into workBitmap, which starts as a copy of the input.
 */
public class EffectImage {

    public Bitmap sourceBitmap;
    public Bitmap workBitmap;
    final int width;
    final int height;
    final int[] pixels;

    public EffectImage(Bitmap bitmap) {
        sourceBitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = BitmapPixels.getPixels(bitmap);
        workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void render() {
        workBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public Bitmap getResult() {
        return workBitmap;
    }
}

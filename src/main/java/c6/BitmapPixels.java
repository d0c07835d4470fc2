package c6;

import android.graphics.Bitmap;

/** Reads a bitmap's pixels as one ARGB array, row by row. */
public class BitmapPixels {

    public static int[] getPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}

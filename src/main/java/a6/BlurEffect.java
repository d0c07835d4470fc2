/*
 * Replaces each pixel of a w by h ARGB array with the mean of its 3x3 neighbourhood. The results
 * go into a new array, so every read sees unblurred input.
 */
package a6;

/** 3x3 box blur; pixels past the edge repeat the edge pixel, alpha is kept. */
public class BlurEffect implements ImageEffect {

    @Override
    public int[] process(int[] pixels, int w, int h) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int c = pixels[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                    }
                }
                // Each sum is at most 9 * 255 = 2295, so dividing by 9 stays in 0..255 and
                // truncates. For example, eight 100s and one 101 give 901 / 9 = 100.
                out[y * w + x] = (pixels[y * w + x] & 0xFF000000) | (r / 9) << 16 | (g / 9) << 8 | (b / 9);
            }
        }
        return out;
    }
}

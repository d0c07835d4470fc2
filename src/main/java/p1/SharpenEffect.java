/*
 * Sharpens an EffectImage's pixels in place, reading neighbours from a copy taken first.
 */
package p1;

/** Sharpens with the 3x3 kernel 0 -1 0 / -1 5 -1 / 0 -1 0; edges repeat, alpha is kept. */
public class SharpenEffect implements Effect {

    private static final int[] kernel = {0, -1, 0, -1, 5, -1, 0, -1, 0};

    @Override
    public EffectImage apply(EffectImage image) {
        int w = image.width;
        int h = image.height;
        // Without this copy, pixels already rewritten would feed into their neighbours' sums.
        int[] src = image.pixels.clone();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    // k / 3 - 1 and k % 3 - 1 give row and column offsets of -1..1; clamped
                    // coordinates repeat the edge pixels.
                    int c = src[Math.min(h - 1, Math.max(0, y + k / 3 - 1)) * w + Math.min(w - 1, Math.max(0, x + k % 3 - 1))];
                    r += kernel[k] * ((c >> 16) & 0xFF);
                    g += kernel[k] * ((c >> 8) & 0xFF);
                    b += kernel[k] * (c & 0xFF);
                }
                // A flat area is unchanged because the kernel sums to 1; sums outside 0..255 are
                // clamped.
                image.pixels[y * w + x] = (src[y * w + x] & 0xFF000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
            }
        }
        return image;
    }

    private int clamp(int v) {
        return Math.min(255, Math.max(0, v));
    }
}

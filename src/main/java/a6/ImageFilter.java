/*
 * Turns each pixel of a w by h ARGB array into a grey level, written into a new array. The level
 * is set by how much brighter its lower-right neighbour is than its upper-left one, with
 * neighbours past the border clamped to the edge.
 */
package a6;

/** Emboss: a grey relief from the brightness difference of the lower-right and upper-left neighbours. */
public class ImageFilter {

    public int[] apply(int[] pixels, int w, int h) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int upLeft = pixels[Math.max(0, y - 1) * w + Math.max(0, x - 1)];
                int downRight = pixels[Math.min(h - 1, y + 1) * w + Math.min(w - 1, x + 1)];
                // Equal brightness gives mid grey 128, and a difference of +70 gives 268, clamped
                // to 255.
                int v = Math.min(255, Math.max(0, 128 + 2 * (luma(downRight) - luma(upLeft))));
                out[y * w + x] = (pixels[y * w + x] & 0xFF000000) | v << 16 | v << 8 | v;
            }
        }
        return out;
    }

    private int luma(int c) {
        return (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
    }
}

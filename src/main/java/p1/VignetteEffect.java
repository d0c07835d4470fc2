/*
 * Dims every pixel in place by a factor that falls with squared distance from the image centre,
 * keeping alpha, and returns the same image object.
 */
package p1;

/** Darkens toward the edges: full brightness at the centre, 30% in the corners. */
public class VignetteEffect implements Effect {

    @Override
    public EffectImage apply(EffectImage image) {
        int w = image.width;
        int h = image.height;
        int[] p = image.pixels;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x + 0.5f) / w * 2 - 1;
                float dy = (y + 0.5f) / h * 2 - 1;
                // Pixel centres map to -1..1, so f is about 1 at the centre and about 1 - 0.35 * 2
                // = 0.3 at the corners; since f stays within 0.3..1, no scaled channel can exceed
                // 255.
                float f = 1 - 0.35f * (dx * dx + dy * dy);
                int c = p[y * w + x];
                p[y * w + x] = (c & 0xFF000000) | Math.round(((c >> 16) & 0xFF) * f) << 16
                        | Math.round(((c >> 8) & 0xFF) * f) << 8 | Math.round((c & 0xFF) * f);
            }
        }
        return image;
    }
}

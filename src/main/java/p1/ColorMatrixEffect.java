package p1;

/**
 * Applies a 4x5 colour matrix laid out like android.graphics.ColorMatrix (rows R, G, B, A; columns
 * R, G, B, A, offset in 0..255) to the red, green and blue channels; alpha is kept.
 */
public class ColorMatrixEffect implements Effect {

    final float[] matrix;

    ColorMatrixEffect(float[] matrix) {
        this.matrix = matrix;
    }

    public static float[] defaultMatrix() {
        return new float[]{
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0};
    }

    @Override
    public EffectImage apply(EffectImage image) {
        int[] p = image.pixels;
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            p[i] = (c & 0xFF000000) | row(0, c) << 16 | row(5, c) << 8 | row(10, c);
        }
        return image;
    }

    private int row(int start, int c) {
        float v = matrix[start] * ((c >> 16) & 0xFF) + matrix[start + 1] * ((c >> 8) & 0xFF)
                + matrix[start + 2] * (c & 0xFF) + matrix[start + 3] * (c >>> 24) + matrix[start + 4];
        return Math.min(255, Math.max(0, Math.round(v)));
    }
}

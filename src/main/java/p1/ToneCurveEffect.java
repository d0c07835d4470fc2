package p1;

/**
 * The colour matrix, then an S-shaped tone curve on each channel: a logistic curve whose
 * steepness is strength, scaled so 0 stays 0 and 255 stays 255 (darker shadows, brighter lights).
 */
public class ToneCurveEffect extends ColorMatrixEffect {

    private final int[] curve = new int[256];

    public ToneCurveEffect(float strength, float[] matrix) {
        super(matrix);
        double low = 1 / (1 + Math.exp(strength / 2));
        double high = 1 / (1 + Math.exp(-strength / 2));
        for (int i = 0; i < 256; i++) {
            double s = 1 / (1 + Math.exp(-strength * (i / 255.0 - 0.5)));
            curve[i] = (int) Math.round(255 * (s - low) / (high - low));
        }
    }

    @Override
    public EffectImage apply(EffectImage image) {
        super.apply(image);
        int[] p = image.pixels;
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            p[i] = (c & 0xFF000000) | curve[(c >> 16) & 0xFF] << 16 | curve[(c >> 8) & 0xFF] << 8 | curve[c & 0xFF];
        }
        return image;
    }
}

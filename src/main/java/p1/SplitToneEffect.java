package p1;

/** Tints the shadows with one tone and, when given, the highlights with another. */
public class SplitToneEffect implements Effect {

    /**
     * Tone(hue, amount): hue as a fraction of the colour wheel (0 red, 1/3 green, 2/3 blue;
     * negatives wrap round), amount 0..1 how far that colour is added at full weight.
     */
    public static class Tone {

        final float[] shift = new float[3];

        public Tone(float hue, float amount) {
            float h = (hue % 1 + 1) % 1 * 6;
            float r = Math.min(1, Math.max(0, Math.abs(h - 3) - 1));
            float g = Math.min(1, Math.max(0, 2 - Math.abs(h - 2)));
            float b = Math.min(1, Math.max(0, 2 - Math.abs(h - 4)));
            // Take away the tone's own brightness so only the colour moves.
            float luma = 0.299f * r + 0.587f * g + 0.114f * b;
            shift[0] = (r - luma) * amount * 255;
            shift[1] = (g - luma) * amount * 255;
            shift[2] = (b - luma) * amount * 255;
        }
    }

    private final Tone shadows;
    private final Tone highlights;

    public SplitToneEffect(Tone shadows) {
        this(shadows, new Tone(0, 0));
    }

    public SplitToneEffect(Tone shadows, Tone highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }

    @Override
    public EffectImage apply(EffectImage image) {
        int[] p = image.pixels;
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            int out = c & 0xFF000000;
            float light = (0.299f * ((c >> 16) & 0xFF) + 0.587f * ((c >> 8) & 0xFF) + 0.114f * (c & 0xFF)) / 255;
            for (int k = 0; k < 3; k++) {
                int v = (c >> (16 - 8 * k)) & 0xFF;
                v += Math.round((1 - light) * shadows.shift[k] + light * highlights.shift[k]);
                out |= Math.min(255, Math.max(0, v)) << (16 - 8 * k);
            }
            p[i] = out;
        }
        return image;
    }
}

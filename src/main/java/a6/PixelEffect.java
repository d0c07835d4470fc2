package a6;

/** Posterize: each colour channel is cut to four levels (0, 85, 170, 255); alpha is kept. */
public class PixelEffect {

    public int apply(int x, int y, int argb) {
        int r = ((argb >> 16) & 0xFF) / 64 * 85;
        int g = ((argb >> 8) & 0xFF) / 64 * 85;
        int b = (argb & 0xFF) / 64 * 85;
        return (argb & 0xFF000000) | r << 16 | g << 8 | b;
    }
}

package a6;

/**
 * Six tints, each 0..255, that pull a pixel's colour toward red, green, blue, cyan, magenta and
 * yellow by tint/255, in that order. Alpha is kept.
 */
public class ColorFilterEffect {

    private static final int[] targets = {0xFF0000, 0x00FF00, 0x0000FF, 0x00FFFF, 0xFF00FF, 0xFFFF00};
    private final int[] tints = new int[6];

    public void setRedTint(int amount) {
        tints[0] = amount;
    }

    public void setGreenTint(int amount) {
        tints[1] = amount;
    }

    public void setBlueTint(int amount) {
        tints[2] = amount;
    }

    public void setCyanTint(int amount) {
        tints[3] = amount;
    }

    public void setMagentaTint(int amount) {
        tints[4] = amount;
    }

    public void setYellowTint(int amount) {
        tints[5] = amount;
    }

    public int apply(int x, int y, int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        for (int i = 0; i < 6; i++) {
            int t = targets[i];
            r += (((t >> 16) & 0xFF) - r) * tints[i] / 255;
            g += (((t >> 8) & 0xFF) - g) * tints[i] / 255;
            b += ((t & 0xFF) - b) * tints[i] / 255;
        }
        return (argb & 0xFF000000) | r << 16 | g << 8 | b;
    }
}

package p1;

/** Brightens by adding 40 to each colour channel. */
public class BrightnessEffect extends ColorMatrixEffect {

    public BrightnessEffect() {
        super(new float[]{
                1, 0, 0, 0, 40,
                0, 1, 0, 0, 40,
                0, 0, 1, 0, 40,
                0, 0, 0, 1, 0});
    }
}

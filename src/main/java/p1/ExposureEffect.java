package p1;

/** Brightens by exposure percent: each colour channel is multiplied by 1 + exposure / 100. */
public class ExposureEffect extends ColorMatrixEffect {

    public ExposureEffect(float exposure) {
        super(gain(1 + exposure / 100));
    }

    private static float[] gain(float g) {
        return new float[]{
                g, 0, 0, 0, 0,
                0, g, 0, 0, 0,
                0, 0, g, 0, 0,
                0, 0, 0, 1, 0};
    }
}

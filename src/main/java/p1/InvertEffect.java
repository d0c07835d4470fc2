package p1;

/** Negative: each colour channel becomes 255 minus itself. */
public class InvertEffect extends ColorMatrixEffect {

    public InvertEffect() {
        super(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }
}

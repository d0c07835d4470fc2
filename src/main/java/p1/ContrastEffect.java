/*
 * Offset -51.2 is 128 - 1.4 * 128, which keeps 128 fixed; 200 becomes 228.8, rounded to 229.
 */
package p1;

/** Raises contrast by 1.4 around mid grey (128). */
public class ContrastEffect extends ColorMatrixEffect {

    public ContrastEffect() {
        super(new float[]{
                1.4f, 0, 0, 0, -51.2f,
                0, 1.4f, 0, 0, -51.2f,
                0, 0, 1.4f, 0, -51.2f,
                0, 0, 0, 1, 0});
    }
}

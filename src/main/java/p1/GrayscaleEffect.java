/*
 * All three rows are the same weighted sum, at most 255 because the weights add to 1.
 */
package p1;

/** Grey by luminance (0.299 R + 0.587 G + 0.114 B). */
public class GrayscaleEffect extends ColorMatrixEffect {

    public GrayscaleEffect() {
        super(new float[]{
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0});
    }
}

package a6;

/** An effect over a whole ARGB pixel array of size w by h; returns the new pixels. */
public interface ImageEffect {

    int[] process(int[] pixels, int w, int h);
}

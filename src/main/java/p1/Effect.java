package p1;

/** Changes the pixels of an EffectImage and hands the same image back. */
public interface Effect {

    EffectImage apply(EffectImage image);
}

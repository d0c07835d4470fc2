/*
 * Exposes one shared array of four fixed integer ids.
 */
package galsavio.photo_effects_pip;

public final class AttrIds {

    public static final int[] attrIds = {2130903450, 2130903778, 2130903780, 2130903785};

}

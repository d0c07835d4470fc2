/*
 * Holds three parallel tables of resource ids for the mask feature, one entry per design. The same
 * index picks a mask drawable, its icon mipmap and its front layer drawable, and the number suffix
 * matches across all three. The order is the same in each table: 14 first, then 1, 5, 3, 2, 4, 7,
 * 6, then 8 to 13 and 15 to 30.
 */
package galsavio.photo_effects_pip;

/**
 * Each table has 30 entries, so any valid index runs from 0 to 29. Adding or moving a design means
 * editing all three tables at the same position, or the icon shown will not match the mask and
 * layer used.
 */
public class MaskResources {
    //mask
    public static final int[] maskIds = new int[]{
            R.drawable.mask_14,
            R.drawable.mask_1,
            R.drawable.mask_5,
            R.drawable.mask_3,
            R.drawable.mask_2,
            R.drawable.mask_4,
            R.drawable.mask_7,
            R.drawable.mask_6,
            R.drawable.mask_8,
            R.drawable.mask_9,
            R.drawable.mask_10,
            R.drawable.mask_11,
            R.drawable.mask_12,
            R.drawable.mask_13,
            R.drawable.mask_15,
            R.drawable.mask_16,
            R.drawable.mask_17,
            R.drawable.mask_18,
            R.drawable.mask_19,
            R.drawable.mask_20,
            R.drawable.mask_21,
            R.drawable.mask_22,
            R.drawable.mask_23,
            R.drawable.mask_24,
            R.drawable.mask_25,
            R.drawable.mask_26,
            R.drawable.mask_27,
            R.drawable.mask_28,
            R.drawable.mask_29,
            R.drawable.mask_30
    };
    /**
     * Unlike the two int arrays, this table holds boxed Integer values, so it can be passed where
     * an object array is required. Its order must still match maskIds and frontLayerIds entry by
     * entry.
     */
    public static final Integer[] iconIds = new Integer[]{
            R.mipmap.icon14,
            R.mipmap.icon1,
            R.mipmap.icon5,
            R.mipmap.icon3,
            R.mipmap.icon2,
            R.mipmap.icon4,
            R.mipmap.icon7,
            R.mipmap.icon6,
            R.mipmap.icon8,
            R.mipmap.icon9,
            R.mipmap.icon10,
            R.mipmap.icon11,
            R.mipmap.icon12,
            R.mipmap.icon13,
            R.mipmap.icon15,
            R.mipmap.icon16,
            R.mipmap.icon17,
            R.mipmap.icon18,
            R.mipmap.icon19,
            R.mipmap.icon20,
            R.mipmap.icon21,
            R.mipmap.icon22,
            R.mipmap.icon23,
            R.mipmap.icon24,
            R.mipmap.icon25,
            R.mipmap.icon26,
            R.mipmap.icon27,
            R.mipmap.icon28,
            R.mipmap.icon29,
            R.mipmap.icon30
    };
    //front layer
    public static final int[] frontLayerIds = new int[]{
            R.drawable.frontlayer_14,
            R.drawable.frontlayer_1,
            R.drawable.frontlayer_5,
            R.drawable.frontlayer_3,
            R.drawable.frontlayer_2,
            R.drawable.frontlayer_4,
            R.drawable.frontlayer_7,
            R.drawable.frontlayer_6,
            R.drawable.frontlayer_8,
            R.drawable.frontlayer_9,
            R.drawable.frontlayer_10,
            R.drawable.frontlayer_11,
            R.drawable.frontlayer_12,
            R.drawable.frontlayer_13,
            R.drawable.frontlayer_15,
            R.drawable.frontlayer_16,
            R.drawable.frontlayer_17,
            R.drawable.frontlayer_18,
            R.drawable.frontlayer_19,
            R.drawable.frontlayer_20,
            R.drawable.frontlayer_21,
            R.drawable.frontlayer_22,
            R.drawable.frontlayer_23,
            R.drawable.frontlayer_24,
            R.drawable.frontlayer_25,
            R.drawable.frontlayer_26,
            R.drawable.frontlayer_27,
            R.drawable.frontlayer_28,
            R.drawable.frontlayer_29,
            R.drawable.frontlayer_30
    };
}

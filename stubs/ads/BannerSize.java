// Stand-in for the ad network's banner size (no ad network here): an adaptive width in dp.
package ads;

import android.content.Context;

public class BannerSize {

    private final int widthDp;

    private BannerSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static BannerSize adaptiveSize(Context context, int widthDp) {
        return new BannerSize(widthDp);
    }

    /**
     * A sixth of the width, between 50 and 90 dp, in pixels.
     */
    public int heightInPixels(Context context) {
        int heightDp = Math.max(50, Math.min(90, widthDp / 6));
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}

// Stand-in for the ad network's banner view (no ad network here): a request is answered a moment
// later on the main looper with a plain ad that shows the word "Ad".
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {

    private BannerListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(BannerSize adSize) {
    }

    public void setAdListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(BannerRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Ad");
            text.setGravity(Gravity.CENTER);
            addView(text);
            if (listener != null) listener.onLoaded();
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}

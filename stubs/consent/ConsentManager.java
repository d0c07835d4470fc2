// Stand-in for the consent service (no consent service here): consent is gathered at once with no
// error, and ads may be requested from then on.
package consent;

import android.app.Activity;

import java.util.function.Consumer;

public class ConsentManager {

    private boolean canRequestAds;

    public boolean canRequestAds() {
        return canRequestAds;
    }

    public void gatherConsent(Activity activity, Consumer<ConsentError> listener) {
        canRequestAds = true;
        listener.accept(null);
    }
}

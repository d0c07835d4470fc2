// Stand-in for AndroidX Core's BuildCompat (not served as a plain jar here).
package androidx.core.os;

import android.os.Build;

public class BuildCompat {

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}

// Stand-in for AndroidX RecyclerView's LinearLayoutManager: the list's orientation.
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Keeps only the orientation and ignores reverseLayout, unlike the library.
 */
public class LinearLayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    int getSpanCount() {
        return 1;
    }

    int spanOf(int position) {
        return 1;
    }
}

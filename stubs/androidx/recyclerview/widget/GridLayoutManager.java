// Stand-in for AndroidX RecyclerView's GridLayoutManager: vertical rows of spanCount spans.
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Unlike the library, it lays nothing out; RecyclerView reads its spans to form rows.
 */
public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    int getSpanCount() {
        return spanCount;
    }

    @Override
    int spanOf(int position) {
        return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}

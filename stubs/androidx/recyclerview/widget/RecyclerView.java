// Stand-in for AndroidX RecyclerView (not served as a plain jar here): a small working list that
// creates and binds every item into a scrolling LinearLayout, in rows of spans for a grid. Only
// the members the app calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Unlike the library, it creates and binds a fresh view holder for every item on each rebuild and
 * recycles none, so any notify redoes the whole list.
 */
public class RecyclerView extends FrameLayout {

    private Adapter<?> adapter;
    private LinearLayoutManager layoutManager;
    private FrameLayout scroller;
    private boolean updatePending;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestUpdate();
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        // A null adapter throws here, unlike the library, which accepts null to clear the list.
        adapter.recyclerView = this;
        requestUpdate();
    }

    /**
     * Scrolls to the top whatever position is asked, unlike the library, which brings that item
     * into view.
     */
    public void scrollToPosition(int position) {
        if (scroller != null) scroller.scrollTo(0, 0);
    }

    /**
     * Items are laid out on the next pass of the main looper, as a real RecyclerView lays out
     * later, so changes made right after setAdapter are seen.
     */
    void requestUpdate() {
        if (updatePending) return;
        updatePending = true;
        post(() -> {
            updatePending = false;
            rebuild();
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void rebuild() {
        removeAllViews();
        if (adapter == null || layoutManager == null) return;
        boolean horizontal = layoutManager.orientation == LinearLayoutManager.HORIZONTAL;
        scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroller.addView(list);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int spans = layoutManager.getSpanCount();
        LinearLayout row = null;
        int used = spans;
        Adapter a = adapter;
        for (int position = 0; position < a.getItemCount(); position++) {
            int type = a.getItemViewType(position);
            ViewHolder holder = a.onCreateViewHolder(list, type);
            a.onBindViewHolder(holder, position);
            if (spans == 1) {
                list.addView(holder.itemView);
                continue;
            }
            int span = layoutManager.spanOf(position);
            if (row == null || used + span > spans) {
                row = new LinearLayout(getContext());
                list.addView(row);
                used = 0;
            }
            row.addView(holder.itemView);
            used += span;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.requestUpdate();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}

/*
 * RecyclerView adapter built from either an array of drawable resource ids or a list of bitmaps;
 * the type given at construction decides which one onBindViewHolder reads. Each cell is a cropped
 * 60x90 dp ImageView. A tap casts the context to OnFrameListener or OnEffectListener and passes
 * the position, so the context must implement the listener that matches the type.
 */
package j1;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import galsavio.photo_effects_pip.AppPaths;

/**
 * Horizontal strip of frame icons (PIPFRAMES) or effect thumbnails (OVERLAY). A tap reports the
 * position to the context, which implements the matching listener.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ItemHolder> {

    public interface OnFrameListener {
        void onFrameSelected(int index);
    }

    public interface OnEffectListener {
        void onEffectSelected(int position);
    }

    private final Context context;
    private final AppPaths.AdapterType type;
    /**
     * Only one of icons and thumbs is set, by whichever constructor ran; the other stays null.
     */
    private Integer[] icons;
    private List<Bitmap> thumbs;

    public EffectAdapter(Context context, Integer[] icons, AppPaths.AdapterType type) {
        this.context = context;
        this.icons = icons;
        this.type = type;
    }

    public EffectAdapter(Context context, List<Bitmap> thumbs, AppPaths.AdapterType type) {
        this.context = context;
        this.thumbs = thumbs;
        this.type = type;
    }

    /**
     * Shows thumbnails added to the list since the last refresh.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts whichever source was given. The bitmap list is read directly, so items added to
        // it show after refresh().
        return icons != null ? icons.length : thumbs.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Converts dp to pixels: at density 2.0 a cell is 120 by 180 pixels, while the padding
        // below stays 4 raw pixels.
        image.setLayoutParams(new ViewGroup.LayoutParams((int) (60 * density), (int) (90 * density)));
        image.setPadding(4, 4, 4, 4);
        return new ItemHolder(image);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        // Chooses by type, not by which constructor ran, so PIPFRAMES must come with icons and
        // OVERLAY with thumbs.
        if (type == AppPaths.AdapterType.PIPFRAMES) {
            image.setImageResource(icons[position]);
            // The listener is reset on each bind, so a recycled view reports its current position.
            image.setOnClickListener(v -> ((OnFrameListener) context).onFrameSelected(position));
        } else {
            image.setImageBitmap(thumbs.get(position));
            image.setOnClickListener(v -> ((OnEffectListener) context).onEffectSelected(position));
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(ImageView itemView) {
            super(itemView);
        }
    }
}

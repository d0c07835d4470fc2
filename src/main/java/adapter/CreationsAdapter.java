/*
 * Supplies a grid with one ImageView per ShareMedia item, each a square whose side is a third of
 * the display width. Glide loads each image from the item's Uri string. The adapter reads the
 * caller's list directly rather than a copy of it.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import r1.ShareMedia;

/**
 * Square thumbnails, a third of the screen wide, for a grid of saved or picked images.
 */
public class CreationsAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ShareMedia> items;
    private final int size;

    public CreationsAdapter(Context context, ArrayList<ShareMedia> items, DisplayMetrics displayMetrics) {
        this.context = context;
        this.items = items;
        // Integer division: a 1080-pixel-wide display gives 360-pixel cells.
        this.size = displayMetrics.widthPixels / 3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        // Only new views get the scale type and size. Recycled ones already have them, and the
        // cast expects every convertView to be an ImageView made here.
        if (image == null) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // Runs on every bind, recycled views included, so each view shows the picture for its
        // current position.
        Glide.with(context).load(Uri.parse(items.get(position).getUri())).into(image);
        return image;
    }
}

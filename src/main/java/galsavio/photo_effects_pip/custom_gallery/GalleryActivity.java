/*
 * Queries the media store for the ids of all external images, newest first, and builds a content
 * Uri for each. The images are shown in a three-column grid through CreationsAdapter. Tapping a
 * cell finishes with RESULT_OK and that Uri as the result intent's data.
 */
package galsavio.photo_effects_pip.custom_gallery;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import java.util.ArrayList;

import adapter.CreationsAdapter;
import r1.ShareMedia;

/**
 * Picker over the device's images, newest first. A tap returns the image's content Uri.
 */
public class GalleryActivity extends Activity {

    private final ArrayList<ShareMedia> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] cols = {MediaStore.Images.Media._ID};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                cols, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor just leaves the grid empty.
            while (cursor != null && cursor.moveToNext()) {
                ShareMedia media = new ShareMedia();
                long id = cursor.getLong(0);
                media.setId(id);
                media.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString());
                images.add(media);
            }
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // The adapter holds this same list, so the position passed to the click listener indexes
        // images directly.
        grid.setAdapter(new CreationsAdapter(getApplicationContext(), images, getResources().getDisplayMetrics()));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().setData(Uri.parse(images.get(position).getUri())));
            finish();
        });
        setContentView(grid);
    }
}

package galsavio.photo_effects_pip;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a content or file Uri into a file path.
 */
public class UriPathHelper {

    /**
     * The _data column of a content Uri, the path of a file Uri, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] cols = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, cols, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}

/*
 * Stand-in for the device's MediaStore provider (authority "media"); it takes the place of
 * Robolectric's own FakeMediaProvider, which is final, names the bucket after the first folder of
 * RELATIVE_PATH where a device names it after the last, and refuses MIME "image/jpg", so saved
 * images would never show in the album. Images live in an in-memory SQLite table; their files
 * under the app's external files dir. Register with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " _data TEXT, bucket_display_name TEXT, relative_path TEXT, mime_type TEXT,"
                + " date_added INTEGER, datetaken INTEGER, date_modified INTEGER,"
                + " is_pending INTEGER DEFAULT 0, width INTEGER, height INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file;
        if (row.getAsString("_data") != null) {
            file = new File(row.getAsString("_data"));
        } else {
            String relativePath = row.getAsString("relative_path");
            File dir = new File(getContext().getExternalFilesDir(null), relativePath == null ? "" : relativePath);
            dir.mkdirs();
            file = new File(dir, row.getAsString("_display_name"));
            row.put("_data", file.getAbsolutePath());
        }
        // The bucket is the folder that holds the file, i.e. the last folder of RELATIVE_PATH.
        row.put("bucket_display_name", file.getParentFile().getName());
        // As on a device, the provider itself stamps each insert, in seconds since 1970.
        row.put("date_added", System.currentTimeMillis() / 1000);
        return ContentUris.withAppendedId(uri, db.insert("images", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // As on a device, the files of the deleted rows go with them.
        try (Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        return db.delete("images", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        if (!hasId(uri)) return null;
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!hasId(uri)) throw new FileNotFoundException(uri.toString());
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    // The selection, narrowed to the id that ends the Uri; the id goes in as the last argument.
    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) return selection;
        return selection == null || selection.isEmpty() ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) return selectionArgs;
        String[] all = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        all[all.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return all;
    }
}

/*
 * Writes a bitmap as a quality-90 JPEG into the shared Pictures collection through MediaStore, and
 * deletes a media row on request. saveBitmap picks its path by SDK level. From Q on, it inserts a
 * pending row with a relative path and writes through the resolver. Below Q, it writes a real file
 * under the public Pictures directory and records that file's absolute path. Both paths end by
 * starting a MediaScanNotifier for the new content URI, and every failure is logged and returned
 * as null rather than thrown.
 */
package galsavio.photo_effects_pip;

import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.os.BuildCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {

    /**
     * Returns null when the delete ran or failed outright; a non-null IntentSender means the
     * system wants the user's consent first, and launching it is left to the caller.
     */
    public static IntentSender deleteImage(Context context, r1.ShareMedia sharedMedia) {

        IntentSender intentSender = null;

        try {
            // The row must match both the URI and the _ID selection; a null getId() throws here
            // and ends in the generic catch, giving null.
            context.getContentResolver().delete(Uri.parse(sharedMedia.getUri()), MediaStore.Images.Media._ID + "=?", new String[]{
                    sharedMedia.getId().toString()
            });
        } catch (SecurityException e) {
            if (isSdkAbove(Build.VERSION_CODES.P) && e instanceof RecoverableSecurityException) {
                // The cast is reached only on SDK 29 or later, for an exception that carries a
                // user action; a plain SecurityException is a failure and gives null.
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intentSender = recoverableSecurityException.getUserAction()
                            .getActionIntent().getIntentSender();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intentSender;
    }

    /**
     * Strict comparison: isSdkAbove(P) holds only on SDK 29 and up, except for R, where
     * BuildCompat.isAtLeastR() means R or later.
     */
    public static boolean isSdkAbove(Integer sdkCode) {
        if (Build.VERSION_CODES.R == sdkCode) {
            return BuildCompat.isAtLeastR();
        } else {
            return Build.VERSION.SDK_INT > sdkCode;
        }

    }


    /**
     * Returns the content URI of the saved image, or null if any step throws.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String fileName) {
        OutputStream out = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                String path = Environment.DIRECTORY_PICTURES;

                // Joins the Pictures directory name with the app folder, giving a relative path
                // like Pictures/<folder> rather than an absolute one.
                File dir = new File(path, AppPaths.folderName);

                ContentValues res_values = new ContentValues();

                res_values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                res_values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                res_values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                res_values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                res_values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());

                res_values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir + File.separator);
                // Keeps the row hidden from other apps until the flag is cleared after the bytes
                // are written.
                res_values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, res_values);

                out = contentResolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                res_values.clear();
                // Clearing the values first makes this update change only IS_PENDING, publishing
                // the image.
                res_values.put(MediaStore.Images.Media.IS_PENDING, 0);
                contentResolver.update(uri, res_values, null, null);

                out.flush();
                out.close();
                new MediaScanNotifier(context, uri.toString());

                return uri;
            } else {

                File path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                File dir = new File(path, AppPaths.folderName);
                // The mkdirs result is ignored; if the folder is missing, opening the stream
                // throws FileNotFoundException and null comes back.
                if (!dir.exists()) dir.mkdirs();

                File file = new File(dir, fileName);

                ContentValues res_values = new ContentValues();
                res_values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                res_values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                res_values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                res_values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                res_values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());

                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, res_values);

                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                contentResolver.update(uri, res_values, null, null);

                out.flush();
                out.close();

                new MediaScanNotifier(context, uri.toString());
                return uri;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // All three catches only log and fall through to the null return below.
            e.printStackTrace();
        } finally {
            // Closes the stream on the error paths too; closing it again after a save is harmless.
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

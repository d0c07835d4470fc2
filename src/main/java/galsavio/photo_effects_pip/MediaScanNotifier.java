/*
 * Runs a one-shot media scan: the constructor connects, the connected callback scans the stored
 * path, and the completion callback disconnects.
 */
package galsavio.photo_effects_pip;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mMs;
    private String mPath;

    public MediaScanNotifier(Context context, String path) {

        mPath = path;
        mMs = new MediaScannerConnection(context, this);
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mMs.scanFile(mPath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

        mMs.disconnect();
    }
}

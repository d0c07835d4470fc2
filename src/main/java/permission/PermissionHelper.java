/*
 * Works out which photo permissions the running Android version needs, requests any that are not
 * held, and turns the system's answer into a PermissionStatus plus one listener callback.
 * checkPermissions and onRequestPermissionsResult are linked only by REQUEST_CODE: the activity
 * must forward its own onRequestPermissionsResult to the second method, which ignores other codes.
 * The name set by init is shared static state read by the permanently-denied toast.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks for the photo permissions this Android version needs and sorts the answer into one
 * callback.
 */
public class PermissionHelper {

    /**
     * Tags this helper's request so onRequestPermissionsResult can skip answers to other requests
     * made by the same activity.
     */
    private static final int REQUEST_CODE = 7001;

    private static String appName;

    public enum PermissionStatus {
        ALL_GRANTED, GRANTED, DENIED, PERMANENTLY_DENIED
    }

    public interface PermissionCallback {
        void onPermissionGranted();
    }

    public interface PermissionResultListener {
        void onResult(PermissionStatus status);

        void onGranted();

        void onAllGranted();

        void onDenied();

        void onPermanentlyDenied();
    }

    /**
     * Must run before a permanently-denied result arrives, since the toast text reads appName.
     */
    public static void init(Activity activity, String name) {
        appName = name;
    }

    /**
     * READ_MEDIA_IMAGES on 33 and later, READ_EXTERNAL_STORAGE before, plus WRITE before 29.
     */
    private static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Calls back at once when everything is granted; otherwise asks for what is missing and the
     * answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void checkPermissions(Activity activity, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            // The PermissionCallback is not called on this path; once the user answers, only the
            // listener passed to onRequestPermissionsResult hears the outcome.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Reports the status, then exactly one of onAllGranted, onGranted, onDenied or
     * onPermanentlyDenied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionResultListener listener) {
        if (requestCode != REQUEST_CODE) return;
        int granted = 0;
        boolean permanentlyDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted++;
            } else if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                permanentlyDenied = true;
            }
        }
        // The granted > 0 check keeps an empty result array, which arrives when the request is
        // interrupted, out of ALL_GRANTED, so it falls to DENIED. Example: [GRANTED, DENIED]
        // counts 1 of 2, so the status is GRANTED.
        PermissionStatus status = granted > 0 && granted == grantResults.length ? PermissionStatus.ALL_GRANTED
                : granted > 0 ? PermissionStatus.GRANTED
                : permanentlyDenied ? PermissionStatus.PERMANENTLY_DENIED : PermissionStatus.DENIED;
        listener.onResult(status);
        switch (status) {
            case ALL_GRANTED:
                listener.onAllGranted();
                break;
            case GRANTED:
                listener.onGranted();
                break;
            case PERMANENTLY_DENIED:
                Toast.makeText(activity, "Allow " + appName + " to read photos in Settings", Toast.LENGTH_LONG).show();
                listener.onPermanentlyDenied();
                break;
            default:
                listener.onDenied();
        }
    }
}

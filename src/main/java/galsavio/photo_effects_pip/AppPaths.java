package galsavio.photo_effects_pip;

import android.content.Context;

import java.io.File;

/**
 * Album name, working folder and shared constants.
 */
public class AppPaths {

    /**
     * Album the saved images go to; MyCreations and the launcher query it by this bucket name.
     */
    public static final String folderName = "Photo Effects PIP";

    public static final int defaultBlur = 20;

    public enum AdapterType {
        PIPFRAMES, OVERLAY
    }

    /**
     * The app's external files folder, made if it is missing.
     */
    public static File getAppDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}

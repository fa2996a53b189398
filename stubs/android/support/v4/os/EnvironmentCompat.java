package android.support.v4.os;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the support library's environment helper.
 */
public class EnvironmentCompat {

    /** The storage state of the volume holding the path, "unknown" when it is on none. */
    public static String getStorageState(File path) {
        String state = Environment.getExternalStorageState(path);
        return state != null ? state : Environment.MEDIA_UNKNOWN;
    }
}

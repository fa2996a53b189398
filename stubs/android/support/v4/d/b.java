package android.support.v4.d;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the support library's environment helper, under the name the app calls.
 */
public class b {

    /** The storage state of the volume holding the path, "unknown" when it is on none. */
    public static String a(File path) {
        String state = Environment.getExternalStorageState(path);
        return state != null ? state : Environment.MEDIA_UNKNOWN;
    }
}

package android.support.v4.content;

import android.content.Context;
import android.os.Process;

import java.io.File;

/**
 * Stand-in for the support library's context helpers that the app calls; each hands on to the
 * framework.
 */
public class ContextCompat {

    /** The permission check: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** The app's files directories on every external storage volume. */
    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}

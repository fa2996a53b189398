package android.support.v4.a;

import android.content.Context;
import android.os.Process;

import java.io.File;

/**
 * Stand-in for the support library's context helpers, under the names the app calls; each hands
 * on to the framework.
 */
public class a_2 {

    /** The permission check: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int b(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** The app's files directories on every external storage volume. */
    public static File[] a(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}

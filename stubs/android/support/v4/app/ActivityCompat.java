package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity helpers that the app calls; each hands on to the
 * framework.
 */
public class ActivityCompat {

    /** Whether to show a rationale before asking for the permission. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity helpers, under the names the app calls; each hands
 * on to the framework.
 */
public class a_2 {

    /** Whether to show a rationale before asking for the permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

/*
 * Stand-in for the support library's ActivityCompat: hands on to the framework's permission calls. It takes the
 * place of the older class in support-v4 r7, which the build keeps for Glide's Fragment overloads and which lacks
 * these calls.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /** Whether to show the rationale for the permission. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // This stub needs API 23, while the library's ActivityCompat checks the SDK version first.
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Requests the permissions; the answer comes to onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

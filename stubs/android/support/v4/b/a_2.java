/*
 * Stand-in for the support library's ActivityCompat (obfuscated android.support.v4.b.a_2):
 * hands on to the framework's permission calls.
 */
package android.support.v4.b;

import android.app.Activity;

public class a_2 {

    /** Whether to show the rationale for the permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Requests the permissions; the answer comes to onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

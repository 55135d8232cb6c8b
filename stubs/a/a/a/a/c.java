/*
 * Stand-in for Fabric (a.a.a.a.c): a.a(context, kit) starts the analytics kit. Nothing is sent anywhere.
 */
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class c {
    public static void a(Context context, Crashlytics kit) {
        Log.i("Fabric", "analytics started for " + context.getPackageName());
    }
}

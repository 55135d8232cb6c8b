/*
 * Stand-in for Fabric: with(context, kit) starts the analytics kit. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * This stub returns nothing, while the library's returns the Fabric instance and takes any
     * number of kits.
     */
    public static void with(Context context, Crashlytics kit) {
        Log.i("Fabric", "analytics started for " + context.getPackageName());
    }
}

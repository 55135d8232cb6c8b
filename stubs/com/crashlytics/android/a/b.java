/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.a.b): c() is the instance, a(m) logs a custom
 * event to the Android log under the tag "Answers" instead of sending it.
 */
package com.crashlytics.android.a;

import android.util.Log;

public class b {
    private static final b instance = new b();

    public static b c() {
        return instance;
    }

    public void a(m event) {
        Log.i("Answers", event.toString());
    }
}

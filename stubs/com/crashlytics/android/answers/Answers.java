/*
 * Stand-in for Crashlytics Answers: getInstance() is the instance, logCustom(event) logs a custom
 * event to the Android log under the tag "Answers" instead of sending it.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}

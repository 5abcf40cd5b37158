// Stand-in for Firebase Crash Reporting (a reporting service, not served by Maven Central): writes to the Android log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }

    public static void log(String message) {
        Log.d("FirebaseCrash", message);
    }
}

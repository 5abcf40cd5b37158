// Stand-in for ActiveAndroid's Log (see ActiveAndroid): Android's log.
package com.activeandroid.util;

public final class Log {
    public static int d(String tag, String message) {
        return android.util.Log.d(tag, message);
    }
}

/*
 * Stand-in for Vitamio's logger: hands the call to android.util.Log.
 */
package io.vov.vitamio.utils;

public class Log {

    private Log() {
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}

/*
 * Stand-in for the Vitamio media library (a video renderer with native code), which no package
 * registry serves. Only the members the app calls; nothing is decoded.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    private Vitamio() {
    }

    /**
     * The stand-in has no native libraries to unpack, so it is always ready.
     */
    public static boolean isInitialized(Context context) {
        return true;
    }
}

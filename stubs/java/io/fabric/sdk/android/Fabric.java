/*
 * Stand-in for Fabric, a crash-report service that can't be reached here: it sets up nothing and
 * reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}

/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-report kit loader of version B. Fabric is
 * served by no registry any more; this one only writes to the Android log which kits were started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        return new Fabric();
    }
}

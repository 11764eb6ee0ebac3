// Plain stand-in for Fabric, the crash-reporting host (not served): starting it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}

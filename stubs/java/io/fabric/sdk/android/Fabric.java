package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric, which starts crash-report kits; no registry here serves it and no kit runs. */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}

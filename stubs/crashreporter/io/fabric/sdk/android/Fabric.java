// Stand-in for the crash reporter's Fabric entry point, which no registry here serves. Starting it
// does nothing and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}

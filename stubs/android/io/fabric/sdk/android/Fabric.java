// Stand-in for Fabric (host of the crash-reporting and sign-in kits): starting the kits does nothing here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}

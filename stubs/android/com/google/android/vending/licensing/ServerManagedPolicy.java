// Stand-in for the Play licensing library's ServerManagedPolicy (licensing service): nothing to cache, as the server always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}

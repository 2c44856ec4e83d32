// Stand-in for the Play licensing library's LicenseCheckerCallback (licensing service).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}

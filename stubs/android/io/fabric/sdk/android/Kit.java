// Stand-in for Fabric's Kit (crash-reporting and sign-in kits' base type).
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK is not on the build's registries).
package io.fabric.sdk.android;

public abstract class Kit {
}

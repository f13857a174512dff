// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: only the members Caldavan calls.
package io.fabric.sdk.android;

/** A component Fabric.with starts. */
public abstract class Kit {
}

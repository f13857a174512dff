// Stand-in for Google Play services (com.google.android.gms.common.api), which no registry serves: only the members Caldavan calls.
package com.google.android.gms.common.api;

/**
 * The real Result declares getStatus(); this one declares nothing.
 */
public interface Result {
}

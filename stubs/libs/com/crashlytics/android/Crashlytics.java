// Stand-in for Crashlytics (com.crashlytics.android), which no registry serves: only the members Caldavan calls.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit; reports nothing. */
public class Crashlytics extends Kit {
}

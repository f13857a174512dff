/*
 * Holds a process-wide regular DIN Typeface loaded from the app assets on the first getInstance
 * call, then returned unchanged on every later call.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.graphics.Typeface;

public class OpenDinTypeFace {

    /**
     * Instance
     */
    private static OpenDinTypeFace instance = null;
    private static Typeface typeface;

    /**
     * Private Constructor
     */
    private OpenDinTypeFace() {
    }

    public static OpenDinTypeFace getInstance(Context context) {
        synchronized (OpenDinTypeFace.class) {
            if (instance == null) {
                instance = new OpenDinTypeFace();
                // The asset path is relative to the app's assets folder.
                OpenDinTypeFace.typeface = Typeface.createFromAsset(
                        context.getResources().getAssets(), "fonts/DINOT.otf");
            }

            return instance;
        }
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}

/*
 * Holds a process-wide medium DIN Typeface loaded from the app assets on the first getInstance
 * call. Later calls return the stored instance without touching the Context.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.graphics.Typeface;

public class OpenDinMediumTypeFace {

    /**
     * Instance
     */
    private static OpenDinMediumTypeFace instance = null;
    /**
     * Static, so it survives for the whole process and is shared by all callers.
     */
    private static Typeface typeface;

    /**
     * Private Constructor
     */
    private OpenDinMediumTypeFace() {
    }

    public static OpenDinMediumTypeFace getInstance(Context context) {
        synchronized (OpenDinMediumTypeFace.class) {
            if (instance == null) {
                instance = new OpenDinMediumTypeFace();
                OpenDinMediumTypeFace.typeface = Typeface.createFromAsset(
                        context.getResources().getAssets(), "fonts/DINOT-Medium.otf");
            }

            return instance;
        }
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}

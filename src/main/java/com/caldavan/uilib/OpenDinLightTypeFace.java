/*
 * Holds a process-wide light DIN Typeface loaded from the app assets the first time getInstance
 * runs. SegmentedControlButton sets it on every draw as the default label face.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.graphics.Typeface;

public class OpenDinLightTypeFace {

    /**
     * Instance
     */
    private static OpenDinLightTypeFace instance = null;
    private static Typeface typeface;

    /**
     * Private Constructor
     */
    private OpenDinLightTypeFace() {
    }

    public static OpenDinLightTypeFace getInstance(Context context) {
        synchronized (OpenDinLightTypeFace.class) {
            if (instance == null) {
                instance = new OpenDinLightTypeFace();
                OpenDinLightTypeFace.typeface = Typeface.createFromAsset(
                        context.getResources().getAssets(), "fonts/DINOT-Light.otf");
            }

            return instance;
        }
    }

    /**
     * The face is stored in a static field, so every caller gets the same object.
     */
    public Typeface getTypeFace() {
        return typeface;
    }
}

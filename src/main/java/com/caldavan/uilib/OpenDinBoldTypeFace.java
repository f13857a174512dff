/*
 * Holds a process-wide bold DIN Typeface loaded from the app assets the first time getInstance
 * runs. SegmentedControlButton uses it for the label of a checked segment.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.graphics.Typeface;

public class OpenDinBoldTypeFace {

    /**
     * Instance
     */
    private static OpenDinBoldTypeFace instance = null;
    private static Typeface typeface;

    /**
     * Private Constructor
     */
    private OpenDinBoldTypeFace() {
    }

    public static OpenDinBoldTypeFace getInstance(Context context) {
        synchronized (OpenDinBoldTypeFace.class) {
            // The class lock ensures that threads racing on the first call create a single
            // instance and load the asset once.
            if (instance == null) {
                instance = new OpenDinBoldTypeFace();
                OpenDinBoldTypeFace.typeface = Typeface.createFromAsset(
                        context.getResources().getAssets(), "fonts/DINOT-Bold.otf");
            }

            return instance;
        }
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}

/*
 * Loads the italic Didot font from the app assets on the first getInstance call and hands that one
 * Typeface to every caller. An instance can only be obtained through getInstance, so getTypeFace
 * is reached after the load has been attempted.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.graphics.Typeface;

public class OpenDIDOTitalicFontTypeface {

    /**
     * Instance
     */
    private static OpenDIDOTitalicFontTypeface instance = null;
    private static Typeface typeface;

    /**
     * Private Constructor
     */
    private OpenDIDOTitalicFontTypeface() {}

    public static OpenDIDOTitalicFontTypeface getInstance(Context context) {
        synchronized (OpenDIDOTitalicFontTypeface.class) {
            if (instance == null) {
                instance = new OpenDIDOTitalicFontTypeface();
                // The Context is used only on this first call; later calls ignore the one they
                // pass.
                OpenDIDOTitalicFontTypeface.typeface = Typeface.createFromAsset(
                        context.getResources().getAssets(), "fonts/DIDOT-italic.ttf");
            }

            return instance;
        }
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}

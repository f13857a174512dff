/*
 * A Button that, unless shown in the layout editor, switches each instance to software rendering
 * and then applies the typeface from OpenDIDOTitalicFontTypeface.getInstance, with the same steps
 * in all three constructors.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DidotButton extends Button {

    // Setting typeface to manage anti-aliased font texts
    public DidotButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout preview both steps are skipped, so the button draws there with its default
        // rendering and font.
        if (!this.isInEditMode()) {
            // turning off the hardware acceleration
            this.DisableGPU();
            setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }
    }

    public DidotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            // turning off the hardware acceleration
            this.DisableGPU();
            setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }

    }

    public DidotButton(Context context) {
        super(context);
        if (!this.isInEditMode()) {
            // turning off the hardware acceleration
            this.DisableGPU();
            setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }
    }

    // disable GPU for this view
    private void DisableGPU() {
        if (!this.isInEditMode()) {
            // setLayerType exists only from Honeycomb on, so older devices skip the call and keep
            // their default rendering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }
}

package com.caldavan.uilib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class DidotEdittext extends EditText {

    public DidotEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            // turning off the hardware acceleration
            this.DisableGPU();
            // Setting typeface to manage anti-aliased font texts
            setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }

    }
    public DidotEdittext(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        if (!this.isInEditMode()) {
            // turning off the hardware acceleration
            this.DisableGPU();
            // Setting typeface to manage anti-aliased font texts
            setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }

    }

    public DidotEdittext(Context context) {
        super(context);
        if (!this.isInEditMode()) {
            // turning off the hardware acceleration
            this.DisableGPU();
            // Setting typeface to manage anti-aliased font texts
            setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }

    }

    // disable GPU for this view
    private void DisableGPU() {
        if (!this.isInEditMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }
}

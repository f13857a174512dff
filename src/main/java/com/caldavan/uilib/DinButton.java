package com.caldavan.uilib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DinButton extends Button {


    // Setting typeface to manage anti-aliased font texts

    public DinButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            //disabling the gpu for this view
            this.DisableGPU();
            setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
        }
    }

    public DinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            //disabling the gpu for this view
            this.DisableGPU();
            setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
        }

    }

    public DinButton(Context context) {
        super(context);
        if (!this.isInEditMode()) {
            //disabling the gpu for this view
            this.DisableGPU();
            setTypeface(OpenDinLightTypeFace.getInstance(context).getTypeFace());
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

/*
 * A text view that, outside the layout editor preview, calls the inherited decelerate() and then
 * applies the shared italic Didot typeface from OpenDIDOTitalicFontTypeface. Each constructor
 * repeats these two steps.
 */
package com.caldavan.uilib;

import android.content.Context;
import android.util.AttributeSet;

import com.caldavan.util.Custom_textview;

public class DidotTextView extends Custom_textview {

    public DidotTextView(Context context) {
        super(context);

        // isInEditMode is true in the layout editor preview, where the font asset load through the
        // singleton is skipped.
        if (!this.isInEditMode()) {
            this.decelerate();
            // Setting typeface to manage anti-aliased font texts
            this.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }
    }

    public DidotTextView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so the three-argument constructor runs the same check and
        // typeface setup before this body runs them again.
        this(context, attrs,0);
        if (!this.isInEditMode()) {
            this.decelerate();
            // Setting typeface to manage anti-aliased font texts
            this.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }
    }

    public DidotTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            this.decelerate();
            // Setting typeface to manage anti-aliased font texts
            this.setTypeface(OpenDIDOTitalicFontTypeface.getInstance(context).getTypeFace());
        }
    }
}

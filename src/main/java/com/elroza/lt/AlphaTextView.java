/*
 * Puts a given alpha on the text colors alone.
 */
package com.elroza.lt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose onSetAlpha can be called directly: it applies the alpha (0-255) to the text.
 */
public class AlphaTextView extends TextView {

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        setTextColor(getTextColors().withAlpha(alpha));
        // Returning true tells the framework the alpha is handled here, so it does not also fade
        // the whole view.
        return true;
    }
}

/*
 * Stand-in for Google Mobile Ads' banner AdView (an ad service that is not rebuilt here): it
 * inflates from a layout and, once loadAd is called, shows a plain "Ad" placeholder; nothing is
 * fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Never throws on missing ad size or unit ID, unlike the library.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}

/*
 * Activity that shows the info layout under a custom title bar.
 */
package com.elroza.lt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The About screen, opened from the main screen's options menu.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom-title feature has to be requested before setContentView, or the window
        // rejects it; setFeatureInt then fills the title area with custom_titlebar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
    }
}

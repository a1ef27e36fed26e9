/*
 * Checks SplashActivity alone: its progress bar is visible right after setup and stands at 99 by
 * the time the activity finishes, and the intent it started opens MainActivity.
 */
package com.elroza.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsProgressThenOpensMainScreenAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SeekBar progress = (SeekBar) splash.findViewById(R.id.progressbar_splash);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // This class has no ApiServer rule, so the splash is expected to finish without the
        // network; waitFor only supplies the idling and the timeout.
        ApiServerRule.waitFor(() -> splash.isFinishing());

        assertEquals(99, progress.getProgress());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

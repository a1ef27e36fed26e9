/*
 * Its only check is the timeout inside waitFor. It waits for the splash to finish, then for the
 * main screen's date spinner to fill, because both depend on background work. After that it only
 * reads views and prints them.
 */
package com.elroza.lt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the launcher SplashActivity under Robolectric (the host) with
 * the API stand-in up as the HTTP proxy, follows it to the main screen and prints what that
 * screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @ClassRule
    public static final ApiServerRule API = new ApiServerRule();

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The started intent is read only after the splash finishes, which is when
        // SplashActivityTest expects MainActivity to have been started.
        ApiServerRule.waitFor(splash::isFinishing);
        System.out.println("Splash screen: progress bar at "
                + ((SeekBar) splash.findViewById(R.id.progressbar_splash)).getProgress() + "/100, finished");
        Intent next = shadowOf(splash).getNextStartedActivity();

        // Building MainActivity from the splash's own intent gives it whatever extras the splash
        // put in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Spinner dates = (Spinner) main.findViewById(R.id.dateSpinner);
        // The date spinner fills only after the main screen's request returns, so printing earlier
        // would show empty lists.
        ApiServerRule.waitFor(() -> dates.getCount() > 0);

        System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.title)).getText()
                + " [" + ((Button) main.findViewById(R.id.titlebarButton)).getText() + "]");
        print("Departure", (Spinner) main.findViewById(R.id.sourceSpinner));
        print("Arrival", (Spinner) main.findViewById(R.id.destinationSpinner));
        print("Date", dates);
        // Each of these ids is cast to TextView, so each view has to be a TextView or a subclass
        // such as Button, or the cast throws.
        for (int id : new int[] {R.id.btn_search, R.id.btn_cargo, R.id.adView}) {
            View view = main.findViewById(id);
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
    }

    /**
     * Prints the label, a colon and the spinner's entries through their toString; an empty spinner
     * prints only the label and the colon.
     */
    private static void print(String label, Spinner spinner) {
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            // There is no separator before the first entry, so three entries give "a | b | c".
            entries.append(i == 0 ? "" : " | ").append(spinner.getItemAtPosition(i));
        }
        System.out.println(label + ": " + entries);
    }
}

package com.elroza.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Spinner;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final ApiServerRule API = new ApiServerRule();

    static MainActivity startMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner dates = (Spinner) main.findViewById(R.id.dateSpinner);
        ApiServerRule.waitFor(() -> dates.getCount() > 0);
        return main;
    }

    @Test
    public void mainScreenLoadsDeparturesAndDates() {
        MainActivity main = startMainScreen();
        Spinner source = (Spinner) main.findViewById(R.id.sourceSpinner);
        Spinner dates = (Spinner) main.findViewById(R.id.dateSpinner);

        assertEquals(":: Departure ::", source.getItemAtPosition(0).toString());
        assertEquals("Central Station", source.getItemAtPosition(1).toString());
        assertEquals(4, source.getCount());
        assertEquals(3, dates.getCount());
        assertEquals(java.time.LocalDate.now().toString(), dates.getItemAtPosition(0).toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

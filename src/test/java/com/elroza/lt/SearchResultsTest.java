/*
 * Robolectric tests of Search_results, built directly from the extras that MainActivity sends.
 * They cover the timing cards for a served route, the no-results message for a route without
 * timings, and a recreate while the fetch is still pending. A screen counts as shown once its date
 * row, lv_heading2, becomes visible. text() reads any TextView under a parent view and is shared
 * with CargoTest.
 */
package com.elroza.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    @ClassRule
    public static final ApiServerRule API = new ApiServerRule();

    /**
     * Uses the same six extras that MainActivityTest expects the search button to send; the names
     * are fixed and only the ids vary, so route 1 to 3 still shows the same headings.
     */
    private static Intent route(String fromId, String toId) {
        return new Intent()
                .putExtra("fromId", fromId).putExtra("fromName", "Central Station")
                .putExtra("toId", toId).putExtra("toName", "North Gate")
                .putExtra("dateId", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
                .putExtra("date", LocalDate.now().toString());
    }

    private static Search_results search(String fromId, String toId) {
        return shown(Robolectric.buildActivity(Search_results.class, route(fromId, toId)).setup().get());
    }

    /**
     * Waits for the date row to show, which the tests treat as the fetch having been handled, in
     * the no-results case as well.
     */
    private static Search_results shown(Search_results results) {
        View dateRow = results.findViewById(R.id.lv_heading2);
        ApiServerRule.waitFor(() -> dateRow.getVisibility() == View.VISIBLE);
        return results;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void timingsShowOneCardPerTimingIn12HourForm() {
        Search_results results = search("1", "2");
        RecyclerView list = (RecyclerView) results.findViewById(R.id.timingsRecyclerView);

        assertEquals("Central Station", text(results.getWindow().getDecorView(), R.id.d_heading));
        assertEquals("North Gate", text(results.getWindow().getDecorView(), R.id.a_heading));
        assertEquals(LocalDate.now().toString(), text(results.getWindow().getDecorView(), R.id.date));
        assertEquals(View.GONE, results.findViewById(R.id.tv_msg_search).getVisibility());
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        // The second card is checked field by field, with its times expected in 12-hour form with
        // two-digit hours and AM or PM.
        assertEquals("02:05 PM", text(second, R.id.departTime));
        assertEquals("05:50 PM", text(second, R.id.arrivalTime));
        assertEquals("Delayed", text(second, R.id.busStatus));
        assertEquals("1000", text(second, R.id.ticketFare));
        assertEquals("Standard", text(second, R.id.busType));
        assertEquals("30", text(second, R.id.busSeats));
        assertEquals("2", text(second, R.id.busStops));
    }

    @Test
    public void routeWithoutTimingsShowsNoResults() {
        // ApiServer answers 404 both where the route has no timings and where no such route
        // exists, so the screen has to show its message.
        Search_results results = search("1", "3");
        AlphaTextView message = (AlphaTextView) results.findViewById(R.id.tv_msg_search);

        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No results available for this route", message.getText().toString());
        // The unsigned shift takes the top byte of the ARGB color, its alpha, as 0 to 255; a
        // signed shift would turn 150 into -106.
        assertEquals(150, message.getCurrentTextColor() >>> 24);
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.timingsRecyclerView)).getChildCount());
    }

    @Test
    public void screenRecreatedDuringTheFetchTakesOnlyItsOwnResult() {
        // Started tasks are collected instead of run, so the fetch is still pending when the
        // activity is recreated.
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<Search_results> screen =
                Robolectric.buildActivity(Search_results.class, route("1", "2")).setup();
        Search_results old = screen.get();
        // recreate destroys the first instance and builds a new one while the first instance's
        // fetch still sits in the list.
        screen.recreate();
        // Running every collected fetch lets the results come back only after the recreate.
        fetches.forEach(Runnable::run);
        Search_results again = shown(screen.get());

        assertEquals(2, ((RecyclerView) again.findViewById(R.id.timingsRecyclerView)).getChildCount());
        // The old instance has to stay untouched, with its date row still hidden, and the first
        // loading dialog has to be closed, not left showing.
        assertEquals(View.GONE, old.findViewById(R.id.lv_heading2).getVisibility());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }
}

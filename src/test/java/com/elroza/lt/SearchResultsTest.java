package com.elroza.lt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    @ClassRule
    public static final ApiServerRule API = new ApiServerRule();

    private static Search_results search(String fromId, String toId) {
        Intent intent = new Intent()
                .putExtra("fromId", fromId).putExtra("fromName", "Central Station")
                .putExtra("toId", toId).putExtra("toName", "North Gate")
                .putExtra("dateId", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
                .putExtra("date", LocalDate.now().toString());
        Search_results results = Robolectric.buildActivity(Search_results.class, intent).setup().get();
        View dateRow = results.findViewById(R.id.lv_heading2);
        ApiServerRule.waitFor(() -> dateRow.getVisibility() == View.VISIBLE);
        return results;
    }

    private static String text(View parent, int id) {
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
        Search_results results = search("1", "3");
        AlphaTextView message = (AlphaTextView) results.findViewById(R.id.tv_msg_search);

        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No results available for this route", message.getText().toString());
        assertEquals(150, message.getCurrentTextColor() >>> 24);
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.timingsRecyclerView)).getChildCount());
    }
}

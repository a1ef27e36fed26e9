/*
 * Robolectric tests of the cargo flow against ApiServer: the form reached from the main screen,
 * the details screen built from a booking id and a track id, and the history screen opened from
 * it. The helpers open the form through the main screen's cargo button, the way a user would. They
 * build the details screen straight from an intent, then wait until its loading dialog closes,
 * which marks the end of the request. The assertions pin down the toasts, which screen is started
 * with which extras, which cards are shown or hidden, and the rows the RecyclerViews lay out.
 */
package com.elroza.lt;

import static com.elroza.lt.SearchResultsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CargoTest {

    /**
     * One ApiServer serves the whole class, so the tests share its data and its proxy settings.
     */
    @ClassRule
    public static final ApiServerRule API = new ApiServerRule();

    /**
     * Goes through MainActivity so the form gets the intent that the cargo button sends;
     * startMainScreen has already waited for the main screen's first load.
     */
    private static CargoActivity openCargoForm() {
        MainActivity main = MainActivityTest.startMainScreen();
        main.findViewById(R.id.btn_cargo).performClick();
        // Robolectric records started activities instead of running them, so the recorded intent
        // is built into the next screen here.
        Intent cargo = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CargoActivity.class, cargo).setup().get();
    }

    /**
     * Builds the details screen directly, with the same two extras that the form is shown to send.
     */
    private static CargoDetailActivity details(String bookingId, String trackId) {
        Intent intent = new Intent().putExtra("booking_id", bookingId).putExtra("track_id", trackId);
        CargoDetailActivity details =
                Robolectric.buildActivity(CargoDetailActivity.class, intent).setup().get();
        // The dialog is read as a package-visible field; the tests wait for it to close in the
        // found case and in the not-found case alike.
        ApiServerRule.waitFor(() -> !details.dialog.isShowing());
        return details;
    }

    @Test
    public void cargoFormChecksFieldsSavesThemAndOpensDetails() {
        CargoActivity form = openCargoForm();
        View search = form.findViewById(R.id.btnSearchStatus);
        // The ad slot is read as text, so its view has to be a TextView.
        assertEquals("Ad", text(form.getWindow().getDecorView(), R.id.adViewCargo));

        ((EditText) form.findViewById(R.id.consignmentNumber)).setText("1001");
        // Only one of the two fields is filled, so the search has to refuse with a toast and start
        // nothing.
        search.performClick();
        assertEquals("Please fill all fields.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.webTrackCode)).setText("TRK55");
        // With both fields set, the form's intent carries both values unchanged, as booking_id and
        // track_id.
        search.performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(CargoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("booking_id"));
        assertEquals("TRK55", next.getStringExtra("track_id"));

        // A freshly built second form shows the values typed before, so they have to be stored
        // outside the first activity instance.
        CargoActivity again = openCargoForm();
        assertEquals("1001", text(again.getWindow().getDecorView(), R.id.consignmentNumber));
        assertEquals("TRK55", text(again.getWindow().getDecorView(), R.id.webTrackCode));
    }

    @Test
    public void cargoFormWithoutNetworkSaysSo() {
        CargoActivity form = openCargoForm();
        ((EditText) form.findViewById(R.id.consignmentNumber)).setText("1001");
        ((EditText) form.findViewById(R.id.webTrackCode)).setText("TRK55");
        // The network is cleared after setup, so this checks the test made at click time, not at
        // start.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        form.findViewById(R.id.btnSearchStatus).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void knownConsignmentShowsDetailsItemsAndHistoryButton() {
        // This pair matches a consignment in ApiServer's data, which it serves over HTTPS only, so
        // the request has to go through the TLS tunnel.
        CargoDetailActivity details = details("1001", "TRK55");
        View screen = details.getWindow().getDecorView();

        assertEquals(View.VISIBLE, details.findViewById(R.id.cargo_detail_card).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.common_error_card).getVisibility());
        assertEquals("CN-1001", text(screen, R.id.consignmentNumber));
        assertEquals("A. Khan", text(screen, R.id.senderName));
        assertEquals("North Gate", text(screen, R.id.destinationTerminal));
        RecyclerView items = (RecyclerView) details.findViewById(R.id.item_recycler_view);
        // getChildCount counts the rows that are laid out, so 2 means both items were bound; the
        // second row's name is checked through its itemName view.
        assertEquals(2, items.getChildCount());
        assertEquals("Lamp", text(items.getChildAt(1), R.id.itemName));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnHistory).getVisibility());
        assertEquals("Ad", text(screen, R.id.adViewCargoDetails));
    }

    @Test
    public void unknownOrIncompleteConsignmentShowsErrorCard() {
        // Two failure routes: a wrong track code gets a 404 from ApiServer, and a reply with no
        // history has to be treated as a failure too, hiding the details card and the history
        // button.
        for (CargoDetailActivity details : new CargoDetailActivity[] {
                details("1001", "WRONG"), details("1002", "TRK77") /* a reply without history */}) {
            assertEquals(View.VISIBLE, details.findViewById(R.id.common_error_card).getVisibility());
            assertEquals(View.GONE, details.findViewById(R.id.cargo_detail_card).getVisibility());
            assertEquals(View.GONE, details.findViewById(R.id.btnHistory).getVisibility());
        }
    }

    @Test
    public void historyListsEachEvent() {
        // History is reached only through the details screen's button, so the test first loads a
        // consignment that has history.
        CargoDetailActivity details = details("1001", "TRK55");
        details.findViewById(R.id.btnHistory).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();

        RecyclerView events = (RecyclerView) history.findViewById(R.id.historyItemRecyclerView);
        // Three events are expected, and the last row is checked field by field: bar code, date
        // and status.
        assertEquals(3, events.getChildCount());
        View last = events.getChildAt(2);
        assertEquals("BC-1001-2", text(last, R.id.historyBarCode));
        assertEquals("2026-12-12 16:45", text(last, R.id.activityDate));
        assertEquals("Delivered", text(last, R.id.activityStatus));
    }
}

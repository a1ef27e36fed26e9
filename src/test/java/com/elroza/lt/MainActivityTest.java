/*
 * Robolectric tests of the main screen against ApiServer. They cover the first load of departures
 * and dates, the arrivals request after a departure is picked, the search button's checks and the
 * intent it sends, the no-network and unreachable-server paths, and the title bar's options menu
 * with About and Rate. startMainScreen and pickDeparture are shared with other test classes; both
 * wait on the spinners' counts, because the data arrives from background requests and lands on the
 * main looper. The one JVM-wide change, the proxy port, is put back in a finally block.
 */
package com.elroza.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final ApiServerRule API = new ApiServerRule();

    /**
     * Builds the main screen and runs it through setup, then returns once the date spinner has
     * entries, that is, once the first request has landed.
     */
    static MainActivity startMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner dates = (Spinner) main.findViewById(R.id.dateSpinner);
        ApiServerRule.waitFor(() -> dates.getCount() > 0);
        return main;
    }

    /** Picks a departure the way a user does, and waits for its arrivals to load. */
    static Spinner pickDeparture(MainActivity main, int position) {
        ((Spinner) main.findViewById(R.id.sourceSpinner)).setSelection(position);
        // The arrivals count as loaded once the spinner holds more than the placeholder and the
        // latest dialog has closed; checking the count alone could return while the loading dialog
        // is still up.
        Spinner arrivals = (Spinner) main.findViewById(R.id.destinationSpinner);
        ApiServerRule.waitFor(() -> arrivals.getCount() > 1 && !ShadowDialog.getLatestDialog().isShowing());
        return arrivals;
    }

    @Test
    public void mainScreenLoadsDeparturesAndDates() {
        MainActivity main = startMainScreen();
        Spinner source = (Spinner) main.findViewById(R.id.sourceSpinner);
        Spinner dates = (Spinner) main.findViewById(R.id.dateSpinner);

        // Position 0 is the placeholder, so 4 entries means it plus three terminals that ApiServer
        // lists as departures, that is, terminals some route leaves from.
        assertEquals(":: Departure ::", source.getItemAtPosition(0).toString());
        assertEquals("Central Station", source.getItemAtPosition(1).toString());
        assertEquals(4, source.getCount());
        // ApiServer builds the dates from today's date, so the expected first entry is computed
        // the same way and does not age.
        assertEquals(3, dates.getCount());
        assertEquals(LocalDate.now().toString(), dates.getItemAtPosition(0).toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ad", ((TextView) main.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void unreachableServerStillClosesTheLoadingDialog() throws IOException {
        // Kept so the finally block can put ApiServer's port back for the tests that run after
        // this one.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 picks a free port; closing the socket at once leaves that port with no
        // listener, so the request through that proxy fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // This is the only check: even when the request fails, the loading dialog has to
            // close, or waitFor fails the test after ten seconds.
            ApiServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void pickingDepartureLoadsItsArrivals() {
        MainActivity main = startMainScreen();
        // Position 1 is the first real departure, the one right after the placeholder.
        Spinner arrivals = pickDeparture(main, 1);

        // Two arrivals reached from that departure plus the placeholder make three.
        assertEquals(3, arrivals.getCount());
        assertEquals(":: Arrival ::", arrivals.getItemAtPosition(0).toString());
        assertEquals("North Gate", arrivals.getItemAtPosition(1).toString());
        assertEquals("Lakeside", arrivals.getItemAtPosition(2).toString());
    }

    @Test
    public void searchNeedsBothTerminalsThenOpensTimings() {
        MainActivity main = startMainScreen();
        View search = main.findViewById(R.id.btn_search);
        // With both spinners on their placeholders, the search refuses.
        search.performClick();
        assertEquals("Please select departure and arrival.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // pickDeparture waits for the arrivals, then position 1 picks the first real arrival;
        // idling the main looper lets pending selection handling run before the click.
        pickDeparture(main, 1).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        search.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Search_results.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        // Ids travel as strings; dateId is today in yyyyMMdd form, the same form as ApiServer's
        // did, while date is the yyyy-MM-dd text that is shown.
        assertEquals("1", extras.getString("fromId"));
        assertEquals("Central Station", extras.getString("fromName"));
        assertEquals("2", extras.getString("toId"));
        assertEquals("North Gate", extras.getString("toName"));
        assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), extras.getString("dateId"));
        assertEquals(LocalDate.now().toString(), extras.getString("date"));
    }

    @Test
    public void noNetworkShowsNoInternetDialogAndToast() {
        // The controller is built but not yet set up, so the network can be cleared before
        // onCreate runs and its check sees no network.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) controller.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is read as the first child of android.R.id.content, so it has to be
        // a TextView placed there.
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        assertEquals(controller.get().getString(R.string.no_internet),
                ((TextView) content.getChildAt(0)).getText().toString());
        // A toast is expected in addition to the dialog.
        assertEquals("No internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleBarButtonOpensOptionsMenuAndAboutOpensInfo() {
        MainActivity main = startMainScreen();
        View menuButton = main.findViewById(R.id.titlebarButton);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        // Robolectric offers no public flag for an open options menu, so the window's panel state
        // is reached by reflection and its isOpen and menu fields are read.
        menuButton.performClick();

        Object panel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ClassParameter.from(boolean.class, false));
        assertTrue(ReflectionHelpers.<Boolean>getField(panel, "isOpen"));
        Menu menu = ReflectionHelpers.getField(panel, "menu");
        assertEquals(2, menu.size());
        assertEquals("About", menu.findItem(R.id.menu_about).getTitle());
        assertEquals("Rate", menu.findItem(R.id.menu_rate).getTitle());

        // clickMenuItem sends the item through the activity's menu selection handling, as a tap
        // would.
        shadowOf(main).clickMenuItem(R.id.menu_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), about.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, about).setup().get();
        // The title is read from the info screen, whose title area uses custom_titlebar.
        assertEquals("Bus Timings", ((TextView) info.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void rateOpensMarketElseWebElseToast() {
        MainActivity main = startMainScreen();
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, and that is what drives Rate's fallbacks.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri market = Uri.parse("market://details?id=com.elroza.lt");
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.elroza.lt");

        // Nothing resolves either link yet, so both attempts fail and the toast is shown.
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        assertEquals("Could not open Android market, please install the market app.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With only the web link resolvable, the market attempt fails and the web link is started.
        canOpen(web);
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());

        // Once the market link resolves too, it is the one started, so market is tried before web.
        canOpen(market);
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        assertEquals(market, shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * Registers a made-up viewer activity for an ACTION_VIEW intent with exactly this data, so
     * such an intent resolves while checkActivities is on.
     */
    private static void canOpen(Uri uri) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), viewer);
    }
}

/*
 * Collects a booking id and a web track code, keeps the last pair in default shared preferences,
 * and opens CargoDetailActivity with both values as extras. onCreate fills the fields from the
 * saved pair, wires the search button, and starts loading an interstitial ad and a banner. When
 * the device is online and both fields are filled, a click either shows a loaded interstitial and
 * defers the search until it closes, or starts the search at once. btn_id carries the clicked
 * button from onClick to startRequestedActivity, which the ad listener calls.
 */
package com.elroza.lt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CargoActivity extends Activity implements View.OnClickListener {

    EditText editBookingId, editTrackCode;
    Button btnSearch;
    TextView title;
    private InterstitialAd mInterstitialAd;
    SharedPreferences preferences;
    /**
     * Set in onClick just before the interstitial is shown and cleared once the ad closes, so the
     * listener knows which button's action to run.
     */
    private Integer btn_id;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_cargo);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.text_consignment_tracking);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //Initializing ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Closing the ad queues the next interstitial and then runs the action deferred in
        // onClick, so the search opens after the ad and not alongside it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                startRequestedActivity();
            }
        });
        // First load, so an ad may be ready by the first tap; isLoaded stays false until one
        // arrives.
        requestNewInterstitial();

        editBookingId = (EditText) findViewById(R.id.consignmentNumber);
        editTrackCode = (EditText) findViewById(R.id.webTrackCode);

        btnSearch = (Button) findViewById(R.id.btnSearchStatus);

        btnSearch.setOnClickListener(this);

        String bookingId = preferences.getString("booking_id", "");
        String trackId = preferences.getString("track_id", "");

        // An empty string is the default when nothing was saved, so on first launch the fields
        // stay blank and show their layout hints.
        if (!bookingId.equals(""))
            editBookingId.setText(bookingId);
        if (!trackId.equals(""))
            editTrackCode.setText(trackId);


        adView = (AdView) findViewById(R.id.adViewCargo);
        AdRequest.Builder ads = new AdRequest.Builder();
        adView.loadAd(ads.build());


        editBookingId.requestFocus();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnSearchStatus) {

            final String bookingId = editBookingId.getText().toString();
            final String trackId = editTrackCode.getText().toString();

            // Connectivity is checked before the fields, so an offline user gets the connection
            // message even when the fields are blank.
            if (isNetworkConnected()) {

                if (!bookingId.equals("") && !trackId.equals("")) {
                    // When no ad is loaded yet, the search starts at once, so the ad never blocks
                    // the lookup.
                    if (mInterstitialAd.isLoaded()) {
                        btn_id = v.getId();
                        mInterstitialAd.show();
                    } else {
                        startSearchActivity();
                    }
                } else
                    Toast.makeText(this, "Please fill all fields.", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        return ni != null && ni.isConnected();
    }

    private void requestNewInterstitial() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        mInterstitialAd.loadAd(adRequest.build());
    }

    private void startRequestedActivity() {
        // The search button is the only action handled here, so any other stored id just clears
        // btn_id.
        if (btn_id == R.id.btnSearchStatus)
            startSearchActivity();

        btn_id = null;
    }

    private void startSearchActivity() {

        String bookingId = editBookingId.getText().toString();
        String trackId = editTrackCode.getText().toString();

        // The pair is saved before the launch so the next onCreate can fill the fields with it;
        // apply writes the change in the background.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("booking_id", bookingId);
        editor.putString("track_id", trackId);
        editor.apply();

        Intent i = new Intent(CargoActivity.this, CargoDetailActivity.class);
        // These keys must match the ones that CargoDetailActivity reads from its extras.
        i.putExtra("booking_id", bookingId);
        i.putExtra("track_id", trackId);
        startActivity(i);
    }
}

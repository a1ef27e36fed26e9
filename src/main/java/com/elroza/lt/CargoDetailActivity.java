/*
 * Looks up one consignment on a remote service and shows its details, its items and a button that
 * leads to its history. onCreate binds the views and runs SearchAsyncTask. Its onPreExecute shows
 * a progress dialog that cannot be cancelled. Its doInBackground builds a GET URL from the
 * booking_id and track_id extras, reads the reply through GET, parses the details, items and
 * history sections into fields, and posts setDetails and setItems to the UI thread. Its
 * onPostExecute shows the error card when detailsObj is null and then closes the dialog. The
 * parsed fields are shared by the worker thread, the UI runnables and onClick.
 */
package com.elroza.lt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CargoDetailActivity extends Activity implements View.OnClickListener {

    TextView consNumber, senderName, receiverName, sourceTerminal, destTerminal, bookingDate, title;
    Bundle extras;
    /**
     * A null value after the task means the lookup failed; onPostExecute checks it to decide
     * whether to show the error card.
     */
    JSONObject detailsObj;
    /**
     * historyObj is set only by a reply that parsed, and btnHistory becomes visible only in
     * setItems, so onClick runs only after history has been filled.
     */
    JSONArray itemsObj, historyObj;
    RecyclerView itemRecyclerView;
    LinearLayoutManager itemLayoutManager;
    LinearLayout itemsLayout;
    CardView errorCardView , cargoDetailCard;
    Button btnHistory;
    Dialog dialog;
    AdView adView;
    SearchAsyncTask searchAsyncTask;

    /**
     * GET stores each connection it opens in this static field.
     */
    public static HttpURLConnection urlConnection;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_cargo_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.text_consignment_tracking);

        btnHistory = (Button) findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(this);

        consNumber = (TextView) findViewById(R.id.consignmentNumber);
        bookingDate = (TextView) findViewById(R.id.bookingDate);
        senderName = (TextView) findViewById(R.id.senderName);
        receiverName = (TextView) findViewById(R.id.receiverName);
        sourceTerminal = (TextView) findViewById(R.id.sourceTerminal);
        destTerminal = (TextView) findViewById(R.id.destinationTerminal);
        errorCardView = (CardView) findViewById(R.id.common_error_card);
        cargoDetailCard = (CardView) findViewById(R.id.cargo_detail_card);
        itemRecyclerView = (RecyclerView) findViewById(R.id.item_recycler_view);
        itemsLayout = (LinearLayout) findViewById(R.id.itemsLayout);

        itemRecyclerView.setHasFixedSize(true);

        itemLayoutManager = new LinearLayoutManager(this);
        itemRecyclerView.setLayoutManager(itemLayoutManager);

        extras = getIntent().getExtras();

        // execute runs onPreExecute on this thread before returning, so the dialog field is
        // assigned before onCreate finishes.
        searchAsyncTask = new SearchAsyncTask();
        searchAsyncTask.execute();

        adView = (AdView) findViewById(R.id.adViewCargoDetails);
        AdRequest.Builder ads = new AdRequest.Builder();
        adView.loadAd(ads.build());
    }

    @Override
    protected void onDestroy() {
        // A lookup still running would otherwise fill this destroyed screen and dismiss its
        // detached dialog; a recreated screen runs its own.
        searchAsyncTask.cancel(true);
        dialog.dismiss();
        super.onDestroy();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnHistory) {

            Intent i = new Intent(this, HistoryActivity.class);
            // A JSONArray cannot go into an Intent extra directly, so it is sent as text, and
            // HistoryActivity parses it back into an array.
            i.putExtra("history", historyObj.toString());
            startActivity(i);
        }
    }


    public class SearchAsyncTask extends AsyncTask<Void, Integer, Void> {

        protected void onPreExecute() {
            // The dialog is kept in the activity field so that onPostExecute and onDestroy close
            // the same instance.
            dialog = new Dialog(CargoDetailActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it cannot be cancelled, the back key leaves it open; only onPostExecute or
            // onDestroy dismisses it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog);

            dialog.show();
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPostExecute(Void result) {
            // The details card is never shown for a failed lookup, so the error card is the only
            // content in that case.
            if (detailsObj == null)
                errorCardView.setVisibility(View.VISIBLE);

            dialog.dismiss();
        }

        protected Void doInBackground(Void... params) {
            try {

                String booking_id = extras.getString("booking_id");
                String track_id = extras.getString("track_id");

                // String.valueOf turns a missing extra into the text "null" instead of throwing,
                // and URLEncoder escapes each value; for example, "AB 12" is sent as "AB+12".
                String url = "https://api.example/api/cargo/details/?booking_id="
                        + URLEncoder.encode(String.valueOf(booking_id), "UTF-8")
                        + "&track_id=" + URLEncoder.encode(String.valueOf(track_id), "UTF-8");

                // GET returns "" when the request fails, and new JSONObject("") throws, so the
                // failure ends in the catch below.
                String result = GET(url);

                JSONObject jsonObject = new JSONObject(result);

                // getJSONObject and getJSONArray throw when a key is missing or has the wrong
                // type, so a reply must contain all three sections to count as a success.
                detailsObj = jsonObject.getJSONObject("details");
                itemsObj = jsonObject.getJSONArray("items");
                historyObj = jsonObject.getJSONArray("history");

                // Views may be touched only on the UI thread, so the parsed data is handed over
                // through a posted runnable.
                CargoDetailActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        setDetails(detailsObj);
                        setItems(itemsObj);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // A reply that fails part-way has no screen to fill: onPostExecute shows the error card.
                detailsObj = null;
            }

            return null;
        }
    }

    /**
     * Reads the whole body of a plain GET request into one string. Any exception, such as a
     * malformed URL, a failed connection, or an error status that makes getInputStream throw, is
     * logged, and the result is "".
     */
    public static String GET(String url) {
        InputStream inputStream;
        String result = "";
        try {

            URL myURL = new URL(url);
            urlConnection = (HttpURLConnection) myURL.openConnection();

            inputStream = new BufferedInputStream(urlConnection.getInputStream());

            result = convertInputStreamToString(inputStream);
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine strips line endings, so the lines are joined with nothing between them; for
        // example, the reply {"a":⏎1} becomes {"a":1}. This does not change the meaning of JSON.
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    private void setDetails(JSONObject detailsObj) {
        try {

            // The card is shown before its fields are filled. If a key is missing, getString
            // throws partway, and the fields set before it keep their new text while the rest stay
            // unchanged.
            cargoDetailCard.setVisibility(View.VISIBLE);

            consNumber.setText(detailsObj.getString("consignment_number"));
            bookingDate.setText(detailsObj.getString("booking_date"));
            senderName.setText(detailsObj.getString("sender"));
            receiverName.setText(detailsObj.getString("receiver"));
            sourceTerminal.setText(detailsObj.getString("source"));
            destTerminal.setText(detailsObj.getString("destination"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setItems(JSONArray itemsArray) {
        // specify an adapter
        ItemAdapter itemAdapter = new ItemAdapter(itemsArray);
        itemRecyclerView.setAdapter(itemAdapter);
        itemsLayout.setVisibility(View.VISIBLE);
        btnHistory.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows the consignment history that CargoDetailActivity passes as JSON text under the "history"
 * extra, with one card for each entry built by HistoryItemAdapter. onCreate sets up the custom
 * title and a vertical RecyclerView, parses the text back into a JSONArray, and attaches the
 * adapter.
 */
package com.elroza.lt;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryActivity extends Activity {

    private JSONArray historyArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.history_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.text_consignment_tracking);

        RecyclerView historyRecyclerView = (RecyclerView) findViewById(R.id.historyItemRecyclerView);
        // This only promises that the list view's own size does not change when the adapter's
        // contents change.
        historyRecyclerView.setHasFixedSize(true);

        LinearLayoutManager historyLayoutManager = new LinearLayoutManager(this);
        historyRecyclerView.setLayoutManager(historyLayoutManager);

        Bundle extras = getIntent().getExtras();
        try {
            // The text is the output of JSONArray.toString from the detail screen, so it parses
            // back into the same entries in the same order.
            historyArray = new JSONArray(extras.getString("history"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HistoryItemAdapter historyItemAdapter = new HistoryItemAdapter(historyArray);
        historyRecyclerView.setAdapter(historyItemAdapter);
    }
}

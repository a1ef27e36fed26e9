/*
 * Shows bus timings between two stops for one date, fetched over HTTP as a JSON array. onCreate
 * fills the stop headings from the launching intent's extras, shows a blocking dialog and starts
 * SearchAsyncTask. The task reads the ids from the same extras field off the UI thread, downloads
 * through GET and parses the text. Its UI step then binds the array to a RecyclerView or shows a
 * no-results message, and dismisses the dialog.
 */
package com.elroza.lt;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class Search_results extends Activity {
	
	/**
	 * Assigned in onCreate before the task is executed, because the background thread reads the
	 * ids from it.
	 */
	private Bundle extras;
    private AlphaTextView tv_msg;
	private Dialog dialog;
	/**
	 * Kept so onDestroy can cancel the fetch started in onCreate.
	 */
	private AsyncTask<Void, Integer, JSONArray> searchTask;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        TextView dtv = (TextView)findViewById(R.id.d_heading);
        TextView atv = (TextView)findViewById(R.id.a_heading);
        extras = getIntent().getExtras();
        tv_msg = (AlphaTextView) findViewById(R.id.tv_msg_search);	
        dtv.setText(extras.getString("fromName"));
        atv.setText(extras.getString("toName"));
        dialog = new Dialog(Search_results.this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Not cancelable, so the wait can only end through onPostExecute or onDestroy dismissing
	    // it.
	    dialog.setCancelable(false);
	    dialog.setContentView(R.layout.dialog);
	    dialog.show();
	    searchTask = new SearchAsyncTask().execute();
	}

	@Override
	protected void onDestroy() {
		// A fetch still running would otherwise fill this destroyed screen and dismiss its
		// detached dialog; a recreated screen runs its own.
		searchTask.cancel(true);
		dialog.dismiss();
		super.onDestroy();
	}
	
	private class SearchAsyncTask extends AsyncTask<Void,Integer,JSONArray>
	{
		int myProgress;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected JSONArray doInBackground(Void... params) {
                	JSONArray js =null;
                	
                	try{
                		
                		String dateId = extras.getString("dateId");
                        String depart = extras.getString("fromId");
    				    String arrival = extras.getString("toId");
    					String url = "http://bus-schedule.example/api/timings/?departure="+depart+"&arrival="+arrival +"&date="+dateId;
    					String result=GET(url);				
    					// If GET failed it returns an empty string, which the JSONArray
    					// constructor rejects. The catch then leaves js null, so one null result
    					// covers both network and parse failures.
    					js = new JSONArray(result);
    				}catch(Exception e)
    				{
    					e.printStackTrace();
    				}
    				return js;
			}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// The date heading row is revealed only once the fetch finishes, whether or not it
			// succeeded.
			LinearLayout lv2 = (LinearLayout)findViewById(R.id.lv_heading2);
			TextView datetv = (TextView)findViewById(R.id.date);
			datetv.setText(extras.getString("date"));
			lv2.setVisibility(LinearLayout.VISIBLE);
			RecyclerView timingsRecyclerView = (RecyclerView) findViewById(R.id.timingsRecyclerView);
			timingsRecyclerView.setHasFixedSize(true);
			LinearLayoutManager timingsLayoutManager = new LinearLayoutManager(Search_results.this);
			timingsRecyclerView.setLayoutManager(timingsLayoutManager);	
			// An empty but valid array takes the adapter branch and shows an empty list, not the
			// message.
			if(result == null)
			{
				tv_msg.setText("No results available for this route");
				// Semi-transparent in 0 to 255 terms: 150 is about 59 percent opacity.
				tv_msg.onSetAlpha(150);
				tv_msg.setVisibility(AlphaTextView.VISIBLE);
			}else
			{
				tv_msg.setVisibility(AlphaTextView.GONE);
				TimingsItemAdapter timingsItemAdapter = new TimingsItemAdapter(result);
				timingsRecyclerView.setAdapter(timingsItemAdapter);
			}
			// Dismissed on both branches, so the blocking dialog closes whatever the outcome.
			dialog.dismiss();
		}
		
		        
	}
    /**
     * Returns the whole response body, or an empty string when opening or reading fails, because
     * the exception is only logged here.
     */
    private static String GET(String myurl){
        InputStream inputStream = null;
        String result = "";
        try {

            URL url = new URL(myurl);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // make GET request to the given URL
            inputStream = new BufferedInputStream(urlConnection.getInputStream());


            // convert inputstream to string
            result = convertInputStreamToString(inputStream);



        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String result = "";
        String line = "";

        // readLine strips line endings and they are not added back, so a multi-line body becomes
        // one string. JSON parsing still works because line breaks between tokens are only
        // whitespace.
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

}

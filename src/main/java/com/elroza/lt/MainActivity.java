/*
 * Runs the start screen, where the user picks a departure terminal, an arrival terminal and a date
 * from spinners filled by a JSON web API, then opens the search results. onCreate requests the
 * departure terminals and dates; choosing a departure sets arrival_terminals and requests the
 * arrival terminals for it. HttpAsyncTask fetches on a background thread, parses on the UI thread,
 * and reads the same arrival_terminals flag as setTerminalAdapter to decide which spinner and
 * adapter field get the new list. A non-cancellable dialog blocks input while a request runs and
 * is dismissed when parsing ends or fails. A search is shown only after an interstitial ad closes
 * when one is loaded, with btn_id carrying the pending action across.
 */
package com.elroza.lt;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced whole on each setTerminalAdapter call; which field is assigned depends on
	 * arrival_terminals at call time, not on the spinner passed.
	 */
	private TerminalAdapter destAdapter;
	private TerminalAdapter sourceAdapter;
	private DateAdapter dateAdapter;

	Button btn_search;
	Button btn_info;
	Button btn_cargo;
	private InterstitialAd mInterstitialAd;
	/**
	 * Records which button led to showing the ad, so onAdClosed can run that action afterwards;
	 * startRequestedActivity clears it.
	 */
	private Integer btn_id;

	private Spinner sourceSpinner;
	private Spinner destinationSpinner;
	private Spinner dateSpinner;

	private Terminal sourceTerminal;
	private Terminal destTerminal;
	private Date dateObj;

	private Dialog dialog;
	/**
	 * Holds the most recently started request, so onDestroy can cancel it.
	 */
	private AsyncTask<String, Void, String> terminalsTask;

	/**
	 * Shared by the departure listener, onPostExecute and setTerminalAdapter: false routes a
	 * result to the departure and date spinners, true routes it to the arrival spinner.
	 */
	private Boolean arrival_terminals = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);

		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Set the AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
				// A new ad is requested before the deferred search starts, so the next search can
				// show one again.
				startRequestedActivity();
			}
		});

		requestNewInterstitial();

		dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Non-cancellable so the user cannot pick from the spinners before the first list arrives.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog);
		dialog.show();

		sourceSpinner = (Spinner) findViewById(R.id.sourceSpinner);
		destinationSpinner = (Spinner) findViewById(R.id.destinationSpinner);
		dateSpinner = (Spinner) findViewById(R.id.dateSpinner);

		arrival_terminals = false;

		// The request starts here, but onPostExecute runs on the UI thread after onCreate returns,
		// so the placeholder adapters set below are in place first and then replaced.
		if (isNetworkConnected()) {
			terminalsTask = new HttpAsyncTask()
					.execute("http://terminals-api.example/api/terminals/?dates=True");
		} else {
			// The loading dialog is swapped for a closable message; no request is made, so the
			// spinners keep only their placeholders.
			dialog.dismiss();
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.no_internet_dialog);
			dialog.show();
			Toast.makeText(getApplicationContext(), "No internet!",
					Toast.LENGTH_LONG).show();
		}

		// destination spinner (default adapter)
		ArrayList<Terminal> arrivalTerminalEntityList = new ArrayList<Terminal>();
		// Placeholder first entry with id -1, shown until a real list is loaded.
		Terminal dummyterminal = new Terminal();
		dummyterminal.setId(-1L);
		dummyterminal.setName(":: Arrival ::");
		arrivalTerminalEntityList.add(dummyterminal);

		setTerminalAdapter(arrivalTerminalEntityList, destinationSpinner);

		// source spinner (default adapter)
		ArrayList<Terminal> sourceTerminalEntityList = new ArrayList<Terminal>();
		Terminal dummySourceterminal = new Terminal();
		dummySourceterminal.setId(-1L);
		dummySourceterminal.setName(":: Departure ::");
		sourceTerminalEntityList.add(dummySourceterminal);

		setTerminalAdapter(sourceTerminalEntityList, sourceSpinner);

		// Buttons

		btn_info = (Button) findViewById(R.id.titlebarButton);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_cargo = (Button) findViewById(R.id.btn_cargo);

		btn_info.setVisibility(View.VISIBLE);

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest.Builder ads = new AdRequest.Builder();
		adView.loadAd(ads.build());

		btn_search.setOnClickListener(this);
		btn_info.setOnClickListener(this);
		btn_cargo.setOnClickListener(this);

		sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				if (id > 0) {
					Terminal selectedTerminal = sourceAdapter.getItem(position);

					MainActivity.this.sourceTerminal = selectedTerminal;
					// Clears any earlier arrival choice, so a search cannot combine it with the
					// new departure until an arrival is picked again.
					MainActivity.this.destTerminal = null;

					Long sourceTid = sourceTerminal.getId();

					// Set before the request starts so its result fills the arrival spinner; for
					// example choosing a terminal with id 7 requests departure_terminal=7 and
					// fills destinationSpinner.
					arrival_terminals = true;

					// load the arrival terminals for the chosen departure
					terminalsTask = new HttpAsyncTask()
							.execute("http://terminals-api.example/api/terminals/?departure_terminal="
									+ sourceTid.toString());

					// Blocks input again until onPostExecute dismisses the dialog.
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.dialog);
					dialog.show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		destinationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						if (id > 0) {
							Terminal selectedTerminal = destAdapter.getItem(position);
							MainActivity.this.destTerminal = selectedTerminal;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// No id check here, so any row, including the first, becomes dateObj; it stays
				// null until a date list is set and a selection is reported.
				Date selectedDate = dateAdapter.getItem(position);
				MainActivity.this.dateObj = selectedDate;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_about:
			intent = new Intent(getBaseContext(), InfoActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_rate:
			Intent intentr = new Intent(Intent.ACTION_VIEW);
			// The store app link is tried first, then the web page; the toast appears only when no
			// activity handles either.
			intentr.setData(Uri.parse("market://details?id=com.elroza.lt"));
			if (tryStartActivity(intentr) == false) {
				intentr.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.elroza.lt"));
				if (tryStartActivity(intentr) == false) {
					Toast.makeText(
							this,
							"Could not open Android market, please install the market app.",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			// Both terminals are set only by the spinner listeners, so this blocks a search until
			// real selections are made.
			if (sourceTerminal == null || destTerminal == null) {
				Toast.makeText(this, "Please select departure and arrival.",
						Toast.LENGTH_SHORT).show();
			} else {
				// With an ad ready, the search is deferred to onAdClosed via btn_id; otherwise it
				// starts at once.
				if (mInterstitialAd.isLoaded()) {
					btn_id = v.getId();
					mInterstitialAd.show();
				} else {
					startSearchActivity();
				}
			}
		}

		if (v.getId() == R.id.btn_cargo) {
			Intent intent = new Intent(this, CargoActivity.class);
			startActivity(intent);
		}

		if (v.getId() == R.id.titlebarButton) {
			openOptionsMenu();
		}
	}

	@Override
	protected void onDestroy() {
		// A terminal list still loading would otherwise fill this destroyed screen and dismiss its
		// detached dialog; a recreated screen loads its own.
		if (terminalsTask != null)
			terminalsTask.cancel(true);
		dialog.dismiss();
		super.onDestroy();
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// This only checks that the active network is connected. Requests can still fail, and GET
		// then returns an empty string.
		if (ni == null || !ni.isConnected()) {
			// There is no connected network.
			return false;
		} else
			return true;
	}

	/**
	 * Returns false only when no activity handles the intent; other exceptions from startActivity
	 * propagate.
	 */
	private boolean tryStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
		}
		return false;
	}

	/**
	 * Static, so every task shares it; each GET call overwrites it with its own connection.
	 */
	public static HttpURLConnection urlConnection;

	public class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			// Only the first URL is fetched; GET blocks, which is why it runs here off the UI
			// thread.
			return GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The placeholder label follows arrival_terminals, so the rebuilt list keeps the right
			// first entry for the spinner it will fill.
			try {
				// source and dest adaptees
				ArrayList<Terminal> terminalEntityList = new ArrayList<Terminal>();
				Terminal dummyterminal = new Terminal();
				dummyterminal.setId(-1L);

				if (MainActivity.this.arrival_terminals) {
					dummyterminal.setName(":: Arrival ::");
				} else {
					dummyterminal.setName(":: Departure ::");
				}

				terminalEntityList.add(dummyterminal);

				// A failed GET returns an empty string, which makes this throw JSONException; the
				// catch below then only dismisses the dialog and the spinners keep their earlier
				// lists.
				JSONObject jsonObject = new JSONObject(result);

				// The reply must hold a "terminals" array of objects with "tid" and
				// "terminal_name"; a reply with two terminals yields a list of three entries,
				// placeholder first.
				JSONArray terminals = new JSONArray(
						jsonObject.getString("terminals"));
				int terminalLen = terminals.length();

				for (int i = 0; i < terminalLen; i++) {
					JSONObject terminalObject = new JSONObject(terminals.get(i)
							.toString());

					Terminal terminal = new Terminal();
					terminal.setId(terminalObject.getInt("tid"));
					terminal.setName(terminalObject.getString("terminal_name"));
					terminalEntityList.add(terminal);
				}

				// The arrival branch replaces only destinationSpinner; "dates" is read only for
				// the departure request, so the date spinner is set once per departure list.
				if (MainActivity.this.arrival_terminals == true) {
					setTerminalAdapter(terminalEntityList, destinationSpinner);
				} else {
					// date adaptee
					ArrayList<Date> dateEntityList = new ArrayList<Date>();
					JSONArray dates = new JSONArray(
							jsonObject.getString("dates"));
					int dateLen = dates.length();

					for (int i = 0; i < dateLen; i++) {
						JSONObject dateObject = new JSONObject(dates.get(i)
								.toString());

						Date date = new Date();
						date.setId(dateObject.getInt("did"));
						date.setDate(dateObject.getString("date"));
						dateEntityList.add(date);
					}

					// setting date adapter
					setDateAdapter(dateEntityList, dateSpinner);

					// setting the spinner boxes for departure
					setTerminalAdapter(terminalEntityList, sourceSpinner);
				}

				// dismiss dialog
				dialog.dismiss();
			} catch (JSONException e) {
				// A failed request or unreadable reply still closes the dialog below.
				e.printStackTrace();
				// A failed request or an unreadable reply must not leave the screen blocked.
				dialog.dismiss();
			}
		}
	}

	/**
	 * Returns the response body, or an empty string after any exception, which is logged under the
	 * tag "InputStream"; callers detect failure only through the parse that follows.
	 */
	public static String GET(String url) {
		String result = "";
		try {
			URL urlObject = new URL(url);
			urlConnection = (HttpURLConnection) urlObject.openConnection();
			InputStream inputStream = new BufferedInputStream(
					urlConnection.getInputStream());

			result = convertInputStreamToString(inputStream);
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		return result;
	}

	/**
	 * readLine drops line terminators, so lines are joined with no separators; the reader uses the
	 * platform default charset.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;
	}

	public void setTerminalAdapter(ArrayList<Terminal> terminalEntityList,
			Spinner spinner) {
		// The flag, not the spinner argument, decides whether destAdapter or sourceAdapter is
		// replaced.
		if (arrival_terminals == true) {
			destAdapter = new TerminalAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					terminalEntityList);

			destAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(destAdapter);
		} else {
			sourceAdapter = new TerminalAdapter(this,
					android.R.layout.simple_spinner_dropdown_item,
					terminalEntityList);

			sourceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(sourceAdapter);
		}
	}

	/**
	 * Replaces dateAdapter whole; the date spinner's listener reads items from this field.
	 */
	public void setDateAdapter(ArrayList<Date> dateEntityList, Spinner spinner) {
		dateAdapter = new DateAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, dateEntityList);

		dateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(dateAdapter);
	}

	private void requestNewInterstitial() {
		AdRequest.Builder adRequest = new AdRequest.Builder();
		mInterstitialAd.loadAd(adRequest.build());
	}

	private void startRequestedActivity() {
		// btn_id was set by onClick just before the ad was shown; only the search button has a
		// deferred action.
		if (btn_id == R.id.btn_search) {
			startSearchActivity();
		}
		btn_id = null;
	}

	/**
	 * Passes ids as strings together with their names; needs sourceTerminal and destTerminal,
	 * checked by onClick, and dateObj, set by the date spinner's listener.
	 */
	private void startSearchActivity() {
		// search on press
		Intent intent = new Intent(this, Search_results.class);
		Long sourceTid = sourceTerminal.getId();
		Long destTid = destTerminal.getId();
		Long dateId = dateObj.getId();

		intent.putExtra("fromId", sourceTid.toString());
		intent.putExtra("fromName", sourceTerminal.getName());

		intent.putExtra("toId", destTid.toString());
		intent.putExtra("toName", destTerminal.getName());

		intent.putExtra("dateId", dateId.toString());
		intent.putExtra("date", dateObj.getDate());

		startActivity(intent);
	}

}

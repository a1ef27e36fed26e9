/*
 * Shows a splash screen whose bar fills over about a second, then opens MainActivity and closes
 * itself.
 */
package com.elroza.lt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.SeekBar;

public class SplashActivity extends Activity {
  
	SeekBar progressBar;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (SeekBar) findViewById(R.id.progressbar_splash);
        progressBar.setProgress(0);
        new SplashAsyncTask().execute();
	}
	
	public class SplashAsyncTask extends AsyncTask<Void,Integer,Void>
	{
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		
			// Publishes 0 through 99 with a 10 ms pause each, about one second in total.
			// onProgressUpdate sets the bar on the UI thread, and its last value is 99.
			for (int progress = 0; progress < 100; progress++) {
                        publishProgress(progress);
                        SystemClock.sleep(10);
          }

		return null;
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
		}
		@Override
		protected void onPostExecute(Void result) {
			 Intent intent= new Intent(getBaseContext(), MainActivity.class);
			 startActivity(intent);  
			 // finish removes the splash from the back stack, so Back from MainActivity does not
			 // return here.
			 finish();
		}
		
		        
	}

}

/*
 * Splash screen that fills an empty local database from the initial data. Without a network it
 * waits briefly; otherwise it runs the web update on a background thread. Either path then opens
 * the home screen with a count in the extra nbCoupUpdated, which is -2 when there was no network.
 */
package com.dradedor.mobile.goldin.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.dradedor.mobile.goldin.helper.GoldInDbHelper;
import com.dradedor.mobile.goldin.helper.WebUpdateHelper;
import com.dradedor.mobile.goldin.v2.R;

public class SplashActivity extends GoldinActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Premier lancement : la base vide est remplie avec le fichier initial des assets.
		GoldInDbHelper dbHelper = new GoldInDbHelper(this);
		if (dbHelper.nbCouponsInDb() == 0) {
			dbHelper.initDb(this);
		}

		boolean internetOK = false;
		
		ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A link that is still connecting already counts as online, so the update can start before
		// the connection is fully up.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		    internetOK = true;
		}
		
		if(!internetOK) {
			// The 1200 ms pause keeps the splash visible when no update is attempted.
			Thread waitT = new Thread() {
			    public void run() {
				    try {
				        sleep(1200);
				        launchAccueil(-2);
				    } 
				    catch (InterruptedException e) {
				        e.printStackTrace();
				    }
			    }
			};
			waitT.start();
		}		
		else {
			final Context activity = this;
			
			Thread updateT = new Thread() {
				public void run() {
					WebUpdateHelper wuh = new WebUpdateHelper();
					// The helper's return value goes unchanged to the home screen as
					// nbCoupUpdated.
					int nb = wuh.internetUpdate(activity);
					launchAccueil(nb);
				}
			};
			updateT.start();
		}		
	}

	private void launchAccueil(int nbCoupUpdated) {
	    // finish is called before starting the home screen so the splash does not stay on the back
	    // stack.
	    finish();
	    Intent intent = new Intent(this, AccueilActivity.class);
	    intent.putExtra("nbCoupUpdated", nbCoupUpdated);
	    startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
	    // Do nothing !
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}

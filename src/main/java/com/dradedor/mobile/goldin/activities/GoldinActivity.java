/*
 * Base class for screens that share the infos options menu, navigation to the home and info
 * screens, and back-key handling. AccueilActivity and InfosActivity extend it and override parts
 * of this behaviour.
 */
package com.dradedor.mobile.goldin.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dradedor.mobile.goldin.v2.R;

public class GoldinActivity extends Activity{

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.infos, menu);
            return true;
    }

    /**
     * Returns true for the two items handled here and passes the rest to Activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            boolean retour = true;
            switch (item.getItemId()) {
            case R.id.accueil:
                    handleAccueil();
                    break;
            case R.id.infos:
                    handleInfos();
                    break;
            default:
                    retour = super.onOptionsItemSelected(item);
                    break;
            }
            return retour;
    }

    public void handleInfos() {

            Intent myIntent = new Intent(this, InfosActivity.class);
            startActivity(myIntent);

    }
    public void handleAccueil() {

            Intent myIntent = new Intent(this, AccueilActivity.class);
            startActivity(myIntent);

    }
	
	/**
	 * Back-key events with a repeat count above zero are consumed, so holding back does not act
	 * again and again. A first press goes to Activity's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result=false;
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() > 0) ) {            
            result=true;
		}else{
        	result=super.onKeyDown(keyCode, event);
        }
		return result;
	}
}

/*
 * Info screen that shows when the data was last updated and offers a manual update and a contact
 * page. handleUpdate finishes this screen and starts AccueilActivity with forceUpdate set.
 * AccueilActivity.onResume reads that flag once and then removes it.
 */
package com.dradedor.mobile.goldin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dradedor.mobile.goldin.helper.GoldInDbHelper;
import com.dradedor.mobile.goldin.v2.R;

import java.sql.Date;
import java.text.Format;
import java.text.SimpleDateFormat;

public class InfosActivity extends GoldinActivity {

    private TextView dateMaj;
	GoldInDbHelper dbHelper = new GoldInDbHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infos);

        dateMaj = (TextView)findViewById(R.id.TextView05);

        dateMaj.setText(this.getDateLastUpdate());
    }



    /**
     * Formats the stored epoch milliseconds with the pattern "dd/MM/yyyy à HH:mm" in the device's
     * default time zone.
     */
    private String getDateLastUpdate(){

        Format formatter;
        formatter = new SimpleDateFormat("dd/MM/yyyy à HH:mm");       
        // getMajTime is read as epoch milliseconds. Long.valueOf throws if the stored value is not
        // numeric. While no update has been recorded, the date is left empty.
        String majTime = this.dbHelper.getMajTime();
        if (majTime == null)
        	return "";
        String date = formatter.format(new Date(Long.valueOf(majTime)));
        return date;
    }


    /**
     * Finishing first keeps this screen off the back stack. The true forceUpdate extra triggers an
     * update when the network is available, whatever isUpdateToDo returns.
     */
    public void handleUpdate(View v){
        finish();
        Intent myIntent = new Intent(this, AccueilActivity.class);
        myIntent.putExtra("forceUpdate", true);
    	startActivity(myIntent);

    }

    /**
     * Only accueil is handled here. Other items, including infos, go to GoldinActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean retour = true;
        switch (item.getItemId()) {
 
        case R.id.accueil:
            handleAccueil();
            break;
        default:
            retour = super.onOptionsItemSelected(item);
            break;
        }
        return retour;
    }
    @Override
    public void handleAccueil(){

            Intent myIntent = new Intent(this, AccueilActivity.class);
            startActivity(myIntent);

    }

	/**
	 * ACTION_VIEW with an http Uri hands the page to whatever app handles web links, usually a
	 * browser.
	 */
	public void contact(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.bons-plans.example/contact"));
		startActivity(browserIntent);
	}


}

/*
 * Shows the active coupons of one sub-category, whose id arrives in the extra subCatClicked. It
 * loads the sub-category and its coupons through the database helper, then sets the title and a
 * count label. The coupons are then split into parallel arrays of brand, offer, conditions, first
 * address and logo, which go to the row adapter together with the coupon list. The options menu
 * and back-key handling match ListCategoriesActivity.
 */
package com.dradedor.mobile.goldin.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.domain.SousCategorie;
import com.dradedor.mobile.goldin.helper.CouponArrayAdapter;
import com.dradedor.mobile.goldin.helper.GoldInDbHelper;
import com.dradedor.mobile.goldin.v2.R;

import java.util.ArrayList;

public class UneCategorieActivity extends ListActivity {
	/**
	 * Created when the field is set, with this activity as its context, before onCreate runs.
	 */
	GoldInDbHelper dbHelper = new GoldInDbHelper(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleUneCategorie();
	}

	private void handleUneCategorie() {
		setContentView(R.layout.une_categorie);

		// If the extra is absent, getLong yields 0, and 0 is then looked up like any other id.
		Long catId = getIntent().getExtras().getLong("subCatClicked");
		SousCategorie subCat= dbHelper.getSousCategorie(catId);
		
		TextView titre = (TextView) findViewById(R.id.titre) ;
		titre.setText(subCat.getNom());
		
		ArrayList<Coupon> coupons = dbHelper.getCouponsActifsForSubCat(subCat); 
		int size = coupons.size();
		
		TextView nbCoup = (TextView) findViewById(R.id.nbCoup) ;
		String txt = size+ " coupons";
		// The singular form covers 0 and 1: 0 gives "0 coupon", 1 gives "1 coupon", and 2 gives "2
		// coupons".
		if(size < 2)
			txt = size+ " coupon";
		nbCoup.setText(txt);
		
		// The five arrays are sized from the list and filled with one shared index i. Entry i of
		// each array therefore describes coupon i.
		String[] listeEnseigne = new String[size];
		String[] listeOffre = new String[size];
		String[] listeConditions = new String[size];
		String[] listeAdresse = new String[size];
		String[] listeLogo = new String[size];

		int i =0;
		for(Coupon coupon : coupons) {
			listeEnseigne[i] = coupon.getNomEnseigne();
	    	listeOffre[i] = coupon.getOffre();
	    	listeConditions[i] = coupon.getCondition();
	    	listeAdresse[i] = coupon.getAdresse1();
	    	listeLogo[i] = coupon.getLogo();
			i++;
		}
		
	    // The argument between the addresses and the logos is passed as null.
	    CouponArrayAdapter myArray = new CouponArrayAdapter(this, R.layout.list_coupon_item, listeEnseigne, listeOffre, listeConditions, listeAdresse, null, listeLogo, coupons);
	    setListAdapter(myArray);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.infos, menu);
		return true;
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (item.getItemId() == R.id.accueil) {
			handleAccueil();
		} else if (item.getItemId() == R.id.infos) {
				handleInfos();
		} else {
	    	handled = super.onOptionsItemSelected(item);
		}

	    return handled;
	}
	  
	  public void handleInfos() {
		    Intent myIntent = new Intent(this, InfosActivity.class);
		    startActivity(myIntent);
	  }

	  public void handleAccueil() {
		    Intent myIntent = new Intent(this, AccueilActivity.class);
		    startActivity(myIntent);
	  }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Repeated back events from a held key are consumed, so only the first press closes the
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() > 0))
			return true;

		return super.onKeyDown(keyCode, event);
	}
	
}

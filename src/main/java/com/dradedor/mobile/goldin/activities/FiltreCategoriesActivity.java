/*
 * Lets the user include or exclude categories for the map screen. CategorieFiltreListAdapter
 * builds the list, shown in multiple-choice mode. The all and none buttons set the exclu flag on
 * each category in GlobalVars.activesLocatedCategories and on every one of its sub-categories,
 * save the sub-categories through dbHelper, and refresh the list. voirCarte finishes this screen,
 * and the map re-reads the exclusions in its onResume.
 */
package com.dradedor.mobile.goldin.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dradedor.mobile.goldin.domain.Categorie;
import com.dradedor.mobile.goldin.domain.SousCategorie;
import com.dradedor.mobile.goldin.helper.CategorieFiltreListAdapter;
import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.helper.GoldInDbHelper;
import com.dradedor.mobile.goldin.v2.R;

import java.util.ArrayList;

public class FiltreCategoriesActivity extends ListActivity {
	
	GoldInDbHelper dbHelper = new GoldInDbHelper(this);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleFiltre();
    }

    private void handleFiltre(){
        setContentView(R.layout.filtre_categories);
        CategorieFiltreListAdapter adapter = new CategorieFiltreListAdapter(this);
        setListAdapter(adapter);
        getListView().setItemsCanFocus(false);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
     
        
    }

    /**
     * The category flag is set only on the in-memory GlobalVars objects, while each sub-category
     * is written to the database. notifyDataSetChanged makes the adapter redraw its rows.
     */
    public void selectTout(View v){
    	for (Categorie cat : GlobalVars.activesLocatedCategories) {
    		cat.setExclu(false);
    		ArrayList<SousCategorie> listscat = dbHelper.getAllSousCategorieByCat(cat.getId());
    		for (SousCategorie sousCategorie : listscat) {
    			sousCategorie.setExclu(false);
    			dbHelper.updateSousCategorie(sousCategorie);
			}
		}
    	((BaseAdapter)getListAdapter()).notifyDataSetChanged();
    }
    
    /**
     * Mirror of selectTout: every sub-category is marked excluded, so the map then shows no
     * coupons.
     */
    public void selectRien(View v){
    	for (Categorie cat : GlobalVars.activesLocatedCategories) {
    		cat.setExclu(true);
    		ArrayList<SousCategorie> listscat = dbHelper.getAllSousCategorieByCat(cat.getId());
    		for (SousCategorie sousCategorie : listscat) {
    			sousCategorie.setExclu(true);
    			dbHelper.updateSousCategorie(sousCategorie);
			}
		}
    	((BaseAdapter)getListAdapter()).notifyDataSetChanged();
    }
    
    public void voirCarte(View v){
    	finish();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.infos, menu);
		return true;
	}
    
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
	 * Repeated back events are consumed. A first press goes to the default handling.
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

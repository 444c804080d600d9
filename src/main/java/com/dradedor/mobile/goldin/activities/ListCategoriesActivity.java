/*
 * Shows the shared list of active categories and lets the user expand one category at a time. The
 * adapter is given GlobalVars.activesCategories. toggleSubCat changes open flags on elements of
 * that same shared list and then calls notifyDataSetChanged, so the rows are redrawn with the new
 * state. The options menu opens the home or info screens.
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
import android.widget.ListView;

import com.dradedor.mobile.goldin.domain.Categorie;
import com.dradedor.mobile.goldin.helper.CategorieArrayAdapter;
import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.v2.R;

public class ListCategoriesActivity extends ListActivity {

	private CategorieArrayAdapter myArray = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleCategories();
	}

	private void handleCategories() {
		setContentView(R.layout.list_categories);
	    ListView lvListe = getListView();
	    myArray = new CategorieArrayAdapter(this, R.layout.list_categories_item, GlobalVars.activesCategories);
	    lvListe.setAdapter(myArray);
	}
	
	public void toggleSubCat(View v) {
		// The clicked view sits inside a row, so its parent is used to find the row position. That
		// position is then used as an index into activesCategories.
		int position = getListView().getPositionForView( (View) v.getParent());
		Categorie cat = GlobalVars.activesCategories.get(position);
		// Every other category is closed first, so at most one stays open. The clicked category is
		// skipped there, so its own state can still be flipped below. Example: if category A is
		// open and B is tapped, A closes and B opens; tapping B again closes it.
		closeAllCatOpened(cat.getId());
		if(cat.isOpen()) {
			GlobalVars.activesCategories.get(position).setOpen(false);
		}
		else {
			GlobalVars.activesCategories.get(position).setOpen(true);
		}
		myArray.notifyDataSetChanged();
	}

	private void closeAllCatOpened(Long id) {
		for(Categorie cat : GlobalVars.activesCategories) {
			if(!cat.getId().equals(id)) {
				cat.setOpen(false);
			}
		}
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
		// Repeated back events from a held key are consumed, so only the first press reaches the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() > 0))
			return true;

		return super.onKeyDown(keyCode, event);
	}
	
}

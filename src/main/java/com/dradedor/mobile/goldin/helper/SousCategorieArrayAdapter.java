/*
 * Lists subcategories by name in one of two modes chosen once in the constructor. On the category
 * filter screen each row shows a checkbox, and a tap toggles whether the subcategory is excluded,
 * saves that through GoldInDbHelper and refreshes both this list and the parent category adapter;
 * anywhere else a tap opens the single category screen for that subcategory.
 */
package com.dradedor.mobile.goldin.helper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradedor.mobile.goldin.activities.FiltreCategoriesActivity;
import com.dradedor.mobile.goldin.activities.UneCategorieActivity;
import com.dradedor.mobile.goldin.domain.SousCategorie;
import com.dradedor.mobile.goldin.v2.R;

import java.util.ArrayList;

public class SousCategorieArrayAdapter extends ArrayAdapter<SousCategorie> {

	private ArrayList<SousCategorie> listSousCategories;
	private boolean isCheckBoxVisible = false;
	private Context context;
	private GoldInDbHelper dbhelper;
	private CategorieArrayAdapter categorieAdapter;

	public SousCategorieArrayAdapter(Context context, int textViewResourceId, ArrayList<SousCategorie> objects, CategorieArrayAdapter categorieAdapter) {
		super(context, textViewResourceId, objects);
		listSousCategories = objects;
		// Compares the exact runtime class, so a subclass of FiltreCategoriesActivity would get
		// the navigation mode.
		if (context.getClass() == FiltreCategoriesActivity.class) {
			isCheckBoxVisible = true;
		}
		this.context = context;
		dbhelper = new GoldInDbHelper(context);
		this.categorieAdapter = categorieAdapter;
	}

	@Override
	public int getCount() {
		return listSousCategories.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text, checkbox state and click listener are all set again on
		// every call rather than only when inflating.
		View res = convertView;
		if (res == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			res = vi.inflate(R.layout.list_sous_categories_item, null);
		}
		final SousCategorie scat = listSousCategories.get(position);
		TextView textSousCategorie = (TextView) res.findViewById(R.id.cat);
		textSousCategorie.setText(scat.getNom());
		CheckBox souscat = (CheckBox) res.findViewById(R.id.checkBox_scat);
		if (isCheckBoxVisible) {
			souscat.setVisibility(View.VISIBLE);
			// Checked means included: the box shows the negation of isExclu.
			if (scat.isExclu()) {
				souscat.setChecked(false);
			} else {
				souscat.setChecked(true);
			}
			
			res.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (scat.isExclu()) {
						scat.setExclu(false);
					} else {
						scat.setExclu(true);
					}
					// The flag is flipped on the shared object and persisted; notifying redraws
					// the checkbox from it, and the parent adapter, when given, redraws too.
					dbhelper.updateSousCategorie(scat);
					SousCategorieArrayAdapter.this.notifyDataSetChanged();
					if (categorieAdapter != null) {
						categorieAdapter.notifyDataSetChanged();
					}
				}
			  });
		} else {
			res.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					Intent myIntent = new Intent(context, UneCategorieActivity.class);
			         myIntent.putExtra("subCatClicked", scat.getId());
			         context.startActivity(myIntent);
				}
			  });
		}
		return res;
	}
}

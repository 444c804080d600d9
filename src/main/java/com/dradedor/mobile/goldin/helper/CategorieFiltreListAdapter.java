/*
 * Shows the shared GlobalVars.activesLocatedCategories list as filter rows. Count, item and row
 * all read that list directly, so it must be set before this adapter is used, and changes to it
 * show once the list redraws. Each row ticks its box when the category is not excluded and
 * rebuilds its nested sub-category list from a fresh database query.
 */
package com.dradedor.mobile.goldin.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dradedor.mobile.goldin.domain.Categorie;
import com.dradedor.mobile.goldin.v2.R;

/**
 * Les catégories localisées du filtre, chacune avec sa case et ses sous-catégories, relues en
 * base à chaque affichage.
 */
public class CategorieFiltreListAdapter extends BaseAdapter {

	private Context context;
	private GoldInDbHelper dbhelper;

	public CategorieFiltreListAdapter(Context context) {
		this.context = context;
		dbhelper = new GoldInDbHelper(context);
	}

	@Override
	public int getCount() {
		// Throws NullPointerException while the shared list is null.
		return GlobalVars.activesLocatedCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return GlobalVars.activesLocatedCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = convertView;
		if (res == null) {
			res = LayoutInflater.from(context).inflate(R.layout.list_categories_filtre_item, null);
		}
		Categorie cat = GlobalVars.activesLocatedCategories.get(position);
		((TextView) res.findViewById(R.id.cat)).setText(cat.getNom());
		((CheckBox) res.findViewById(R.id.checkBox_cat)).setChecked(!cat.isExclu());
		ListView sousCategories = (ListView) res.findViewById(R.id.listSousCat);
		// A database query runs on every getView, including each rebind while scrolling.
		sousCategories.setAdapter(new SousCategorieFiltreArrayAdapter(context,
				R.layout.list_sous_categories_filtre_item, dbhelper.getAllSousCategorieByCat(cat.getId()), this));
		GoldInUtils.setListViewHeightBasedOnChildren(sousCategories);
		return res;
	}
}

/*
 * Renders each category as its name followed by its coupon count. Under an open category it fills
 * a nested list with that category's sub-categories, fetched from the database anew each time the
 * row is drawn. A closed category hides the nested list.
 */
package com.dradedor.mobile.goldin.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradedor.mobile.goldin.domain.Categorie;
import com.dradedor.mobile.goldin.v2.R;

import java.util.ArrayList;

/**
 * Une ligne par catégorie avec son nombre de coupons ; une catégorie ouverte montre ses
 * sous-catégories sous son nom.
 */
public class CategorieArrayAdapter extends ArrayAdapter<Categorie> {

	private int layoutId;
	private GoldInDbHelper dbhelper;

	public CategorieArrayAdapter(Context context, int textViewResourceId, ArrayList<Categorie> objects) {
		super(context, textViewResourceId, objects);
		layoutId = textViewResourceId;
		dbhelper = new GoldInDbHelper(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = convertView;
		if (res == null) {
			// A recycled row keeps its previous nested list, so both branches below reset its
			// visibility.
			res = LayoutInflater.from(getContext()).inflate(layoutId, null);
		}
		Categorie cat = getItem(position);
		TextView textCategorie = (TextView) res.findViewById(R.id.cat);
		// For example, a category Restaurants with 3 coupons reads "Restaurants (3)".
		textCategorie.setText(cat.getNom() + " (" + cat.getNbCoupons() + ")");
		ListView sousCategories = (ListView) res.findViewById(R.id.listSousCat);
		if (cat.isOpen()) {
			sousCategories.setAdapter(new SousCategorieArrayAdapter(getContext(),
					R.layout.list_sous_categories_item, dbhelper.getAllSousCategorieByCat(cat.getId()), this));
			// Called after setAdapter so it works on the new sub-category rows.
			GoldInUtils.setListViewHeightBasedOnChildren(sousCategories);
			sousCategories.setVisibility(View.VISIBLE);
		} else {
			sousCategories.setVisibility(View.GONE);
		}
		return res;
	}
}

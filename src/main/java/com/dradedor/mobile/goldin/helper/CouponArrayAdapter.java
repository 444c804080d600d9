/*
 * Draws each coupon row from parallel text arrays indexed by position, while a tap uses the Coupon
 * object at that position in the list given to the superclass. The arrays must therefore be at
 * least as long as the coupon list and in the same order. Otherwise a row shows another coupon's
 * text or throws ArrayIndexOutOfBoundsException.
 */
package com.dradedor.mobile.goldin.helper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradedor.mobile.goldin.activities.VoirBonActivity;
import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.v2.R;

import java.util.ArrayList;

/**
 * Une ligne par coupon (logo, enseigne, offre, condition, adresse) ; un appui ouvre le bon.
 */
public class CouponArrayAdapter extends ArrayAdapter<Coupon> {

	private int layoutId;
	private String[] enseignes;
	private String[] offres;
	private String[] conditions;
	private String[] adresses;
	private String[] logos;

	public CouponArrayAdapter(Context context, int textViewResourceId, String[] enseignes,
			String[] offres, String[] conditions, String[] adresses, String[] adresses2,
			String[] logos, ArrayList<Coupon> coupons) {
		// The coupon list alone decides the row count and what getItem returns.
		super(context, textViewResourceId, coupons);
		layoutId = textViewResourceId;
		this.enseignes = enseignes;
		this.offres = offres;
		this.conditions = conditions;
		this.adresses = adresses;
		this.logos = logos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View res = convertView;
		if (res == null) {
			res = LayoutInflater.from(getContext()).inflate(layoutId, null);
		}
		((TextView) res.findViewById(R.id.enseigne)).setText(enseignes[position]);
		((TextView) res.findViewById(R.id.offre)).setText(offres[position]);
		((TextView) res.findViewById(R.id.condition)).setText(conditions[position]);
		((TextView) res.findViewById(R.id.adresse)).setText(adresses[position]);
		// false fills the same slot that ImageDownloader passes as isBlur.
		GoldInUtils.mettreImage(logos[position], (ImageView) res.findViewById(R.id.logo), getContext(), false);
		// Set again on every call so that a recycled row opens the coupon at its new position, not
		// the old one.
		res.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored before startActivity because the detail screen reads the coupon from this
				// field, not from the intent.
				GlobalVars.couponToSee = getItem(position);
				getContext().startActivity(new Intent(getContext(), VoirBonActivity.class));
			}
		});
		return res;
	}
}

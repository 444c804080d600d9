/*
 * Lists the coupons passed in the intent under a merchant title, one inflated text row per coupon,
 * and opens the detail screen for a tapped row. Each row carries its coupon id as a tag.
 * voircoupon matches that tag against the same list, stores the match in GlobalVars.couponToSee
 * and starts VoirBonActivity.
 */
package com.dradedor.mobile.goldin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.v2.R;

import java.util.ArrayList;

public class ShowCouponsCarteActivity extends GoldinActivity {

	private ArrayList<Coupon> coupons;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_coupon_oncarte);
		
		String comm = getIntent().getStringExtra("comercant");
		coupons = (ArrayList<Coupon>) getIntent().getSerializableExtra("coupons");
		
		TextView tvt = (TextView) findViewById(R.id.titre);
		tvt.setText(comm);

		LinearLayout ll = (LinearLayout) findViewById(R.id.tout);
		for (Coupon cp : coupons) {
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.a_coupon_oncarte, null);
			tv.setText(cp.getNomEnseigne() + "\n" + cp.getOffre() + "\n");
			// voircoupon later reads this tag to know which coupon was tapped.
			tv.setTag(cp.getId());
			ll.addView(tv);
		}
		
	}
	
	public void voircoupon(View v) {
		Coupon coupClicked = null;
		for(Coupon cp : coupons) {
			// The tag is turned into text and parsed back to a Long for the comparison. If ids
			// repeat, the last matching coupon wins.
			if(cp.getId().equals(Long.valueOf(v.getTag() + "")))
				coupClicked = cp;
		}
	    Intent myIntent = new Intent(this, VoirBonActivity.class);
	    GlobalVars.couponToSee = coupClicked;
	    startActivity(myIntent);
	}

	public void retour(View v) {
	    finish();
	}
}

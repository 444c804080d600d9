/*
 * Shows a map with one marker per merchant that has active coupons in a sub-category the user has
 * not excluded. onCreate and onResume get the map from the layout's fragment and center it. Each
 * onResume then clears the map and rebuilds it through handleAProximite: coupons and
 * sub-categories are read from GoldInDbHelper, grouped by merchant name into the commercants
 * field, and placed by ajouteCommercant. Tapping a marker opens ShowCouponsCarteActivity with that
 * merchant's coupons, found in commercants by the marker title. The filter button opens
 * FiltreCategoriesActivity, and its changes take effect on the next resume.
 */
package com.dradedor.mobile.goldin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.domain.SousCategorie;
import com.dradedor.mobile.goldin.helper.GoldInDbHelper;
import com.dradedor.mobile.goldin.v2.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class AProximiteGMapActivity extends FragmentActivity {

	/**
	 * Stays null until the fragment returns a map; onResume stops early while it is null.
	 */
	private GoogleMap mMap;

	/**
	 * Extremes of placed marker coordinates. They start at 0 and ajouteCommercant widens them as
	 * each marker is added.
	 */
	private double minLat;
	private double maxLat;
	private double minLng;
	private double maxLng;
	/**
	 * Set back to true on every resume, so the zoom step in handleAProximite runs on each rebuild.
	 */
	private boolean firstime = true;

	/**
	 * Maps each merchant name to its coupons and is rebuilt on each resume. The info window
	 * adapter reads it when a marker is tapped, so it must match the markers currently on the map.
	 */
	private HashMap<String, ArrayList<Coupon>> commercants;

	/**
	 * Counts the markers actually placed. A merchant whose first coupon has no usable coordinates
	 * is not counted.
	 */
	private int nbCommAff = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_proximite);
		setUpMapIfNeeded();
	}

	/**
	 * Only the first successful lookup runs setUpMap. Later calls do nothing once a map is held.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap(true);
			}
		}
	}

	/**
	 * Clears the map, jumps the camera to a fixed point, animates the zoom to level 9 and turns on
	 * the my-location layer.
	 */
	private void setUpMap(boolean changeZoom) {
		mMap.clear();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		CameraUpdate center = CameraUpdateFactory
				.newLatLng(new LatLng(43.524655, 1.568871));
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(9);

		mMap.moveCamera(center);
		mMap.animateCamera(zoom);
		mMap.setMyLocationEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		firstime = true;
		// The fragment may have returned no map in onCreate: it is asked again, and without a map
		// there is nothing to show.
		setUpMapIfNeeded();
		if (mMap == null) {
			return;
		}
		mMap.clear();
		handleAProximite();
	}

	/**
	 * Resets the counter, filters coupons, groups them by merchant, places markers, shows a count
	 * toast, then installs the tap handlers.
	 */
	private void handleAProximite() {

		nbCommAff = 0;

		GoldInDbHelper dbHelper = new GoldInDbHelper(this);
		ArrayList<Coupon> coupons = dbHelper.getActifsCoupons();
		ArrayList<String> actives = getSelectedSousCategories();
		ArrayList<Coupon> couponsToShow = new ArrayList<Coupon>();


		// A coupon is kept when its sub-category string equals, by ArrayList.contains, one of the
		// non-excluded sub-category names.
		for (Coupon coupon : coupons) {
			if (actives.contains(coupon.getSousCategorie())) {
				couponsToShow.add(coupon);
			}

		}

		// on crée une map de commercant
		commercants = makeCommercantMap(couponsToShow);

		// ajout d'un marqueur par commerçant
		for (String commercant : commercants.keySet()) {
			// Each list passed here holds at least one coupon, because makeCommercantMap only
			// creates a list when it adds a coupon to it.
			ajouteCommercant(commercant, commercants.get(commercant));
		}
		if (firstime) {
			gestionZoom();
		}

		// gestion du nb de markers
		String txt = nbCommAff + " commerçant affiché.";
		// Zero or one marker gives the singular text; for example, 3 gives "3 commerçants
		// affichés."
		if (nbCommAff > 1) {
			txt = nbCommAff + " commerçants affichés.";
		}
		CharSequence text = txt;
		int duration = Toast.LENGTH_SHORT;
		Toast myToast = Toast.makeText(this, text, duration);
		myToast.show();
		
		final AProximiteGMapActivity activity = this;
		// When the map asks for a tapped marker's info window, getInfoWindow starts
		// ShowCouponsCarteActivity with the extras "comercant" and "coupons", which the receiver
		// must read under those keys. Both methods return null, which leaves the drawing to the
		// map's default window.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				ArrayList<Coupon> coups = commercants.get(marker.getTitle());
				Intent myIntent = new Intent(activity, ShowCouponsCarteActivity.class);
				myIntent.putExtra("comercant", marker.getTitle());
				myIntent.putExtra("coupons", coups);
				startActivity(myIntent);
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
			}

		});

	}

	/**
	 * Only the first coupon's coordinates place the merchant. If latitude or longitude is null or
	 * exactly 0, no marker is added. floatValue narrows each value to float precision before it
	 * goes into LatLng.
	 */
	private void ajouteCommercant(String commercant,
			ArrayList<Coupon> coupsCommercant) {
		Coupon coupon = coupsCommercant.get(0);
		if (coupon.getLatitude() != null && coupon.getLatitude() != 0
				&& coupon.getLongitude() != null
				&& coupon.getLongitude() != 0) {
			double latitude = coupon.getLatitude().floatValue();
			double longitude = coupon.getLongitude().floatValue();
			LatLng cpPos = new LatLng(latitude, longitude);

			Marker myMarker = mMap.addMarker(new MarkerOptions().position(
					cpPos).icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.marker_git)));

			// The title is the merchant name, which is also the commercants key that getInfoWindow
			// looks up.
			myMarker.setTitle(coupon.getNomEnseigne());
			// recherche des extremas
			if (myMarker.getPosition().latitude < minLat) {
				minLat = myMarker.getPosition().latitude;
			}
			if (myMarker.getPosition().latitude > maxLat) {
				maxLat = myMarker.getPosition().latitude;
			}
			if (myMarker.getPosition().longitude < minLng) {
				minLng = myMarker.getPosition().longitude;
			}
			if (myMarker.getPosition().longitude > maxLng) {
				maxLng = myMarker.getPosition().longitude;
			}
			nbCommAff++;
		}

	}

	/**
	 * Groups coupons by getNomEnseigne in input order. For example, A(X), B(Y), C(X) gives
	 * {X:[A,C], Y:[B]}. HashMap iteration order, and so the order of marker placement, is
	 * unspecified.
	 */
	private HashMap<String, ArrayList<Coupon>> makeCommercantMap(
			ArrayList<Coupon> coupons) {
		HashMap<String, ArrayList<Coupon>> res = new HashMap<String, ArrayList<Coupon>>();
		for (Coupon coupon : coupons) {
			String commercant = coupon.getNomEnseigne();
			ArrayList<Coupon> coupsCom = res.get(commercant);
			if (coupsCom == null || coupsCom.size() == 0) {
				coupsCom = new ArrayList<Coupon>();
				coupsCom.add(coupon);
				res.put(commercant, coupsCom);
			} else {
				coupsCom = res.get(commercant);
				coupsCom.add(coupon);
			}
		}
		return res;

	}

	private void gestionZoom() {

	}

	/**
	 * Returns the names of the sub-categories that getAllSousCategorieByExclu(0) yields. These
	 * names are compared with Coupon.getSousCategorie in handleAProximite.
	 */
	private ArrayList<String> getSelectedSousCategories() {
		ArrayList<String> res = new ArrayList<String>();
		GoldInDbHelper dbHelper = new GoldInDbHelper(this);
		ArrayList<SousCategorie> listScat = dbHelper
				.getAllSousCategorieByExclu(0);
		for (SousCategorie sousCategorie : listScat) {
			res.add(sousCategorie.getNom());
		}
		return res;
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void filtre(View v) {
		Intent myIntent = new Intent(this, FiltreCategoriesActivity.class);
		startActivity(myIntent);
	}

	/**
	 * The S key and repeated back-key events (back held down) are consumed. A first back press
	 * goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_S
				|| (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0)) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
}

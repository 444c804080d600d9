/*
 * Shows where GlobalVars.couponToSee is on a map, with a custom marker, and puts the merchant name
 * and offer in the title and subtitle. setUpMapIfNeeded takes the map from the fragment once,
 * clears it, and moves it to the coupon's latitude and longitude at zoom 14. It also turns on the
 * my-location layer. onCreate then adds the marker at the same coordinates. couponToSee must
 * already be set, with coordinates, when this screen starts.
 */
package com.dradedor.mobile.goldin.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.v2.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class VoirCarteActivity extends FragmentActivity {
	private GoogleMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voir_carte);
		
		// The map must be set up before the marker is added below; mMap stays null if getMap()
		// returns null, and then no marker is added.
		setUpMapIfNeeded();
		
		TextView titre = (TextView) findViewById(R.id.titre) ;
		titre.setText(GlobalVars.couponToSee.getNomEnseigne());
		
		TextView soustitre = (TextView) findViewById(R.id.soustitre) ;
		soustitre.setText(GlobalVars.couponToSee.getOffre());
		
		// position du marker affiché 
        LatLng cpPos = new LatLng(GlobalVars.couponToSee.getLatitude().floatValue(), GlobalVars.couponToSee.getLongitude().floatValue());
		if (mMap != null) {
			Marker myMarker = mMap.addMarker(new MarkerOptions()
	        .position(cpPos)
	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_git)));
			// The marker title is the merchant name, which the map shows in the marker's info
			// window when the marker is tapped.
			myMarker.setTitle(GlobalVars.couponToSee.getNomEnseigne());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**************************************************************************
	 * GOOGLEMAPS
	 **************************************************************************/
	
	private void setUpMapIfNeeded() {
        // This guard makes the setup run only once; a later call does nothing after mMap is set.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap(true);
            }
        }
    }


    /**
     * When changeZoom is false, the camera is not moved, but the map is still cleared and set to
     * the normal type, and my-location is still enabled. The only call passes true.
     */
    private void setUpMap(boolean changeZoom) {		
		// erase everything in the map
		mMap.clear();
        // set the map type
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // set initial position
        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng( GlobalVars.couponToSee.getLatitude().floatValue(), GlobalVars.couponToSee.getLongitude().floatValue()));
        // The camera first jumps straight to the coupon's position, and the zoom to 14 is then
        // animated from there.
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
        if(changeZoom) {
 	        mMap.moveCamera(center);
	        mMap.animateCamera(zoom);
        }

        // enable my location
        mMap.setMyLocationEnabled(true);
	}
}

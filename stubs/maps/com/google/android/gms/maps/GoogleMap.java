// Stand-in for the maps library, which needs a map service that cannot run here. It draws no
// map: its view lists where the camera looks and one clickable row per marker, and a click on a
// row does what a tap on a real marker does.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final LinearLayout view;
	private final TextView camera;
	private LatLng target;
	private float zoom;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap(LinearLayout view) {
		this.view = view;
		camera = new TextView(view.getContext());
		view.addView(camera);
	}

	LinearLayout getView() {
		return view;
	}

	public void clear() {
		view.removeViews(1, view.getChildCount() - 1);
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (target != null) {
			camera.setText("Centre : " + target.latitude + ", " + target.longitude + " - zoom " + zoom);
		}
	}

	/**
	 * Jumps at once, unlike the library, which animates the camera move.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		TextView row = new TextView(view.getContext());
		final Marker marker = new Marker(row, options.getPosition());
		if (options.getIcon() != null) {
			row.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
		}
		// One row click calls getInfoWindow, ignoring the view it returns, and then the
		// info-window listener; in the library, a marker tap only opens the window, and the
		// listener fires on a later tap on that window.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowAdapter != null) {
					infoWindowAdapter.getInfoWindow(marker);
				}
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(row);
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}
}

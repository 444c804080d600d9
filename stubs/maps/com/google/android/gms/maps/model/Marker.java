// Stand-in for the maps library (see com.google.android.gms.maps.GoogleMap): a marker is the row
// that shows its title.
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {
	private final TextView row;
	private final LatLng position;
	private String title;

	public Marker(TextView row, LatLng position) {
		this.row = row;
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
		row.setText(title);
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}
}

// Stand-in for the maps library (see GoogleMap): the fragment's view is the map's list view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public GoogleMap getMap() {
		if (map == null) {
			LinearLayout view = new LinearLayout(getActivity());
			view.setOrientation(LinearLayout.VERTICAL);
			map = new GoogleMap(view);
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMap().getView();
	}
}

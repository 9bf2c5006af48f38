/*
 * Lists transit stations with the shopping-district search screen. The constructor points
 * allParkingUrl at the transit list. goMapView passes the chosen "transit" value and name to a
 * TransitMapFragment and pushes it under "transitMapFragment", so back returns to this list.
 */
package com.ms.khpmc;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

/** The transit stations (select=6), listed as the shopping districts are; a tap opens its map. */
public class TransitSearchFragment extends ShoppingSearchFragment {

	public TransitSearchFragment() {
		allParkingUrl = "http://parking-data.example:8088/?select=6";
	}

	@Override
	void goMapView(String transit, String name) {
		TransitMapFragment fragment = new TransitMapFragment();
		Bundle bundle = new Bundle();
		bundle.putString("transit", transit);
		bundle.putString("name", name);
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("transitMapFragment");
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Overrides the title the parent screen sets.
		MainActivity.tv.setText("交通場站停車場");
	}
}

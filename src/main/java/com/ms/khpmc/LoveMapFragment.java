/*
 * Reuses the crossroad map for one stored favourite. showPlace rebuilds a Park from the 13 "///"
 * fields of its argument, adds that single marker, centres on it and loads the ticker around its X
 * and Y.
 */
package com.ms.khpmc;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.ms.khpmc.XMLParser.Park;

/**
 * One favourite car park on the map: argument "peverything", the Park.getEveryThing() record. Its
 * info window and the detail and route actions work as on the other maps.
 */
public class LoveMapFragment extends CrossRoadMapFragment {

	public LoveMapFragment() {
		// With three rows, index 2 is the cancel row, and the parent's items.length > 3 check
		// keeps it from reaching addLove.
		items = new String[] { "詳細資訊", "路線導引", "取消" };
	}

	@Override
	void showPlace() {
		String[] everything = getArguments().getString("peverything").split("///");
		Park park = new Park();
		park.setPARKID(everything[0]);
		park.setAREA(everything[1]);
		park.setNAME(everything[2]);
		park.setADDR(everything[3]);
		park.setPRICE(everything[4]);
		park.setCAR_NUM(everything[5]);
		park.setTELEPHONE(everything[6]);
		park.setFREESPACE(everything[7]);
		park.setUPDATETIME(everything[8]);
		park.setX(everything[9]);
		park.setY(everything[10]);
		park.setopentime(everything[11]);
		park.settype(everything[12]);
		addParkMarker(park);
		// Field 10 is Y (latitude) and field 9 is X (longitude), the same order addParkMarker
		// uses.
		LatLng point = new LatLng(Double.parseDouble(everything[10]), Double.parseDouble(everything[9]));
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
		getpmd("x=" + everything[9] + "&y=" + everything[10]);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.tv.setText("我的最愛");
		MainActivity.setIcon(4);
	}
}

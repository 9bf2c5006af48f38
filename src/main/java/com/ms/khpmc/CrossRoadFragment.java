/*
 * Takes two road names, geocodes each with a fixed region prefix, and once both have coordinates
 * opens CrossRoadMapFragment centred on their midpoint. FindRoads starts one GeocoderTask per
 * road, and each task captures the markerPoints list that exists when it is created. Results are
 * appended to that list, and whichever task finishes second computes the midpoint and swaps in the
 * map. Starting a new search replaces markerPoints, so late results from an older search see a
 * different list and are dropped. One progressDialog is shared by both tasks and closes on a
 * failure or when the map opens.
 */
package com.ms.khpmc;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrossRoadFragment extends Fragment {

	EditText road1, road2;
	Button search_road;
	/**
	 * Static and swapped for a new list on each search; tasks compare their captured reference
	 * with it to tell whether they are stale.
	 */
	private static ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
    /**
     * Holds the most recently geocoded point.
     */
    private static LatLng latLng;
    private ProgressDialog progressDialog;

    public CrossRoadFragment() {
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	Log.d("SwA", "WVF onCreateView");	
        View rootView = inflater.inflate(R.layout.fragment_crossroad, container, false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後.....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
        
		road1 = (EditText) rootView.findViewById(R.id.road1);
		road2 = (EditText) rootView.findViewById(R.id.road2);
		search_road = (Button) rootView.findViewById(R.id.search_road);
    	search_road.setOnClickListener(new FindRoads());
        return rootView;
    }
    
  
    private class FindRoads implements View.OnClickListener{
    	
		@Override
		public void onClick(View v) {
			// Blank or whitespace-only input for either road only shows a toast.
			if(!road1.getText().toString().trim().equals("") && road1.getText() != null)
			{
				if(!road2.getText().toString().trim().equals("") && road2.getText() != null)
				{
					// a new list, so that points of an earlier search that is still running
					// go to the old one
					markerPoints = new ArrayList<LatLng>();
					new  GeocoderTask().execute(road1.getText().toString());
					new  GeocoderTask().execute(road2.getText().toString());
				}else{
					Toast.makeText(getActivity(), "請輸入道路2", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getActivity(), "請輸入道路1", Toast.LENGTH_LONG).show();
			}
			
		}
    	
	}
    
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>>{
    	String loc;
    	/**
    	 * Captured when the task is constructed, which is after FindRoads has replaced
    	 * markerPoints.
    	 */
    	ArrayList<LatLng> points = markerPoints;
    	Context context;
    	boolean failed;
    	@Override
    	protected void onPreExecute(){
    		// The context is taken on the UI thread so doInBackground does not touch the fragment.
    		context = getActivity().getBaseContext();
    		progressDialog.show();
    	}
        @Override
        protected List<Address> doInBackground(String... locationName) {

            loc = locationName[0];

            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = null;

            try {
                // Asks for up to 5 matches; only the first is used.
                addresses = geocoder.getFromLocationName("台灣省高雄市" + locationName[0], 5);
            } catch (IOException e) {
                e.printStackTrace();
                // failed marks a geocoder I/O error, kept apart from a lookup that finds no match.
                failed = true;
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // the screen was left, or a newer search has started
            if (!isAdded() || points != markerPoints) {
                return;
            }
            if (failed) {
            	progressDialog.dismiss();
            	Toast.makeText(getActivity().getBaseContext(), "暫時無法查詢", Toast.LENGTH_SHORT).show();
            }else if(addresses==null || addresses.size()==0){
            	progressDialog.dismiss();
            	Toast.makeText(getActivity().getBaseContext(), "找不到道路'"+loc+"'", Toast.LENGTH_SHORT).show();
            }else{
            	Address address = addresses.get(0);
        		latLng = new LatLng(address.getLatitude(), address.getLongitude());
        		// Points go in by completion order, so index 0 is whichever road resolved first.
        		markerPoints.add(latLng);

                // Only the second result opens the map; if either road fails, the dialog closes
                // and no map is shown.
                if(markerPoints.size() >= 2){  
            		LatLng first_road = markerPoints .get(0);
            		LatLng second_road = markerPoints .get(1);
                    progressDialog.dismiss();
            		goMapView(midPoint(first_road.latitude, first_road.longitude, second_road.latitude, second_road.longitude));
            	}
            }
            
        }
    }

	/**
	 * Computes the midpoint of the great-circle path between two points in degrees and returns it
	 * as "lat,lon". Example: (0,0) and (0,90) give dLon = π/2, Bx = 0 and By = 1, so lat3 =
	 * atan2(0, √2) = 0 and lon3 = atan2(1, 1) = π/4, which returns "0.0,45.0".
	 */
	public static String midPoint(double lat1,double lon1,double lat2,double lon2){
        
        // dLon is taken from the degree values before lon1 is converted in place.
        double dLon = Math.toRadians(lon2 - lon1);

        //convert to radians
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);

        double Bx = Math.cos(lat2) * Math.cos(dLon);
        double By = Math.cos(lat2) * Math.sin(dLon);
        double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math
                .sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx) + By * By));
        double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);

        return  String.valueOf(Math.toDegrees(lat3)) + "," + String.valueOf(Math.toDegrees(lon3));
        
	}
	
	
	/**
	 * The map replaces the contents of frame_container and goes on the back stack, so Back returns
	 * to this form.
	 */
	void goMapView(String crossRoad) {
		Fragment CrossRoadMapFragment = new CrossRoadMapFragment();
		Bundle args = new Bundle();
		args.putString("crossRoad", crossRoad);
		CrossRoadMapFragment.setArguments(args);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_container, CrossRoadMapFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	/**
	 * Turns off the action bar's up and home button; the host must be MainActivity for these
	 * casts.
	 */
	@Override
	public void onResume() { 
		super.onResume();
	    ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
	}
	
}

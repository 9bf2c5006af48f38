/*
 * Lists parking areas downloaded as XML and opens a map for the one tapped. On first view a
 * background thread fetches allParkingUrl, fills the parallel lists areas and xy from each
 * ParkingData element, and sends what 10 to a main-thread Handler, or 0 on failure. The handler
 * dismisses the progress dialog and either builds the list through init or shows a no-data toast.
 * A tap records currentPosition and replaces frame_container with AreaMapFragment, passing that
 * row's area and coordinates.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ms.khpmc.XMLParser.HttpUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AreaSearchFragment extends Fragment  {
	private static View rootView;

	private  Handler httphander;
	private ProgressDialog progressDialog;
	ListView routeList;

	
	String allParkingUrl = "http://parking.example:8088/?select=3";
	private LayoutInflater minflater;
	/**
	 * null means not loaded yet; onCreateView downloads only in that case, so returning to the
	 * same instance reuses the lists.
	 */
	List<String> areas  = null;
	List<String> xy = null ;

	/**
	 * Static, so the highlighted row is shared by all instances; -1 highlights none.
	 */
	static int currentPosition = -1;
	
	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.fragment_area_search_list, container, false);
		} catch (InflateException e) {

		}
		routeList = (ListView) rootView.findViewById(R.id.routeList);

		minflater = inflater;

		((MainActivity) getActivity()).getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
				((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
				((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
				((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
				((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setTitle("");
				progressDialog.setMessage("資料讀取中，請稍後....");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
		if(areas==null)
		{
			areas  = new ArrayList<String>();
			xy  = new ArrayList<String>();
			Thread loader = new Thread() {

				@Override
				public void run() {
					InputStream is = HttpUtils.getXML(allParkingUrl);

					DocumentBuilder builder;

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// keep external entities out of the downloaded document
					factory.setExpandEntityReferences(false);
					try {
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (Exception e) {
						// parser does not support this feature
					}

					try {
						builder = factory.newDocumentBuilder();
						Document dom = builder.parse(is);
						Element root = dom.getDocumentElement();
						NodeList items = root
								.getElementsByTagName("ParkingData");

						for (int i = 0; i < items.getLength(); i++) {
							Element AElement = (Element) items.item(i);
							areas.add(AElement.getAttribute("AREA").toString());
							// Stored as X;Y at the same index as its area, for example X 120.3 and
							// Y 22.6 give 120.3;22.6.
							xy.add(AElement.getAttribute("X")+";"+AElement.getAttribute("Y"));
						}

						Message nmsg = httphander.obtainMessage();
						// what 10 marks success; the handler treats any other value, such as the 0
						// sent from the catch below, as no data.
						nmsg.what = 10;
						httphander.sendMessage(nmsg);
					} catch (Exception e) {
						e.printStackTrace();
						// the next view of this screen downloads again
						areas = null;
						httphander.sendEmptyMessage(0);
					}
				}
			};
			
			
			// Assigned before loader.start() below, because run() uses httphander as soon as
			// parsing ends.
			httphander = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					// Dismissed first, for success and failure alike.
					progressDialog.dismiss();

					if (msg.what == 10) {
						init();
					} else {
						Toast.makeText(minflater.getContext(), "查無資料", Toast.LENGTH_SHORT).show();
					}
				}			
			};							
			loader.start();
		}
		else
		{
			// Lists already loaded: closes the dialog shown above at once and rebuilds the list.
			progressDialog.dismiss();
			init();
		}
		return rootView;
	}
	
	public void init()
	{
		ArrayAdapter<String> localAdapter = new ArrayAdapter<String>(
				minflater.getContext(), android.R.layout.simple_list_item_1,
				areas) {
			@Override
			public View getView(final int position, final View convertView,final ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Every row sets its color, because a recycled convertView may still carry the
				// gray of the row it showed before.
				if (currentPosition == position) {
					v.setBackgroundColor(Color.LTGRAY);
				} else {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				return v;
			}
		};

		routeList.setAdapter(localAdapter);

		routeList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				parent.requestFocusFromTouch();
				// Kept before navigating so the row is highlighted when init rebuilds the list
				// after returning.
				currentPosition = position;
				goMapView(position);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	void goMapView(int position) {
		Fragment mapfragment =   new AreaMapFragment();
    	Bundle args = new Bundle();
    	// Both lists share an index, since each loop step appends one area and one coordinate
    	// pair.
    	args.putString("area",areas.get(position));
    	args.putString("xy",xy.get(position));    	
    	mapfragment.setArguments(args);
		FragmentManager frgManager = this
				.getActivity().getSupportFragmentManager();
		FragmentTransaction ftran = frgManager
				.beginTransaction();
		ftran.replace(R.id.frame_container, mapfragment);
		ftran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);									
		// On the back stack, so back returns to this list; the view is rebuilt and the cached
		// lists are reused.
		ftran.addToBackStack("areaMapFragment");									
		ftran.commit();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Sets the shared title to the district parking label and calls MainActivity.setIcon(1).
		MainActivity.tv.setText("行政區停車場");
		MainActivity.setIcon(1);
	}	

}

/*
 * Builds a map screen around one point. showPlace parses the "crossRoad" argument, drops a red
 * marker and starts two fetches: a ParserTask that adds one marker per car park, and a background
 * thread whose text reaches the scrolling ticker through httphander. Each car-park marker carries
 * its record as a "///"-joined snippet. The InfoWindow adapter and the action dialog both read
 * that snippet, and the dialog passes it on to the detail screen, the favourites table or the
 * RoadTask route drawer. mGoogleMap, inflater and playtext are set in onCreateView and must exist
 * before showPlace, the adapter or either task runs.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ms.khpmc.JSONParser.RoadDirectionsParser;
import com.ms.khpmc.SQLite.SqliteController;
import com.ms.khpmc.XMLParser.HttpUtils;
import com.ms.khpmc.XMLParser.Park;
import com.ms.khpmc.XMLParser.newParkXMLParser;
import com.ms.khpmc.pop.Play_TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The car parks within 1 km of a point: arguments "crossRoad" ("lat,lng") and an optional "name".
 * A red marker stands at the point; each car park's info window and dialog work as on the other
 * maps, and the ticker lists the nearest ones.
 */
@SuppressLint("NewApi")
public class CrossRoadMapFragment extends SupportMapFragment {
	/**
	 * Set once in onCreateView from the child map fragment. Every marker, camera move and polyline
	 * goes through it.
	 */
	GoogleMap mGoogleMap;
	View rootView;
	/**
	 * Inflated the first time a car-park window is drawn, then reused for every later car-park
	 * window, so its text views are overwritten each time.
	 */
	View timeshow;
	/**
	 * Kept from onCreateView so the info-window adapter can inflate layouts later, outside that
	 * call.
	 */
	LayoutInflater inflater;
	Play_TextView playtext;
	ProgressDialog progressDialog;
	/**
	 * The route polylines now on screen. RoadTask removes them all before drawing, so only the
	 * latest route is ever shown.
	 */
	ArrayList<Polyline> lineList = new ArrayList<Polyline>();
	/**
	 * The row index clicked in showActions picks the action, so the order matters. Subclasses may
	 * swap in a shorter array, which is why the favourites case checks the length.
	 */
	String[] items = { "詳細資訊", "路線導引", "加入我的最愛", "取消" };

	@SuppressLint("HandlerLeak")
	private final Handler httphander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the ticker text built in getpmd; the code 101 is not checked.
			playtext.setText(msg.obj.toString());
			playtext.startScroll();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_crossroadmap, container, false);
		playtext = (Play_TextView) rootView.findViewById(R.id.playtext);
		// One dialog shared by ParserTask and RoadTask; each shows it before its work and
		// dismisses it when its result arrives.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

		// The map lives in a child fragment of the layout inflated above, so that inflation must
		// come first.
		mGoogleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.crossroadmap)).getMap();
		mGoogleMap.setMyLocationEnabled(true);
		// Removes markers and lines left from an earlier view before showPlace adds new ones.
		mGoogleMap.clear();
		mGoogleMap.setInfoWindowAdapter(new InfoWindow());
		mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(final Marker marker) {
				// Only car-park markers have a snippet. Tapping the red point marker's window
				// therefore opens no dialog.
				if (marker.getSnippet() != null) {
					showActions(marker);
				}
			}
		});
		// Runs last because it adds markers and starts tasks that need the map, adapter and ticker
		// set up above.
		showPlace();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the shared action-bar title and highlights bottom-bar button 1.
		MainActivity.tv.setText("路口停車場");
		MainActivity.setIcon(1);
	}

	/** The red marker at the point, then the car parks around it and the ticker. */
	void showPlace() {
		// The argument must be "lat,lng"; e.g. "22.63,120.30" splits into {"22.63","120.30"}. A
		// missing comma throws ArrayIndexOutOfBoundsException, and a non-number throws
		// NumberFormatException.
		String[] latLng = getArguments().getString("crossRoad").split(",");
		LatLng point = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
		mGoogleMap.addMarker(new MarkerOptions().position(point).title(getArguments().getString("name"))
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
		// The server takes x as longitude and y as latitude. For the point above, xy is
		// "x=120.3&y=22.63".
		String xy = "x=" + point.longitude + "&y=" + point.latitude;
		// select=1 returns the car parks drawn as markers, while the ticker in getpmd asks for
		// select=9 with the same xy.
		new ParserTask().execute("http://parking.example:8088/?select=1&" + xy + "&zoom=1");
		getpmd(xy);
	}

	/** The ticker: the nearest car parks with direction and distance. */
	void getpmd(final String xy) {
		// The fetch blocks, so it runs on its own thread and only the finished text is posted to
		// httphander.
		new Thread() {
			@Override
			public void run() {
				InputStream xml = HttpUtils.getXML("http://parking.example:8088/?select=9&" + xy + "&zoom=1");
				String text = "";
				try {
					NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
							.getDocumentElement().getElementsByTagName("ParkingData");
					// Each ParkingData element adds one segment, and direction and distance are
					// left out when Distance is "0". Direction d, Distance "120" and NAME n give d
					// + "120M " + n, followed by three ideographic spaces.
					for (int i = 0; i < list.getLength(); i++) {
						Element p = (Element) list.item(i);
						if (!p.getAttribute("Distance").equals("0")) {
							text += p.getAttribute("Direction") + p.getAttribute("Distance") + "M ";
						}
						text += p.getAttribute("NAME") + "\u3000\u3000\u3000";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				httphander.sendMessage(httphander.obtainMessage(101, text));
			}
		}.start();
	}

	/** A car park's marker, its icon by type and the whole record as its snippet. */
	void addParkMarker(Park park) {
		// Type "2" gets the public icon; any other value gets the private one.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				park.gettype().equals("2") ? R.drawable.p_public : R.drawable.p_private);
		Bitmap b = bd.getBitmap();
		// Y is latitude and X is longitude. A non-number throws NumberFormatException, which
		// ParserTask catches to skip that car park. The icon is scaled to a third by integer
		// division, e.g. 90x120 becomes 30x40.
		mGoogleMap.addMarker(new MarkerOptions()
				.position(new LatLng(Double.parseDouble(park.getY()), Double.parseDouble(park.getX())))
				.title(park.getNAME()).snippet(park.getEveryThing())
				.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, b.getWidth() / 3, b.getHeight() / 3, false))));
	}

	/**
	 * getInfoWindow returns null so the default window frame is kept and only getInfoContents
	 * supplies the inside.
	 */
	private class InfoWindow implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getInfoContents(Marker marker) {
			if (marker.getSnippet() == null) {
				View x = inflater.inflate(R.layout.marker_default, null);
				((TextView) x.findViewById(R.id.tv_name)).setText(marker.getTitle());
				return x;
			}
			// Fields used: 2 name, 3 address, 4 price, 5 spaces, 7 free spaces, 9 X, 10 Y, 11
			// hours, so the snippet needs at least 12 parts. A free-space value of "-99" hides the
			// remaining-spaces text.
			String[] everything = marker.getSnippet().split("///");
			if (timeshow == null) {
				timeshow = inflater.inflate(R.layout.marker, null);
			}
			((TextView) timeshow.findViewById(R.id.tv_name)).setText(everything[2]);
			((TextView) timeshow.findViewById(R.id.tv_price)).setText(everything[4]);
			((TextView) timeshow.findViewById(R.id.tv_num)).setText("車位：" + everything[5]
					+ (everything[7].equals("-99") ? "" : "　　剩餘車位：" + everything[7]));
			((TextView) timeshow.findViewById(R.id.tv_time)).setText("營業時間:" + everything[11]);
			((TextView) timeshow.findViewById(R.id.tv_addr)).setText("地址:" + everything[3]);
			// Drawing a car park's window also refreshes the ticker around that car park, so the
			// ticker follows the last window opened.
			getpmd("x=" + everything[9] + "&y=" + everything[10]);
			return timeshow;
		}
	}

	/**
	 * The clicked row indexes items. The cancel row, or any index without a case, falls through
	 * the switch and only closes the dialog.
	 */
	void showActions(final Marker marker) {
		AlertDialog.Builder itemDilog = new AlertDialog.Builder(getActivity());
		itemDilog.setTitle("");
		itemDilog.setCancelable(true);
		itemDilog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showDetail(marker.getSnippet());
					break;
				case 1:
					showRoads(marker.getPosition());
					break;
				case 2:
					if (items.length > 3) {
						addLove(marker.getSnippet());
					}
					break;
				}
			}
		});
		itemDilog.show();
	}

	/**
	 * Pushes the detail screen under the back-stack name "ParkingDetail"; that screen pops this
	 * name to come back here.
	 */
	void showDetail(String everything) {
		ParkingDetailFragment parkingDetail = new ParkingDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("everything", everything);
		parkingDetail.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, parkingDetail);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("ParkingDetail");
		fragmentTransaction.commit();
	}

	/**
	 * Adds a favourite only when field 0 (pid) is not yet stored, so repeated taps never add a
	 * second row. Unlike the detail screen, this never removes one.
	 */
	void addLove(String everythingString) {
		String[] everything = everythingString.split("///");
		SqliteController controller = new SqliteController(getActivity());
		if (!controller.searchData(everything[0])) {
			HashMap<String, String> queryValues = new HashMap<String, String>();
			queryValues.put("pid", everything[0]);
			queryValues.put("pname", everything[2]);
			queryValues.put("pnum", everything[5]);
			queryValues.put("peverything", everythingString);
			controller.insertRoute(queryValues);
			Toast.makeText(getActivity(), "成功加入到最愛", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "已經存在最愛內", Toast.LENGTH_SHORT).show();
		}
	}

	/** The route from the device's location (or the car park itself when there is none). */
	void showRoads(LatLng target) {
		LatLng origin = target;
		// With no location, origin stays equal to target and the request asks for a route from the
		// car park to itself.
		Location currentLocation = mGoogleMap.getMyLocation();
		if (currentLocation != null) {
			origin = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(origin, 15));
		}
		new RoadTask().execute("https://maps.googleapis.com/maps/api/directions/json?origin=" + origin.latitude + ","
				+ origin.longitude + "&destination=" + target.latitude + "," + target.longitude
				+ "&sensor=false&language=zh-TW");
	}

	/**
	 * Fetches and parses the car-park list off the main thread, then adds the markers in
	 * onPostExecute on the main thread.
	 */
	private class ParserTask extends AsyncTask<String, Integer, List<Park>> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected List<Park> doInBackground(String... url) {
			try {
				return new newParkXMLParser().getParks(HttpUtils.getXML(url[0]));
			} catch (Exception e) {
				e.printStackTrace();
				// null marks a failure, and onPostExecute treats it like an empty list.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Park> result) {
			progressDialog.dismiss();
			if (result == null || result.size() < 1) {
				Toast.makeText(getActivity(), "附近沒有停車場", Toast.LENGTH_LONG).show();
				return;
			}
			for (Park park : result) {
				try {
					addParkMarker(park);
				} catch (NumberFormatException e) {
					// a car park without coordinates is left out
				}
			}
		}
	}

	/**
	 * Downloads a Directions answer off the main thread and draws one blue polyline per route it
	 * contains.
	 */
	private class RoadTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... url) {
			try {
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(url[0]).openConnection();
				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops the line breaks, which does not affect the JSON parse.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				urlConnection.disconnect();
				return new RoadDirectionsParser().parse(new JSONObject(sb.toString()));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			progressDialog.dismiss();
			// The old route is removed before the null check, so even a failed request clears it.
			for (Polyline line : lineList) {
				line.remove();
			}
			lineList.clear();
			if (result == null || result.size() < 1) {
				Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
				return;
			}
			for (List<HashMap<String, String>> path : result) {
				ArrayList<LatLng> points = new ArrayList<LatLng>();
				for (HashMap<String, String> point : path) {
					// The parser stores coordinates as strings, so they are parsed back into
					// doubles here.
					points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
				}
				lineList.add(mGoogleMap.addPolyline(new PolylineOptions().addAll(points).width(6).color(Color.BLUE)));
			}
		}
	}
}

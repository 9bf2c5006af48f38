/*
 * Shows the parking lots of one selected district on a Google map and lets the user open a lot's
 * details, draw a driving route to it, or save it as a favourite. On creation, ParserTask loads
 * the full parking list and finds the entry whose area matches the "area" argument. A worker
 * thread then fetches that district's lots and posts them to httphander, which draws one marker
 * per lot. getpmd fetches nearby parking names for a coordinate and posts them as text to the same
 * handler for the scrolling playtext view. The route option goes through DownloadTask and
 * RoadParserTask, which replace the drawn polylines. The shared progressDialog is shown by the
 * tasks and dismissed by whichever step finishes the work.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class AreaMapFragment extends SupportMapFragment {

	/**
	 * Created only in ParserTask.onPostExecute, and only when the full list is non-empty; getpmd
	 * and the district thread post to it, so they depend on that having happened. Message 100
	 * carries a List<Park> of district lots and message 101 the nearby-parking text.
	 */
	private Handler httphander;

	/**
	 * Static, so it is shared by all instances; drawStartStopMarkers overwrites it with the point
	 * list it is currently drawing.
	 */
	private static ArrayList<LatLng> markerPoints;
	/**
	 * Shared by ParserTask, DownloadTask and the handler; each of them shows or dismisses it,
	 * including on the empty-result branches.
	 */
	private ProgressDialog progressDialog;
	GoogleMap mGoogleMap;

	newParkXMLParser parser;
	String allParkingUrl = "http://parking.example:8088/?select=3";
	/**
	 * Static so the inflated layout holding the nested map fragment outlives a single instance;
	 * onCreateView detaches it from any old parent before returning it again.
	 */
	private static View rootView;

	Play_TextView playtext;
	/**
	 * Polylines of the route currently drawn; RoadParserTask removes and clears them before adding
	 * a new route, so only one route is shown at a time.
	 */
	ArrayList<Polyline> lineList = new ArrayList<Polyline>();
	ViewGroup container;

	LatLng currentCoordinates;
	/**
	 * Both come from the fragment arguments; pxy holds "longitude;latitude" as initView reads it.
	 */
	String area = null, pxy=null;

	/**
	 * Marker icons for type "2" lots and for all other lots; each is built on first use and reused
	 * for every later marker.
	 */
	BitmapDescriptor icoa = null;
	BitmapDescriptor icob = null;
	
	/**
	 * Info-window view inflated once and refilled for each marker that has a snippet.
	 */
	View timeshow;
	ImageView turn_btn;
	
	/**
	 * Centre and name of the matched district, set in ParserTask.onPostExecute and used by the
	 * handler after the district markers are drawn.
	 */
	LatLng nameLatLng=null;
	String LatLng_namestr="";

	LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The static rootView may still be attached to the container of an earlier instance, and a
		// view can have only one parent, so it is removed from it before being returned.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		this.inflater=inflater;
		this.container = container;

		((MainActivity) getActivity()).getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(
				true);

		// 設定動作列的顯示模式，不使用預設顯示標題文字
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(
				true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(
				true);

		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(
				false);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(
				true);

		// Arguments must be set: "area" picks the district to match in ParserTask, and "xy"
		// optionally centres the camera.
		Bundle bundle = getArguments();
		area = bundle.getString("area");
		pxy = bundle.getString("xy");
		// Created here but first shown by ParserTask.onPreExecute, which initView starts below.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		initView();
		return rootView;
	}

	private void initView() {
		// If inflation fails, rootView keeps the layout from an earlier instance.
		try {
			rootView = inflater.inflate(R.layout.fragment_areamap, container,
					false);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}

		playtext = (Play_TextView) rootView.findViewById(R.id.playtext);
		// The map is looked up only once per instance, and clear() removes any markers left on it.
		if (mGoogleMap == null) {
			mGoogleMap = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.areamap)).getMap();
			mGoogleMap.setMyLocationEnabled(true);
			mGoogleMap.clear();
		}

		LatLng NKUT;
		// pxy is "lng;lat": for "120.30;22.63" the camera centres on latitude 22.63, longitude
		// 120.30, and a red marker titled with the area is added. Without pxy the camera uses the
		// fixed default point.
		if (pxy != null && !pxy.equals("")) {
			String[] pxys = pxy.split(";");
			NKUT = new LatLng(Double.parseDouble(pxys[1]),
					Double.parseDouble(pxys[0]));
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NKUT, 14));
			showxy(NKUT, area);
		} else {
			NKUT = new LatLng(22.639485, 120.302164);
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NKUT, 14));
		}
		// The full-list request always uses the fixed default coordinates with zoom=100, whatever
		// pxy holds.
		allParkingUrl = allParkingUrl + "&x=" + String.valueOf(120.302164);
		allParkingUrl = allParkingUrl + "&y=" + String.valueOf(22.639485);
		allParkingUrl = allParkingUrl + "&zoom=100";

		// ParserTask shows the progress dialog, downloads and parses the list off the UI thread,
		// and continues in onPostExecute.
		ParserTask parserTask = new ParserTask();

		// Invokes the "doInBackground()" method of the class ParseTask
		parserTask.execute(allParkingUrl);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for this fragment's onOptionsItemSelected to receive menu events such as the home
		// button.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the shared title text and icon on MainActivity each time this fragment becomes
		// visible again.
		MainActivity.tv.setText("行政區停車場");
		MainActivity.setIcon(1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		// The home item is consumed with no action, so result stays true and the event does not
		// reach the superclass.
		case android.R.id.home:

			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}
	

	// Drawing the parking markers
	private void drawStartStopMarkers(ArrayList<LatLng> mp, Park info) {

		// Adds one marker per point in mp, all sharing info's title, snippet and icon; the handler
		// calls it with a one-point list per lot. It ends by dismissing the progress dialog, so
		// every call closes it.
		markerPoints = mp;
		for (int i = 0; i < mp.size(); i++) {

			MarkerOptions options = new MarkerOptions();
			options.position(mp.get(i));
			// Type "2" lots get the p_public icon and every other value gets p_private. The bitmap
			// is scaled to a third, so a 96x120 image becomes 32x40.
			if (info.gettype().equals("2")) {
				if (icoa == null) {
					Drawable d = getResources()
							.getDrawable(R.drawable.p_public);
					// getCurrent must return a BitmapDrawable for the cast to succeed.
					d.setLevel(1234);
					BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
					Bitmap b = bd.getBitmap();
					icoa = BitmapDescriptorFactory
							.fromBitmap(Bitmap.createScaledBitmap(b,
									b.getWidth() / 3, b.getHeight() / 3, false));
				}
				options.icon(icoa);
			} else {
				if (icob == null) {
					Drawable d = getResources().getDrawable(
							R.drawable.p_private);
					d.setLevel(1234);
					BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
					Bitmap b = bd.getBitmap();
					icob = BitmapDescriptorFactory
							.fromBitmap(Bitmap.createScaledBitmap(b,
									b.getWidth() / 3, b.getHeight() / 3, false));
				}
				options.icon(icob);
			}
			
			
			// The snippet is the lot's full record joined with "///"; the info window, the detail
			// screen and addLove all split it back apart by position.
			options.title(info.getNAME()).snippet(info.getEveryThing());
			
			// The adapter and the click listener apply to the whole map, so setting them inside
			// the loop replaces the previous ones with the same behaviour.
			mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			    @Override
			    public View getInfoWindow(final Marker arg0) {
			        // Returning null keeps the default window frame and asks getInfoContents for
			        // the body.
			        return null;
			    }

			    @Override
			    public View getInfoContents(Marker marker) {
			    	View x;
			    	// Markers added by showxy have no snippet, so they get the simple title-only
			    	// layout.
			    	if (marker.getSnippet() != null) {
				    	// Fields by position: 2 name, 3 address, 4 the tv_price text, 5 and 7 the
				    	// tv_num values, 9 and 10 coordinates, 11 opening hours. The snippet
				    	// therefore needs at least 12 fields.
				    	String[] everything = marker.getSnippet().split("///");
				    	if(timeshow==null){
				    		timeshow=inflater.inflate(R.layout.marker, null);
				    	}
				        TextView tvTitle = ((TextView)timeshow.findViewById(R.id.tv_name));
				        tvTitle.setText(everything[2]);
				        TextView tvSnippet = ((TextView)timeshow.findViewById(R.id.tv_price));
				        tvSnippet.setText(everything[4]);
				        TextView tvNum = ((TextView)timeshow.findViewById(R.id.tv_num));
				        // A field-7 value of "-99" hides the second part, leaving only field 5.
				        tvNum.setText("車位："+everything[5] +(everything[7].equals("-99")?"":"　　剩餘車位："+everything[7]));
				        TextView tvTime = ((TextView)timeshow.findViewById(R.id.tv_time));
				        tvTime.setText("營業時間:"+everything[11]);
				        TextView tvAddr = ((TextView)timeshow.findViewById(R.id.tv_addr));
				        tvAddr.setText("地址:"+everything[3]);
				        
				        // Opening a window also requests nearby parking around that lot, which
				        // updates the scrolling text through the handler.
				        getpmd("x="+everything[9]+"&y="+everything[10]);
				        return timeshow;
			        } else {
			        	x=inflater.inflate(R.layout.marker_default, null);
			        	((TextView)x.findViewById(R.id.tv_name)).setText(marker.getTitle());
			        	return x;
			        }
			    }
			
			});

			mGoogleMap
					.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(final Marker marker) {
							// Item indexes 0 to 3 map to the cases below: details, route,
							// favourite, and cancel, which only closes the dialog.
							String items[] = { "詳細資訊", "路線導引", "加入我的最愛",
									"取消" };
							AlertDialog.Builder itemDilog = new AlertDialog.Builder(
									getActivity());
							itemDilog.setTitle("");
							itemDilog.setCancelable(true);
							itemDilog
									.setItems(items,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case 0: {
														showDetail(marker
																.getSnippet());
														break;
													}
													case 1: {
														showRoads(marker
																.getPosition());
														break;
													}
													case 2: {
														addLove(marker
																.getSnippet());
														break;
													}
													case 3: {
														// cancel
														break;
													}
													}
												}
											});
							itemDilog.show();

						}
					});

			mGoogleMap.addMarker(options);

		}
		progressDialog.dismiss();

	}

	/**
	 * Adds a red default marker titled with the given name and moves the camera there at zoom 14;
	 * it is used for the argument point and for the matched district centre.
	 */
	public void showxy(LatLng latLng, String title) {
		mGoogleMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title(title)
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
	}

	/**
	 * Last centre that triggered a nearby-parking request; null until the first camera change.
	 */
	private LatLng lastxy = null;

	/**
	 * Once this is called, every camera move of more than 300 metres from lastxy triggers getpmd
	 * for the new centre.
	 */
	public void setmappmdxy() {
		mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				// The first change always sends a request and records the centre.
				if (lastxy == null) {
					lastxy = new LatLng(position.target.latitude,
							position.target.longitude);
					getpmd("x=" + position.target.longitude + "&y="
							+ position.target.latitude);
				} else {
					// Haversine distance in metres between lastxy and the new centre, on a sphere
					// of radius 6378137 m. A move of 0.003 degrees of latitude gives about 334 m
					// and triggers a request; 0.002 degrees gives about 223 m and does not.
					final int Radius = 6378137;// 地球半徑
					double lat1 = lastxy.latitude;
					double lng1 = lastxy.longitude;
					double lat2 = position.target.latitude;
					double lng2 = position.target.longitude;
					double dLat = (lat1 - lat2) * Math.PI / 180;
					double dLng = (lng1 - lng2) * Math.PI / 180;
					double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
							+ Math.cos(lat2 * Math.PI / 180)
							* Math.cos(lat1 * Math.PI / 180) * Math.sin(dLng
									/ 2) * Math.sin(dLng / 2);
					double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
					double d = Radius * c;
					// The distance is rounded to whole metres before the comparison, so 300.4 m
					// rounds to 300 and does not trigger a request.
					d = Math.round(d);
					if (d > 300) {
						lastxy = new LatLng(position.target.latitude,
								position.target.longitude);
						getpmd("x=" + position.target.longitude + "&y="
								+ position.target.latitude);
					}
				}
			}
		});

	}

	/**
	 * Runs on a plain thread because the request blocks. xy must already read "x=...&y=...", with
	 * longitude as x and latitude as y. The text reaches the UI thread through httphander as
	 * message 101.
	 */
	public void getpmd(final String xy) {
		new Thread() {
			public void run() {
				// 實作了HttpUtils類別, 此方法會直接將網址轉成XML
				String url = "http://parking.example:8088/?select=9&"+xy+"&zoom=1";
				
				InputStream xml = HttpUtils.getXML(url);
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// Entity references are not expanded while the response is parsed.
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder;
				String result = "";
				try {
					builder = factory.newDocumentBuilder();
					Document document = builder.parse(xml);
					Element root = document.getDocumentElement();
					NodeList list = root.getElementsByTagName("ParkingData");
					for (int i = 0; i < list.getLength(); i++) {
						Element p = (Element) list.item(i);
						if (!p.getAttribute("Distance").equals("0")) {
							result += p.getAttribute("Direction")
									+ p.getAttribute("Distance") + "M ";
						}
						result += p.getAttribute("NAME") + "　　　";
					}
				} catch (Exception e) {
					// On any failure, result keeps the text built so far, possibly empty, and is
					// still posted.
					e.printStackTrace();
				}
				
				// The text is set by the handler because views may only be changed on the UI
				// thread.
				Message msg = httphander.obtainMessage();
				msg.obj = result; // 傳送資料
				msg.what = 101;
				httphander.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Filled by addLove from the snippet of the chosen marker.
	 */
	String everythingString;
	String[] everything;

	/**
	 * Opens ParkingDetailFragment in place of this screen, with the raw snippet as its
	 * "everything" argument; the back-stack entry lets Back return to the map.
	 */
	void showDetail(String everything) {
		ParkingDetailFragment ParkingDetail = new ParkingDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("everything", everything);
		ParkingDetail.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, ParkingDetail);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("ParkingDetail");
		fragmentTransaction.commit();
	}

	/**
	 * Starts the route from the device location when it is known and zooms to it; otherwise
	 * currentCoordinates keeps its previous value, which may still be null.
	 */
	void showRoads(LatLng point) {
		Location myLocation = mGoogleMap.getMyLocation();
		if (myLocation != null) {
			currentCoordinates = new LatLng(myLocation.getLatitude(),
					myLocation.getLongitude());
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					currentCoordinates, 15));
		}

		// When the origin is null, getDirectionsUrl uses the destination as the origin too.
		String url = getDirectionsUrl(currentCoordinates, point);

		DownloadTask downloadTask = new DownloadTask();

		// Start downloading json data from Google Directions API
		downloadTask.execute(url);

	}

	/**
	 * Builds a Google Directions JSON request with zh-TW instructions. With origin null and dest
	 * (22.6, 120.3), both ends are 22.6,120.3.
	 */
	private String getDirectionsUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + dest.latitude + "," + dest.longitude;

		if (origin != null)
			str_origin = "origin=" + origin.latitude + "," + origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor
				+ "&language=zh-TW";

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;

		return url;
	}

	// Fetches data from url passed
	private class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * Created anew by RoadParserTask for each parse and kept as a field of the outer task.
		 */
		RoadDirectionsParser roadParser;

		@Override
		protected void onPreExecute() {
			// Dismissed at the end of RoadParserTask.onPostExecute, on both the empty path and the
			// drawn path.
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... url) {

			// For storing data from web service
			String data = "";

			// downloadUrl catches its own request failures, so this catch only sees errors thrown
			// while closing; data then stays empty.
			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Parsing runs in a second task. An empty or invalid result makes the JSON constructor
			// throw, routes stays null, and the no-data toast appears.
			RoadParserTask parserTask = new RoadParserTask();

			// Invokes the thread for parsing the JSON data
			parserTask.execute(result);

		}

		/** A method to download json data from url */
		public String downloadUrl(String strUrl) throws IOException {
			// Lines are joined without separators, which JSON parsing does not need. data is set
			// only after the loop, so any failure returns an empty string.
			String data = "";
			InputStream iStream = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(strUrl);

				// Creating an http connection to communicate with url
				urlConnection = (HttpURLConnection) url.openConnection();

				// Connecting to url
				urlConnection.connect();

				// Reading data from url
				iStream = urlConnection.getInputStream();

				BufferedReader br = new BufferedReader(new InputStreamReader(
						iStream));

				StringBuffer sb = new StringBuffer();

				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

				data = sb.toString();

				br.close();

			} catch (Exception e) {
				Log.d("Exception while downloading url", e.toString());
			} finally {
				// The stream and connection are released on every path; a failure in close
				// propagates to doInBackground.
				if (iStream != null) {
					iStream.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return data;
		}

		/** A class to parse the Google Directions result in JSON format */
		private class RoadParserTask extends
				AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

			// Parsing the data in non-ui thread
			@Override
			protected List<List<HashMap<String, String>>> doInBackground(
					String... jsonData) {

				JSONObject jObject;
				// Each route is a list of points, each point a map with "lat" and "lng" strings;
				// routes stays null on any parse error.
				List<List<HashMap<String, String>>> routes = null;

				try {
					jObject = new JSONObject(jsonData[0]);
					roadParser = new RoadDirectionsParser();

					// Starts parsing data
					routes = roadParser.parse(jObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return routes;
			}

			// Executes in UI thread, after the parsing process
			@Override
			protected void onPostExecute(
					List<List<HashMap<String, String>>> result) {

				// Earlier route lines are removed before the check below, so a search with no
				// result still clears the old route.
				for (Polyline l : lineList) {
					l.remove();
				}

				lineList.clear();

				ArrayList<LatLng> points = null;
				PolylineOptions lineOptions = null;
				ArrayList<PolylineOptions> polyList = new ArrayList<PolylineOptions>();

				if (result == null || result.size() < 1) {
					Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT)
							.show();
					progressDialog.dismiss();
					return;
				}

				// Traversing through all the routes
				for (int i = 0; i < result.size(); i++) {
					// Within each route, every point is converted to a LatLng, and the route
					// becomes one blue polyline of width 6.
					points = new ArrayList<LatLng>();

					// Fetching i-th route
					List<HashMap<String, String>> path = result.get(i);

					// Fetching all the points in i-th route
					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);

						lineOptions = new PolylineOptions();

						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);

						points.add(position);
					}

					// Adding all the points in the route to LineOptions
					lineOptions.addAll(points);
					lineOptions.width(6);
					lineOptions.color(Color.BLUE);
					polyList.add(lineOptions);
					points.clear();
				}

				// The polylines are kept in lineList so that the next route request can remove
				// them.
				for (int i = 0; i < polyList.size(); i++) {
					// Drawing polyline in the Google Map for i-th route
					Polyline l = mGoogleMap.addPolyline(polyList.get(i));
					lineList.add(l);
				}

				// After drawing, the camera re-centres on the device at zoom 15 when its location
				// is known.
				Location myLocation = mGoogleMap.getMyLocation();
				if (myLocation != null) {
					currentCoordinates = new LatLng(myLocation.getLatitude(),
							myLocation.getLongitude());
					mGoogleMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(currentCoordinates, 15));
				}

				progressDialog.dismiss();
			}
		}
	}

	// Fetches data from url passed
	private class ParserTask extends AsyncTask<String, Integer, List<Park>> {

		@Override
		protected void onPreExecute() {
			// initView calls execute, so this shows the dialog as the screen opens.
			progressDialog.show();
		}

		// Parsing the data in non-ui thread
		@Override
		protected List<Park> doInBackground(String... url) {

			// A blocking network read and XML parse of the full list; parks stays null if parsing
			// throws.
			InputStream xml = HttpUtils.getXML(url[0]);

			List<Park> parks = null;

			try {
				newParkXMLParser service = new newParkXMLParser();
				parks = service.getParks(xml);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parks;
		}

		// Executes in UI thread, after the parsing process
		@SuppressLint("HandlerLeak")
		@Override
		protected void onPostExecute(List<Park> result) {


			// Returns before httphander is created.
			if (result == null || result.size() < 1) {
				Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				return;
			}

			// Created on the UI thread, so both message kinds are handled there; every message
			// dismisses the progress dialog.
			httphander = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					if (msg.what == 101) {
						playtext.setText(msg.obj.toString());
						playtext.startScroll();
					}
					if (msg.what == 100) {
						List<Park> result = (List<Park>) msg.obj;
						if (result == null || result.size() < 1) {
							Toast.makeText(getActivity(), "查無資料",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Each lot gets its own marker, with getX read as longitude and getY as
						// latitude. A lot whose coordinates fail to parse, or that fails while
						// being drawn, is skipped silently.
						for (int i = 0; i < result.size(); i++) {
							
							try{
							ArrayList<LatLng> points = new ArrayList<LatLng>();

							Double Lat = Double.parseDouble(result.get(i).getX());
							Double Lng = Double.parseDouble(result.get(i).getY());
							LatLng point = new LatLng(Lng, Lat);
							points.add(point);

							// Drawing markers on the map
							drawStartStopMarkers(points, result.get(i));
							}catch( Exception e){
								
							}
						}
						
						// After the lots are drawn, the district centre gets a red marker and the
						// camera moves there; then nearby-parking text is requested for it.
						showxy(nameLatLng, LatLng_namestr);
						getpmd("x=" + nameLatLng.longitude+"&y="+nameLatLng.latitude);
						System. gc() ; 
					}
				}
			};

			// Looking for the selected district
			for (int i = 0; i < result.size(); i++) {

				// Every entry whose area equals the argument sets nameLatLng and starts its own
				// fetch. With several matches, the last one sets the centre and each fetch posts
				// its own message 100.
				if (result.get(i).getAREA().equals(area)) {

					Double Lat = Double.parseDouble(result.get(i).getX());
					Double Lng = Double.parseDouble(result.get(i).getY());
					nameLatLng = new LatLng(Lng, Lat);
					LatLng_namestr= result.get(i).getAREA();

					String marea = result.get(i).getAREA();
					try {
						// The area name is URL-encoded as UTF-8; if that fails, the unencoded name
						// is used.
						marea = URLEncoder.encode(result.get(i).getAREA(),
								"utf-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = "http://parking.example:8088/?select=4&area="
							+ marea;

					// The fetch and parse block, so they run on a thread and hand the list to the
					// UI thread as message 100; a parse failure sends no message.
					Thread t = new Thread() {
						public void run() {
							// 實作了HttpUtils類別, 此方法會直接將網址轉成XML
							InputStream xml = HttpUtils.getXML(url);

							try {
								newParkXMLParser service = new newParkXMLParser();
								List<Park> parks = service.getParks(xml);
								Message msg = httphander.obtainMessage();
								msg.obj = parks; // 傳送資料
								msg.what = 100;
								httphander.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					t.start();
				}
			}
			// no record is the requested district: nothing more will close the dialog
			if (nameLatLng == null) {
				Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}


		}
	}
	
	/**
	 * Saves the marker's lot as a favourite keyed by snippet field 0, storing field 2, field 5 and
	 * the whole snippet; if the key already exists, only a toast is shown.
	 */
	void addLove(String str) {
		this.everythingString=str;
		everything = everythingString.split("///");

		SqliteController controller = new SqliteController(rootView.getContext());
		if(!controller.searchData(everything[0])){
			HashMap<String, String> queryValues = new HashMap<String, String>();
			queryValues.put("pid", everything[0]);
			queryValues.put("pname", everything[2]);
			queryValues.put("pnum", everything[5]);
			queryValues.put("peverything",this.everythingString);

			controller.insertRoute(queryValues);
			Toast.makeText(getActivity(), "成功加入到最愛", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), "已經存在最愛內", Toast.LENGTH_SHORT).show();
		}
	}

}

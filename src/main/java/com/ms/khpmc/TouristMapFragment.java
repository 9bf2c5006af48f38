/*
 * Shows a map centred on one tourist spot and marks the parking lots near it, from which the user
 * can open details, get a driving route or save a favourite. onCreateView reads the "tourist"
 * coordinates and "name" from the arguments, and initView centres the map on them. initView then
 * starts a background thread that queries a parking XML service, finds the Content entry whose
 * Description equals the name, and posts two messages to httphander: one starts ParserTask to
 * download and draw the lots, the other fills the scrolling text with nearby lots. Tapping a lot's
 * info window leads to showDetail, to showRoads (DownloadTask then RoadParserTask drawing
 * polylines) or to addLove (SQLite), and each AsyncTask shows the shared progressDialog and
 * dismisses it once its results are handled.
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
import android.util.Xml;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("NewApi")
public class TouristMapFragment extends SupportMapFragment {

	/**
	 * Static, so one inflated view is shared by every instance of this fragment; onCreateView
	 * detaches it from its old parent before initView inflates a new one.
	 */
	private static View rootView;
	/**
	 * Holds the last list passed to drawStartStopMarkers.
	 */
	private static ArrayList<LatLng> markerPoints;

	LatLng currentCoordinates;
	LayoutInflater inflater;
	ViewGroup container;
	GoogleMap mGoogleMap;
	Play_TextView playtext;
	ImageView turn_btn;
	String everythingString;
	String[] everything;

	newParkXMLParser parser;

	private ProgressDialog progressDialog;
	private Handler httphander;
	/**
	 * Base query; initView appends gisx and gisy to it, so each initView call on the same instance
	 * adds another pair.
	 */
	String allParkingUrl = "http://parking.example:8088/?select=5";
	/**
	 * Polylines of the route now drawn; RoadParserTask removes them before drawing a new route, so
	 * only one route is visible at a time.
	 */
	ArrayList<Polyline> lineList = new ArrayList<Polyline>();
	/**
	 * Expected as "lat,lng": index 0 is read as latitude and index 1 as longitude, e.g.
	 * "22.6,120.3" gives gisx=120.3 and gisy=22.6.
	 */
	String tourist = null;
	String name = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		this.inflater = inflater;
		this.container = container;
		// 建立Actionbar
		((MainActivity) getActivity()).getSupportActionBar()
				.setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		// The arguments must be present and hold "tourist" and "name"; initView splits tourist and
		// compares entries against name.
		Bundle bundle = this.getArguments();
		tourist = bundle.getString("tourist");
		name = bundle.getString("name");
		// One dialog shared by ParserTask, DownloadTask and RoadParserTask, each of which shows it
		// before its work and dismisses it afterwards.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// Must run after tourist and name are read, because initView builds the query and the
		// first marker from them.
		initView();

		return rootView;
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		
		// If inflation throws InflateException, the exception is dropped and rootView keeps its
		// earlier value.
		try {
			rootView = inflater.inflate(R.layout.fragment_touristmap, container,
					false);
		} catch (InflateException e) {}
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

		// The map is taken once per instance from the child SupportMapFragment in the layout, and
		// any earlier markers are cleared.
		if (mGoogleMap == null) {
			mGoogleMap = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.touristmap)).getMap();
			mGoogleMap.setMyLocationEnabled(true);
			mGoogleMap.clear();
		}

		playtext = (Play_TextView) rootView.findViewById(R.id.playtext);

		
		allParkingUrl	+= "&gisx="+ tourist.split(",")[1];
		allParkingUrl += "&gisy="+ tourist.split(",")[0];

		// The tourist spot gets a red marker titled with name; the Content entry matching that
		// name later supplies the parking query.
		LatLng place = new LatLng(Double.parseDouble(tourist.split(",")[0]), Double.parseDouble(tourist.split(",")[1]));
		mGoogleMap.addMarker(new MarkerOptions()
		.position(place).title(name).icon((BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 13));

		// Network and parsing run off the UI thread; results reach the views only through
		// httphander, which runs on the thread that created it.
		Thread loader = new Thread(){  

			public void run(){
				InputStream inputStream = HttpUtils.getXML(allParkingUrl);
				XmlPullParser parser = Xml.newPullParser();
				String Description = null;
				String x = null;
				String y = null;
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try{
					parser.setInput(inputStream, "UTF-8") ;//設置InputStream的編碼形式
					int event = parser.getEventType();
					String msg ;
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
								
							// A Content start tag resets the three fields, so each entry's
							// Description, X and Y are compared on their own.
							if (parser.getName().equals("Content")) {
								Description = "";
								x = "";
								y = "";
							}else if (parser.getName().equals("Description")) {
								Description = parser.nextText().trim();
							}else if (parser.getName().equals("X")) {
								x = parser.nextText().trim();
							}else if (parser.getName().equals("Y")) {
								y = parser.nextText().trim();
							}							
						}

						// At the end of each Content entry its Description is compared with name;
						// the first match sends both messages and returns, so later entries are
						// ignored, and if nothing matches no message is sent.
						if (event == XmlPullParser.END_TAG && parser.getName().equals("Content")) {
								if(Description.equals(name)){
									
									// Message 100 carries the lots query for the matched entry's X
									// and Y.
									String ParkingUrl = "http://parking.example:8088/?select=1&x=" + x + "&y=" + y + "&zoom=1";
									Message msga = httphander.obtainMessage();
									msga.obj = ParkingUrl;
									msga.what = 100;
									httphander.sendMessage(msga);
																	
									msg = "";
									// A second query around the same point with zoom 0.5 feeds the
									// one-line summary for the scrolling text.
									String msgurl = "http://parking.example:8088/?select=9&x=" + x + "&y=" + y + "&zoom=0.5";
									InputStream inmsgurl = HttpUtils.getXML(msgurl);
									DocumentBuilder builder = factory.newDocumentBuilder(); 
									Document document = builder.parse(inmsgurl);
									Element root = document.getDocumentElement(); 						
									NodeList parkingdata = root.getElementsByTagName("ParkingData"); 				
									// Each ParkingData adds Direction, then Distance followed by
									// "M ", then NAME and three ideographic spaces; Direction "d",
									// Distance "120" and NAME "A" add "d120M A" plus the spaces.
									for (int i = 0; i < parkingdata.getLength(); i++) { 
										Element parkingLot =(Element)parkingdata.item(i);										
										msg += parkingLot.getAttribute("Direction");
										msg += (parkingLot.getAttribute("Distance") + "M ");
										msg += (parkingLot.getAttribute("NAME") + "\u3000\u3000\u3000");
									}
									Message msgb = httphander.obtainMessage();
						      	    msgb.obj = msg;
						      	    msgb.what = 101;
						      	    httphander.sendMessage(msgb);
								    return;
								}
						}
						event = parser.next();//獲取下一個event事件
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};


		// Created in initView on the UI thread so that ParserTask starts there and playtext is
		// updated there.
		httphander = new Handler(){
			public void handleMessage(Message msg) {  
				try
				{
					// what 100 starts ParserTask with the URL in obj; what 101 puts the summary
					// text into playtext and starts it scrolling.
					if (msg.what == 100) {
						ParserTask parserTask = new ParserTask();
						parserTask.execute(msg.obj.toString());
					}
					if (msg.what == 101) {
						playtext.setText(msg.obj.toString());
						playtext.startScroll();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			};  
		};
		// Started only after httphander is assigned, so the thread always finds a handler when it
		// posts.
		loader.start();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that menu and home selections are delivered to onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	/*
	 * 選擇item
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// 選擇來源
		switch (item.getItemId()) {
		// The home item is consumed by returning true, with no other action.
		case android.R.id.home:
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public void onResume() {
		super.onResume();
		// Each time the fragment resumes it resets the static title view and icon held by
		// MainActivity.
		MainActivity.tv.setText("觀光景點停車場");
		MainActivity.setIcon(1);
		
	}

	/**
	 * Downloads the lot list for the URL from message 100 and places one marker per Park on the UI
	 * thread.
	 */
	private class ParserTask extends
	AsyncTask<String, Integer, List<Park>> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected List<Park> doInBackground(String... url) {
			InputStream inputStream = HttpUtils.getXML(url[0]);
			List<Park> result = null;
			try {
				newParkXMLParser service = new newParkXMLParser();
				// On any exception result stays null, which onPostExecute reports with a toast.
				result = service.getParks(inputStream);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Park> result) {
			// Each Park becomes its own one-point list, so drawStartStopMarkers runs once per lot.
			if (result != null && result.size() >= 1) {
				for (int i = 0; i < result.size(); i++) {
					ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
					Double Lat = Double.parseDouble(result.get(i).getX());
					Double Lng = Double.parseDouble(result.get(i).getY());

					// Park X is taken as longitude and Y as latitude, so they are swapped here: X
					// "120.3" and Y "22.6" give LatLng(22.6, 120.3).
					LatLng point = new LatLng(Lng, Lat);
					markerPoints.add(point);

					TouristMapFragment.this
					.drawStartStopMarkers(markerPoints, result.get(i));

				}
				progressDialog.dismiss();
				return;

			} else {
				Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				return;
			}
		}
	}

	/**
	 * Adds a marker for each point and animates the camera to the first one at zoom 14. Every call
	 * sets the info window adapter and the click listener for the whole map again; each call sets
	 * the same handlers, so the last call leaves the same behaviour in place.
	 */
	private void drawStartStopMarkers(ArrayList<LatLng> markerPoints, Park info) {

		TouristMapFragment.markerPoints = markerPoints;

		boolean isSet = false;
		for (int i = 0; i < markerPoints.size(); i++)// 畫所有點的index
		{
			if (!isSet)// 只執行一次
			{
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerPoints.get(i), 14));
				isSet = true;
			}

			// 畫點
			MarkerOptions options = new MarkerOptions();
			options.position(markerPoints.get(i));

			// Type "2" uses the p_public icon and any other type uses p_private; both are scaled
			// to a third by integer division, e.g. 90x120 becomes 30x40.
			if (info.gettype().equals("2")) {
				Drawable d = getResources().getDrawable(R.drawable.p_public);
				d.setLevel(1234);
				BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
				Bitmap b = bd.getBitmap();
				Bitmap bhalfsize = Bitmap.createScaledBitmap(b,
						b.getWidth() / 3, b.getHeight() / 3, false);

				options.icon(BitmapDescriptorFactory.fromBitmap(bhalfsize));
				
			} else {
				Drawable d = getResources().getDrawable(
						R.drawable.p_private);
				d.setLevel(1234);
				BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
				Bitmap b = bd.getBitmap();
				Bitmap bhalfsize = Bitmap.createScaledBitmap(b,
						b.getWidth() / 3, b.getHeight() / 3, false);

				options.icon(BitmapDescriptorFactory.fromBitmap(bhalfsize));
			}

			// The snippet carries the Park's everything string with fields split by "///"; the
			// info window, showDetail and addLove all read it.
			options.title(info.getNAME()).snippet(info.getEveryThing());
			mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoContents(final Marker marker) {
					View v;
					if (marker.getSnippet() != null) {
						// Reads field 2 as name, 4 as price, 5 as spaces, 11 as opening hours and
						// 3 as address, so the snippet needs at least twelve fields.
						String[] everything = marker.getSnippet().split("///");
						v = inflater.inflate(R.layout.marker, null);
						TextView tvName = (TextView) v.findViewById(R.id.tv_name);
						TextView tvPrice = (TextView) v.findViewById(R.id.tv_price);
						TextView tvNum = (TextView) v.findViewById(R.id.tv_num);
						TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
						TextView tvAddr = (TextView) v.findViewById(R.id.tv_addr);
						tvName.setText(everything[2]);
						tvPrice.setText(everything[4]);
						tvNum.setText("車位：" + everything[5]);
						tvTime.setText("營業時間:" + everything[11]);
						tvAddr.setText("地址:" + everything[3]);
					} else {
						// Markers without a snippet, such as the tourist spot, show only their
						// title in the default layout.
						v = inflater.inflate(R.layout.marker_default, null);
						TextView tvName = (TextView) v.findViewById(R.id.tv_name);
						tvName.setText(marker.getTitle());
					}
					return v;
				}

				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null keeps the map's default window frame, with getInfoContents
					// supplying what goes inside it.
					return null;
				}
			});

			mGoogleMap
			.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(final Marker marker) {
					// Only parking markers, which have a snippet, open the action menu; the
					// tourist marker does nothing on click.
					if (marker.getSnippet() != null) {
						final String[] items = { "詳細資訊", "路線導引",
						"加入我的最愛", "取消" };
						android.app.AlertDialog.Builder itemDilog = new android.app.AlertDialog.Builder(
								getActivity());
						itemDilog.setTitle("");
						itemDilog.setCancelable(true);// 全局控制
						itemDilog.setItems(items,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// which is the index into items; index 3 has no case, so
										// choosing it only closes the dialog.
										switch (which) {
										case 0:
											showDetail(marker.getSnippet());
											break;
										case 1:
											showRoads(marker.getPosition());
											break;
										case 2:
											addLove(marker.getSnippet());
											break;
										}
									}

								});
						itemDilog.show();

					}

				}
			});

			mGoogleMap.addMarker(options);
		}
		// Dismisses the shared dialog after each lot, and ParserTask dismisses it again after the
		// loop.
		progressDialog.dismiss();
	}

	/**
	 * Passes the whole snippet to ParkingDetailFragment under "everything" and adds the
	 * replacement to the back stack, so Back returns to this map.
	 */
	void showDetail(String everything) {
		ParkingDetailFragment ParkingDetail = new ParkingDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("everything", everything);

		ParkingDetail.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.frame_container, ParkingDetail);
		fragmentTransaction
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("ParkingDetail");
		fragmentTransaction.commit();

	}

	/**
	 * If the current location is unknown, currentCoordinates keeps its previous value, which may
	 * be null; getDirectionsUrl then uses target as the origin too.
	 */
	void showRoads(LatLng target) {

		Location currentLocation = mGoogleMap.getMyLocation();

		if (currentLocation != null) {
			currentCoordinates = new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude());
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					currentCoordinates, 15));
		}

		// Getting URL to the Google Directions API
		String url = getDirectionsUrl(currentCoordinates, target);

		// DownloadTask fetches the directions JSON and then starts RoadParserTask to draw it.
		DownloadTask downloadTask = new DownloadTask();

		// Start downloading json data from Google Directions API
		downloadTask.execute(url);
	}

	private class DownloadTask extends AsyncTask<String, Void, String> {
		RoadDirectionsParser roadParser;

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... url) {

			// For storing data from web service
			String data = "";

			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			// Returns "" when the download fails; parsing "" in RoadParserTask throws, so routes
			// stay null and a toast is shown.
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Invokes the thread for parsing the JSON data
			RoadParserTask parserTask = new RoadParserTask();

			// Start parsing the directions in JSON format
			parserTask.execute(result);

		}

		/** A method to download json data from url */
		public String downloadUrl(String strUrl) throws IOException {
			// Lines are appended without separators, which keeps JSON valid because JSON does not
			// need line breaks.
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
				// Runs whether or not reading failed, so the stream and connection are released on
				// every path.
				if (iStream != null) {
					iStream.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return data;
		}

		// Asynchronous Task to parse the directions JSON into routes
		private class RoadParserTask extends
		AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
			@Override
			protected List<List<HashMap<String, String>>> doInBackground(
					String... jsonData) {

				// For storing data
				List<List<HashMap<String, String>>> routes = null;

				try {
					// Instantiating json object
					// from the input json string
					JSONObject jObject = new JSONObject(jsonData[0]);
					roadParser = new RoadDirectionsParser();

					// Getting the parsed data as a List construct
					routes = roadParser.parse(jObject);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return routes;
			}

			@Override
			protected void onPostExecute(List<List<HashMap<String, String>>> result) {

				// Previous route lines are removed before the new result is checked, so a failed
				// lookup also clears the old route.
				for (Polyline line : lineList) {
					line.remove();

				}
				lineList.clear();

				PolylineOptions lineOptions = null;
				// list of lineOptions
				ArrayList<PolylineOptions> lineOptionsList = new ArrayList<PolylineOptions>();

				// Traversing through all the routes
				for (int i = 0; result != null && i < result.size(); i++) {

					ArrayList<LatLng> points = new ArrayList<LatLng>();

					List<HashMap<String, String>> path = result.get(i);

					for (int j = 0; j < path.size(); j++) {

						HashMap<String, String> point = path.get(j);

						lineOptions = new PolylineOptions();

						double lat = Double.parseDouble(point.get("lat"));

						double lng = Double.parseDouble(point.get("lng"));

						LatLng position = new LatLng(lat, lng);

						points.add(position);

					}
					// All points of a route go into one blue polyline of width 6.
					lineOptions.addAll(points);
					lineOptions.width(6);
					lineOptions.color(Color.BLUE);

					// Adding the route's LineOptions to the list
					lineOptionsList.add(lineOptions);
					points.clear();
				}

				// Checked after the loop, which is guarded by result != null, so both null and
				// empty results end with a toast and no line.
				if (result == null || result.size() < 1) {

					Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					return;
				}
				// lineOptionsList.size()表示有畫幾條線
				for (int i = 0; i < lineOptionsList.size(); i++) {
					// Drawing polyline in the Google Map for the i-th route

					Polyline line = mGoogleMap
							.addPolyline(lineOptionsList.get(i));
					lineList.add(line);

				}

				// After drawing, the camera moves back to the user's location at zoom 15 when it
				// is known.
				Location currentLocation = mGoogleMap.getMyLocation();

				if (currentLocation != null) {
					currentCoordinates = new LatLng(currentLocation
							.getLatitude(), currentLocation.getLongitude());
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							currentCoordinates, 15));
				}

				progressDialog.dismiss();
				return;
			}

		}
	}

	/**
	 * Builds a Directions API request in JSON with zh-TW text; when origin is null the destination
	 * is used as both origin and destination.
	 */
	private String getDirectionsUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + dest.latitude + ","
				+ dest.longitude;

		if (origin != null) {
			str_origin = "origin=" + origin.latitude + ","
					+ origin.longitude;
		}

		// Destination of route
		String str_dest = "destination=" + dest.latitude + ","
				+ dest.longitude;

		// Sensor disabled
		String sensor = "sensor=false";

		// Language
		String language = "language=zh-TW";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor + "&"
				+ language;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output
				+ "?" + parameters;

		return url;

	}

	/**
	 * Uses field 0 as the favourite key: when searchData does not report it, the key, name (field
	 * 2), spaces (field 5) and the whole string are inserted, otherwise the user is told it is
	 * already saved.
	 */
	void addLove(String str) {

		this.everythingString = str;
		this.everything = everythingString.split("///");

		SqliteController controller = new SqliteController(rootView
				.getContext());

		if (controller.searchData(everything[0]) != true) {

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
}

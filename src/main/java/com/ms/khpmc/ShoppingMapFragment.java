/*
 * Shows the parking lots around one shopping district on a map. On creation, a background thread
 * reads an XML district list, finds the entry whose Description equals the "name" argument, and
 * posts a parking-query URL to a main-thread Handler. The Handler starts ParserTask, which fetches
 * the parks, adds one marker per park and then marks the district and asks getpmd for nearby
 * parking text, which returns to the same Handler for the scrolling playtext. Tapping a park's
 * info window opens a dialog for details, favourites, or a route, which DownloadTask and
 * RoadParserTask fetch from Google Directions and draw as polylines. The shared progressDialog is
 * shown by the tasks and dismissed when their results are handled.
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
public class ShoppingMapFragment extends SupportMapFragment {
	/**
	 * Static, so the inflated view outlives a single fragment instance; onCreateView detaches it
	 * from any earlier parent, and initView keeps it if a new inflation throws InflateException.
	 */
	private static View rootView;
	GoogleMap mGoogleMap;
	newParkXMLParser parser;
	ImageView turn_btn;
	Play_TextView playtext;
	private ProgressDialog progressDialog;
	private static ArrayList<LatLng> markerPoints;
	/**
	 * Created in initView on the main thread, so handleMessage runs there. Message 100 carries a
	 * park-query URL that starts ParserTask; 101 carries text for playtext.
	 */
	private Handler httphander;
	ViewGroup container;
	LatLng currentCoordinates;
	LayoutInflater inflater;
	View timeshow;
	/**
	 * select=5 returns the district list scanned by the loader thread in initView.
	 */
	String allParkingUrl = "http://parking.example:8088/?select=5";
	/**
	 * Polylines of the route currently drawn, kept so the next route result can remove them before
	 * drawing its own.
	 */
	ArrayList<Polyline> lineList = new ArrayList<Polyline>();
	/**
	 * The "///"-split snippet of the park last passed to addLove; everythingString holds the
	 * unsplit snippet.
	 */
	String[] everything;
	String everythingString;
	/**
	 * Scaled marker icons, icoa for parks of type "2" and icob for all others; each is built on
	 * first use and then reused for later markers.
	 */
	BitmapDescriptor icoa = null;
	BitmapDescriptor icob = null;
	/**
	 * shopping and name come from the arguments; name_x and name_y are the matched district's X
	 * and Y, set by the loader thread before it sends message 100, so ParserTask can read them
	 * afterwards.
	 */
	String shopping = null, name = null, name_x = null, name_y = null;
	// 存經緯度（若過小時，就不取出）
	private LatLng lastxy = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Removing the kept view from its old parent lets it be returned again if inflation below
		// fails and the old view is reused.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		this.inflater = inflater;
		this.container = container;

		((MainActivity) getActivity())
				.getSupportActionBar()
				.setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(
				true);
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(
				true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(
				false);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(
				true);

		// The fragment must be created with arguments; a null bundle here throws
		// NullPointerException.
		Bundle bundle = this.getArguments();
		shopping = bundle.getString("shopping");
		name = bundle.getString("name");

		// Shown by ParserTask and DownloadTask in onPreExecute and dismissed when their results
		// are handled.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

		initView();
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		try {
			rootView = inflater.inflate(R.layout.fragment_shoppingmap,
					container, false);
		} catch (InflateException e) {
			// keep the existing view
		}

		// The map is fetched once per instance and cleared so no markers from earlier use remain.
		if (mGoogleMap == null) {
			mGoogleMap = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.shoppingmap)).getMap();
			mGoogleMap.setMyLocationEnabled(true);
			mGoogleMap.clear();
		}
		playtext = (Play_TextView) rootView.findViewById(R.id.playtext);
		// Pull-parses the district list off the main thread. A Content start tag resets the three
		// values, the Description, X and Y tags fill them, and at the Content end tag the
		// Description is compared with name. The first match stores X and Y, sends message 100
		// with a select=1 query URL, and the break leaves the while loop so later entries are
		// ignored. If nothing matches, no message is sent and no parks are loaded.
		Thread loader = new Thread() {
			@Override
			public void run() {
				InputStream inputStream = HttpUtils.getXML(allParkingUrl);
				XmlPullParser parser = Xml.newPullParser();
				String Description = null, x = null, y = null;
				try {
					parser.setInput(inputStream, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
							String tag = parser.getName();
							if (tag.equals("Content")) {
								Description = "";
								y = "";
								x = "";
							} else if (tag.equals("Description")) {
								Description = parser.nextText().trim();
							} else if (tag.equals("X")) {
								x = parser.nextText().trim();
							} else if (tag.equals("Y")) {
								y = parser.nextText().trim();
							}
						}
						if (event == XmlPullParser.END_TAG) {
							String tag = parser.getName();
							if (tag.equals("Content")) {
								if (Description.equals(name)) {
									name_x = x;
									name_y = y;
									String ParkingUrl = "http://parking.example:8088/?select=1&x="
											+ x + "&y=" + y + "&zoom=1";
									Message msg = httphander.obtainMessage();
									msg.obj = ParkingUrl;
									msg.what = 100;
									httphander.sendMessage(msg);
									break;
								}
							}
						}
						event = parser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		// Assigned before loader.start() below, so the thread never sees a null handler.
		// AsyncTask.execute and the TextView updates need the main thread, which is why both kinds
		// of work go through this Handler.
		httphander = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 100) {
						ParserTask parserTask = new ParserTask();
						parserTask.execute(msg.obj.toString());
					}
					if (msg.what == 101) {
						playtext.setText(msg.obj.toString());
						playtext.startScroll();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loader.start();
	}

	// 畫出座標點
	public void showxy(LatLng place) {

		// The default marker in red. This marker has no snippet.
		mGoogleMap.addMarker(new MarkerOptions().position(place)
				.title(name)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		// moveCamera jumps without animation to zoom 14, so this view replaces the camera
		// animations started per park in drawStartStopMarkers.
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place,
				14));
	}

	// 設定地圖移動監聽器
	public void setmappmdxy() {
		// On the first camera change, getpmd runs for the camera target at once. Later, the
		// haversine distance from lastxy is computed with an Earth radius of 6378137 m, and getpmd
		// runs again only when the distance is over 400 m. For example, a move of 0.005° latitude
		// is about 557 m and triggers a fetch, while 0.003° is about 334 m and does not.
		mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				// 判斷現在位置跟上次位置是否超過一定距離如400，如小則不取值
				if (lastxy == null) {
					lastxy = new LatLng(position.target.latitude,
							position.target.longitude);
					getpmd("x=" + position.target.longitude + "&y="
							+ position.target.latitude);
				} else {
					// 取得兩點距離
					double R = 6378137; // r为地球半径m
					double dLat = (lastxy.latitude - position.target.latitude)
							* Math.PI / 180.0;
					double dLon = (lastxy.longitude - position.target.longitude)
							* Math.PI / 180.0;
					double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
							+ Math.cos(position.target.latitude * Math.PI
									/ 180.0)
							* Math.cos(lastxy.latitude * Math.PI / 180.0)
							* Math.sin(dLon / 2) * Math.sin(dLon / 2);
					// c is the central angle in radians; R * c, rounded, gives metres.
					double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
					long d = Math.round(R * c);
					if (d > 400) {
						lastxy = new LatLng(position.target.latitude,
								position.target.longitude);
						getpmd("x=" + position.target.longitude + "&y="
								+ position.target.latitude);
					}
				}
			}
		});
	}

	// 取得最接近之供需資料
	public void getpmd(final String xy) {
		new Thread() {
			@Override
			public void run() {
				InputStream inputStream = HttpUtils
						.getXML("http://parking.example:8088/?select=9&" + xy
								+ "&zoom=1");
				String strInfo = "";
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder db = factory.newDocumentBuilder();
					Document document = db.parse(inputStream);
					Element em;
					NodeList pm_data = document
							.getDocumentElement()
							.getElementsByTagName(
									"ParkingData");
					for (int i = 0; i < pm_data.getLength(); i++) {
						em = (Element) pm_data.item(i);
						if (!em.getAttribute("Distance").equals("0")) {
							strInfo += em.getAttribute("Direction")
									+ em.getAttribute("Distance") + "M ";
						}
						strInfo += em.getAttribute("NAME") + "　　　";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = httphander.obtainMessage();
				msg.obj = strInfo;
				msg.what = 101;
				httphander.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onOptionsItemSelected to receive the action-bar home item, which is set up in
		// onCreateView.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home is consumed with no action, so it does not reach the activity.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Updates the activity's shared title view and icon each time this map becomes visible.
		MainActivity.tv.setText("商圈停車場");
		MainActivity.setIcon(1);
	}

	// Drawing始點終點
	private void drawStartStopMarkers(ArrayList<LatLng> markerPoints, Park info) {
		// Called by ParserTask once per park with a one-point list, so the static field ends up
		// holding only the last park's point.
		ShoppingMapFragment.markerPoints = markerPoints;
		boolean isSet = false;

		for (int i = 0; i < markerPoints.size(); i++) {
			if (!isSet) {
				// Animates to the first point of each call's list, so with one park per call every
				// park starts a new animation, and the last one wins until showxy moves the
				// camera.
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						markerPoints.get(i), 14));
				isSet = true;

			}
			MarkerOptions options = new MarkerOptions();
			options.position(markerPoints.get(i));
			if (info.gettype().equals("2")) {
				if (icoa == null) {
					Drawable d = getResources()
							.getDrawable(R.drawable.p_public);
					// Level 1234 selects a child when the resource is a level-list; getCurrent
					// returns the drawable actually shown, which is cast to a BitmapDrawable and
					// scaled to a third. For example, a 90×120 bitmap becomes 30×40.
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
					Drawable d = getResources().getDrawable(R.drawable.p_private);
					d.setLevel(1234);
					BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
					Bitmap b = bd.getBitmap();
					icob = BitmapDescriptorFactory
							.fromBitmap(Bitmap.createScaledBitmap(b,
									b.getWidth() / 3, b.getHeight() / 3, false));
				}
				options.icon(icob);
			}
			options.title(info.getNAME()).snippet(info.getEveryThing());
			// The adapter and click listener depend only on the tapped marker, so setting them
			// again for every park leaves the behaviour unchanged; the map keeps the last one set.
			mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				public View getInfoContents(final Marker marker) {
					View view = null;
					if (marker.getSnippet() != null) {
						// Park snippets are "///"-joined fields. Index 2 is the name, 3 the
						// address, 4 the price, 5 the space count, 7 the free spaces ("-99" hides
						// them), 9 and 10 the coordinates, and 11 the hours, so a snippet needs at
						// least 12 fields. A single inflated view in timeshow is reused for every
						// park.
						String[] everything = marker.getSnippet().split("///");
						if (timeshow == null)
							timeshow = inflater
									.inflate(R.layout.marker, null);
						TextView title = ((TextView) timeshow
								.findViewById(R.id.tv_name));
						title.setText(everything[2]);
						TextView price = ((TextView) timeshow
								.findViewById(R.id.tv_price));
						price.setText(everything[4]);
						TextView tv_num = ((TextView) timeshow
								.findViewById(R.id.tv_num));
						tv_num.setText("車位："
								+ everything[5]
								+ (everything[7].equals("-99") ? "" : "　　剩餘車位："
										+ everything[7]));
						TextView tv_time = ((TextView) timeshow
								.findViewById(R.id.tv_time));
						tv_time.setText("營業時間:" + everything[11]);
						TextView tv_addr = ((TextView) timeshow
								.findViewById(R.id.tv_addr));
						tv_addr.setText("地址:" + everything[3]);
						// Each time a park's window is built, the scrolling text is refreshed with
						// parking info near that park.
						getpmd("x=" + everything[9] + "&y=" + everything[10]);
						view = timeshow;
					} else {
						// Markers without a snippet, such as the district marker from showxy, get
						// a plain window showing only the title.
						view = inflater.inflate(R.layout.marker_default, null);
						TextView tv_name = ((TextView) view
								.findViewById(R.id.tv_name));
						tv_name.setText(marker.getTitle());
					}
					return view;
				}

				public View getInfoWindow(final Marker marker) {
					return null;
				}
			});
			mGoogleMap
					.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(final Marker marker) {
							if (marker.getSnippet() != null) {
								final String[] items = { "詳細資訊", "路線導引",
										"加入我的最愛", "取消" };
								final AlertDialog.Builder itemDilog = new AlertDialog.Builder(
										getActivity());
								itemDilog.setTitle("");
								itemDilog.setCancelable(true);
								itemDilog.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Index 3 ("取消") has no case; tapping any item
												// closes the dialog.
												switch (which) {
												case 0:
													showDetail(marker
															.getSnippet());
													break;
												case 1:
													showRoads(marker
															.getPosition());
													break;
												case 2:
													addLove(marker.getSnippet());
													break;
												}
											}
										});
								itemDilog.show();
							}
						};
					});
			mGoogleMap.addMarker(options);
		}
		progressDialog.dismiss();
	}

	// 顯示詳細資料Fragment
	void showDetail(String everything) {
		ParkingDetailFragment ParkingDetail = new ParkingDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("everything", everything);
		ParkingDetail.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Replaces the map in frame_container and adds the change to the back stack, so Back
		// returns to the map.
		fragmentTransaction.replace(R.id.frame_container, ParkingDetail);
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("ParkingDetail");
		fragmentTransaction.commit();
	}

	// 顯示路線
	void showRoads(LatLng target) {
		// 將地圖移至現在位置
		final Location currentLocation = mGoogleMap.getMyLocation();
		// Without a location fix, currentCoordinates keeps its previous value, which is null if no
		// fix was ever obtained.
		if (currentLocation != null) {
			currentCoordinates = new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude());
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					currentCoordinates, 15));
		}

		String url = getDirectionsUrl(currentCoordinates, target);// 取得路線所用的url

		DownloadTask downloadTask = new DownloadTask(); // Start downloading json
														// data from Google
														// Directions API
		downloadTask.execute(url);
	}

	// 取得路線所用的url
	private String getDirectionsUrl(LatLng origin, LatLng dest) {
		// A null origin falls back to the destination itself. For example, origin (25.03,121.56)
		// and dest (25.04,121.57) give
		// ".../directions/json?origin=25.03,121.56&destination=25.04,121.57&sensor=false&language=zh-TW".
		String str_origin = "origin=" + dest.latitude + "," + dest.longitude;
		if (origin != null)
			str_origin = "origin=" + origin.latitude + "," + origin.longitude;
		String str_dest = "destination=" + dest.latitude + ","
				+ dest.longitude; // Destination of route
		String sensor = "sensor=false"; // Sensor enabled
		String parameters = str_origin + "&" + str_dest + "&" + sensor
				+ "&language=zh-TW";// Building the parameters to the web
									// service
		String output = "json"; // Output format
		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;// Building the url to the web
											// service
		return url;
	}

	// 加入最愛
	void addLove(String everything) {
		everythingString = everything;
		this.everything = everythingString.split("///");
		SqliteController controller = new SqliteController(rootView
				.getContext());
		// The park id in field 0 is the key. A row with the id, name, space count and full snippet
		// is inserted only when searchData returns false; otherwise an "already in favourites"
		// toast is shown.
		if (controller.searchData(this.everything[0]) == false) {
			// 準備要新增的資料索引值
			HashMap<String, String> queryValues = new HashMap<String, String>();
			queryValues.put("pid", this.everything[0]);
			queryValues.put("pname", this.everything[2]);
			queryValues.put("pnum", this.everything[5]);
			queryValues.put("peverything", everythingString);
			controller.insertRoute(queryValues);
			Toast.makeText(getActivity(), "成功加入到最愛", Toast.LENGTH_SHORT)
					.show();
		} else
			Toast.makeText(getActivity(), "已經存在最愛內", Toast.LENGTH_SHORT)
					.show();
	}

	/** A class to download Google Directions data */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * Assigned by the nested RoadParserTask in its background step.
		 */
		RoadDirectionsParser roadParser;

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		// Invoked by execute() method of this object
		@Override
		protected String doInBackground(String... url) {
			// Stays "" if the download fails. The JSONObject parse in RoadParserTask then throws,
			// routes is null, and the "no data" toast is shown.
			String data = "";
			try {
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		// Executed after the complete execution of
		// doInBackground() method
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			RoadParserTask parserTask = new RoadParserTask();
			// Runs on the main thread after the download, so parsing is handed to a second
			// background task.
			parserTask.execute(result);// Invokes the thread for parsing the JSON data
		}

		/** A method to download json data from url */
		public String downloadUrl(String strUrl) throws IOException {
			String data = "";
			InputStream iStream = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(strUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				iStream = urlConnection.getInputStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(iStream));
				StringBuffer sb = new StringBuffer();
				String line = "";
				// Lines are joined without separators, which the JSON parser accepts because
				// newlines are only whitespace.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				data = sb.toString();
				br.close();
			} catch (Exception e) {
				Log.d("Exception while downloading url", e.toString());
			} finally {
				if (iStream != null) {
					iStream.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return data;
		}

		/** A class to parse the road data in JSON format */
		private class RoadParserTask extends
				AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

			// Parsing the road data in background
			@Override
			protected List<List<HashMap<String, String>>> doInBackground(
					String... jsonData) {
				JSONObject jObject;
				List<List<HashMap<String, String>>> routes = null;
				try {
					// A malformed response leaves routes null, which onPostExecute reports as no
					// data.
					jObject = new JSONObject(jsonData[0]);
					roadParser = new RoadDirectionsParser();
					routes = roadParser.parse(jObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return routes;
			}

			// Executed after the complete execution of
			// doInBackground() method
			@Override
			protected void onPostExecute(List<List<HashMap<String, String>>> result) {
				// Remove the previous line
				for (Polyline line : lineList) {
					// Earlier route lines are removed before any check of the new result, so a
					// failed lookup also clears the old route.
					line.remove();
				}
				lineList.clear();
				PolylineOptions lineOptions = null;

				// Polyline options of each route
				ArrayList<PolylineOptions> lineOptionsList = new ArrayList<PolylineOptions>();

				// Traversing through all the routes
				for (int i = 0; result != null && i < result.size(); i++) {
					// Fetching i-th route
					ArrayList<LatLng> points = new ArrayList<LatLng>();
					List<HashMap<String, String>> path = result.get(i);
					// Fetching all the points in i-th route
					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);
						// A new PolylineOptions is made for each point, but only the one made for
						// the last point of the route is used. Every point map must hold "lat" and
						// "lng" as numeric strings, or parseDouble throws.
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
					lineOptionsList.add(lineOptions);

					points.clear();
				}
				if (result != null) // 有值時
				{
					if (result.size() >= 1) { // 有資料時
						for (int i = 0; i < lineOptionsList.size(); i++) {
							// Drawing polyline in the Google Map for the i-th
							// route
							Polyline line = mGoogleMap
									.addPolyline(lineOptionsList.get(i));
							lineList.add(line);
						}

						// 將地圖移至現在位置
						final Location currentLocation = mGoogleMap
								.getMyLocation();
						if (currentLocation != null) {
							currentCoordinates = new LatLng(
									currentLocation.getLatitude(),
									currentLocation.getLongitude());
							// After drawing, the camera returns to the user's position at zoom 15
							// when a fix is available.
							mGoogleMap.animateCamera(CameraUpdateFactory
									.newLatLngZoom(currentCoordinates, 15));
						}

						progressDialog.dismiss();
					} else // 查無資料時
					{
						Toast.makeText(getActivity(), "查無資料",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				} else // 無值時
				{
					Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT)
							.show();
					progressDialog.dismiss();
				}
			}
		}
	}

	// 取得此商圈的所有停車場
	private class ParserTask extends
			AsyncTask<String, Integer, List<Park>> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected List<Park> doInBackground(String... url) {
			// Parses the select=1 response into Park objects; any exception leaves info null,
			// which onPostExecute reports as no data.
			InputStream inputStream = HttpUtils.getXML(url[0]);
			List<Park> info = null;
			try {
				newParkXMLParser service = new newParkXMLParser();
				info = service.getParks(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(List<Park> result) {
			if (result != null) // 有值時
			{
				if (result.size() >= 1) {
					for (int i = 0; i < result.size(); i++) {
						ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
						Double Lat = Double.parseDouble(result.get(i).getX());
						Double Lng = Double.parseDouble(result.get(i).getY());

						// X holds the longitude and Y the latitude despite the local names, so
						// LatLng takes Y first. For example, X "121.5" and Y "25.0" give
						// LatLng(25.0, 121.5).
						LatLng point = new LatLng(Lng, Lat);
						markerPoints.add(point);
						drawStartStopMarkers(markerPoints, result.get(i));// Drawing 始點終點
					}
					
					// name_x and name_y follow the same X-is-longitude rule; this point gets the
					// red district marker and centres the nearby parking summary.
					final LatLng place = new LatLng(Double.parseDouble(name_y), Double.parseDouble(name_x));
					showxy(place); // 顯示商圈的座標點
					getpmd("x=" + place.longitude + "&y=" + place.latitude); // 抓取該中心點附近的停車資訊
					System.gc();
					progressDialog.dismiss();
				} else // 查無資料時
				{
					Toast.makeText(getActivity(), "查無資料",
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			} else // 無值時
			{
				Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT)
						.show();
				progressDialog.dismiss();
			}
		}
	}
}

/*
 * Shows a Google Map centred on one named transit-station car park and plots the car parks near
 * it. A background thread reads the full car-park list, finds the Content entry whose Description
 * equals the "name" argument, and posts two messages to the UI-thread handler. Message 102 drops a
 * red marker at that entry's coordinates, and message 100 starts ParserTask, which fetches nearby
 * car parks and adds one icon marker per result. Each marker's snippet is a "///"-separated record
 * that the shared info-window adapter and click dialog split by index to show details, open a
 * detail fragment, request directions or save a favourite. Directions go through DownloadTask into
 * RoadParserTask, which replaces earlier route lines, while getpmd separately fetches
 * nearby-car-park text for the scrolling banner as message 101.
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

/**
 * onCreateView returns its own inflated layout rather than the superclass map view, and the
 * GoogleMap used throughout comes from the child SupportMapFragment with id transitmap inside that
 * layout.
 */
@SuppressLint("NewApi")
public class TransitMapFragment extends SupportMapFragment{
	
	/**
	 * Kept from onCreateView so initView and the info-window adapter can inflate views later.
	 */
	ViewGroup container ;
	/**
	 * Split fields and raw snippet of the last record passed to addLove.
	 */
	String[] everything;
	String everythingString;
	LayoutInflater inflater;
	/**
	 * Lists every car park; the loader thread scans it for the entry named by the "name" argument.
	 */
	String allParkingUrl = "http://parking-data.example:8088/?select=6";
	Play_TextView playtext;
	/**
	 * Info-window view, inflated once and refilled for each marker that has a snippet.
	 */
	View timeshow;
	/**
	 * Created on the UI thread in initView, so messages 100, 101 and 102 from worker threads are
	 * all handled there.
	 */
	private Handler httphander;
	ImageView turn_btn;
	newParkXMLParser parser;
	GoogleMap mGoogleMap;
	/**
	 * Static, so it keeps the last point list given to drawStartStopMarkers across fragment
	 * instances.
	 */
	private static ArrayList<LatLng> markerPoints;
	/**
	 * Last known device location; it keeps its previous value when the map has no fix and is null
	 * until one is seen.
	 */
	LatLng  currentCoordinates;
	/**
	 * Static, so the view outlives the fragment instance that inflated it.
	 */
	private static View rootView;
	private ProgressDialog progressDialog;
	/**
	 * Route polylines now on the map; RoadParserTask removes them before drawing a new route.
	 */
	ArrayList<Polyline> lineList = new ArrayList<Polyline>();
	/**
	 * Scaled marker icons for type "2" and for other car parks, built on first use and then
	 * reused.
	 */
	BitmapDescriptor icoa = null ; 
	BitmapDescriptor icob = null ; 
	/**
	 * Starts as the "transit" argument and is overwritten by message 102 with the matched entry's
	 * "y,x" string.
	 */
	String transit = null ;
	/**
	 * Description looked for in the full list; also the title of the red target marker.
	 */
	String name = null ;
	/**
	 * X and Y text of the matched entry, set by the loader thread before it posts messages 100 and
	 * 102, and later read in ParserTask.onPostExecute.
	 */
	String name_x = null ;
	String name_y = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	
       // Detaches the view left by an earlier instance, since the static rootView may still hold
       // it while it is attached to a parent.
       if (rootView != null) {
           ViewGroup parent = (ViewGroup) rootView.getParent();
           if (parent != null)
               parent.removeView(rootView);
       }
       this.inflater = inflater;
       this.container = container;
       ((MainActivity) getActivity()).getSupportActionBar().setIcon( new ColorDrawable(getResources().getColor(android.R.color.transparent)));
       ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
       ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
       ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
       ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
       // getArguments must be non-null here, because both keys are read without a check.
       Bundle bundle = getArguments();
       transit =  bundle.getString("transit");
       name =  bundle.getString("name");
       // One cancelable dialog shared by ParserTask and DownloadTask: shown in their onPreExecute
       // and dismissed once their results are drawn.
       progressDialog = new ProgressDialog(getActivity());
   	   progressDialog.setTitle("讀取中");
   	   progressDialog.setMessage("資料讀取中，請稍後....");
   	   progressDialog.setIndeterminate(true);
   	   progressDialog.setCancelable(true);
   	   initView();
       return rootView ;	
	}
	
	@SuppressLint("HandlerLeak")
	private void initView() {
		
		// If inflation throws, the exception is swallowed and rootView keeps what it held before,
		// which is null on first use.
		try {
			rootView = inflater.inflate(R.layout.fragment_transitmap, container, false);
		} catch (InflateException e) {

		}
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		
		// The map is fetched only once per instance; clear() removes any markers left from earlier
		// use.
		if(mGoogleMap == null)
		{
			mGoogleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.transitmap)).getMap();
			mGoogleMap.setMyLocationEnabled(true);
			mGoogleMap.clear();
		}
		
		playtext = (Play_TextView) rootView.findViewById(R.id.playtext);
		// The loader is only defined here and is started at the end of initView, after httphander
		// is assigned, so its sendMessage calls find the handler set.
		Thread loader = new Thread() {
	           public void run() {
	           // Fetches the full list and pull-parses it, resetting the three fields at each
	           // Content start so values from one entry don't carry into the next.
	           InputStream inputStream = HttpUtils.getXML(allParkingUrl);
	           XmlPullParser parser = Xml.newPullParser();
	           String Description = null ,x = null , y = null;
	           int type;
	           try {
					parser.setInput(inputStream, "UTF-8");
					type = parser.getEventType();
					while (type != XmlPullParser.END_DOCUMENT) {
						if (type == XmlPullParser.START_TAG) {
							if (parser.getName().equals("Content")) {
								Description = "";
								x= "";
								y =  "";
							}
							else if (parser.getName().equals("Description")) {
								// nextText reads the element's text, "" when it is empty, and stops
								// on its end tag; the loop's own next() then moves past it.
								Description = parser.nextText().trim();
							}else if (parser.getName().equals("X")) {
								x = parser.nextText().trim();
							}else if (parser.getName().equals("Y")) {
								y = parser.nextText().trim();
							}
						}
						if (type == XmlPullParser.END_TAG) {
							if (parser.getName().equals("Content")) {
								// Checked at the Content end tag, after that entry's Description,
								// X and Y have been read. For example, a matching entry with X
								// 121.5 and Y 25.0 posts "25.0,121.5" as message 102, then the
								// select=1 URL with x=121.5&y=25.0 as message 100.
								if(Description.equals(name)){
									name_x = x;
									name_y = y;
									// 102 is queued before 100, so the handler places the red
									// marker and centres the camera before ParserTask starts.
									Message xmsg = httphander.obtainMessage();
									xmsg.obj =   y+","+x;
							    	xmsg.what = 102;
							    	httphander.sendMessage(xmsg);
									String ParkingUrl = "http://parking-data.example:8088/?select=1&x="+x+"&y="+y+"&zoom=1";
									Message msg = httphander.obtainMessage();
									msg.obj = ParkingUrl;
									msg.what = 100;
									httphander.sendMessage(msg);
									// Stops at the first match; later entries with the same
									// Description are never read.
									break;
								}
							}
						}
						type = parser.next();
					}
	           } catch (Exception e) {
					e.printStackTrace();
				}
	           };
	       };
	       // Bound to the UI thread's looper, so the map, view and AsyncTask work below runs on
	       // the main thread.
	       httphander = new Handler(){
	           public void handleMessage(Message msg) {
	           try {  
	        	    // 100: fetch and plot the car parks near the matched entry.
	        	    if(msg.what==100){
		           	     ParserTask parserTask = new ParserTask();
		           	     parserTask.execute(msg.obj.toString());
	        	    }
	        	    // 101: nearby-car-park text from getpmd for the scrolling banner.
	        	    if(msg.what ==101){
                	  	playtext.setText(msg.obj.toString());
                   		playtext.startScroll();
	        	    }
	        	    // 102: a "lat,lng" string built as y+","+x; a parse failure is caught below,
	        	    // and then no marker is added.
	        	    if(msg.what == 102){
	        	    	transit =  (String) msg.obj;
	        	    	LatLng place =  new LatLng(  Double.parseDouble(transit.split(",")[0]) , Double.parseDouble(transit.split(",")[1]));
	        	    	mGoogleMap.addMarker(new MarkerOptions().position(place).title(name).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
	        			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 13));
	        	    }
	           } catch (Exception e) {
                 e.printStackTrace();
	           }
	            };  
	          }; 
	       loader.start();
	   }
	
	/**
	 * Camera centre at the last banner request; null until the first camera change.
	 */
	private LatLng lastxy = null ; 
	/**
	 * Installs a camera listener that refreshes the banner through getpmd on the first change, and
	 * afterwards only when the centre has moved far enough from lastxy.
	 */
	public void setmappmdxy(){
		
		mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				if(lastxy == null ){
					lastxy = new LatLng(position.target.latitude, position.target.longitude);
					getpmd("x="+ position.target.longitude + "&y="+ position.target.latitude);
				}else{
					// Haversine distance in metres; reload only after moving more than 400 m
					double dLat = (lastxy.latitude - position.target.latitude) * Math.PI / 180.0;
					double dLng = (lastxy.longitude - position.target.longitude) * Math.PI / 180.0;
					double sindLat = Math.sin(dLat / 2);
					double sindLng = Math.sin(dLng / 2);
					double a = sindLat * sindLat + Math.cos((position.target.latitude * Math.PI / 180.0)) * Math.cos((lastxy.latitude * Math.PI / 180.0)) * sindLng * sindLng;
					double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
					// 6378.137 is the Earth radius in km, so dist is in km. For example, a move of
					// 0.004° in latitude alone gives about 0.0000698 rad × 6378.137 ≈ 0.445 km,
					// which rounds to 445 m and reloads; 0.003° gives 334 m and does not.
					double dist  = 6378.137  * c ;
					if(Math.round(dist*1000 ) > 400 ){
						// lastxy moves only when a reload happens, so distance is measured from
						// the last request and not from the last camera event, and slow panning
						// still reloads once the total passes 400 m.
						lastxy = new LatLng(position.target.latitude, position.target.longitude);
						getpmd("x="+ position.target.longitude + "&y="+ position.target.latitude);
					}
				}
			}
		});
	}
	/**
	 * xy must already read "x=<lng>&y=<lat>". The request, parse and formatting run on a new
	 * thread, and the text returns to the UI as message 101, empty when nothing was collected.
	 */
	public void getpmd(final String xy){
	
		new Thread() {
	           public void run() {
	           InputStream inputStream = HttpUtils.getXML("http://parking-data.example:8088/?select=9&"+ xy + "&zoom=1" );
	           String getstring = "";
	           DocumentBuilderFactory dbf = DocumentBuilderFactory
	           .newInstance();
	           // Refuse DOCTYPE declarations where the parser supports it
	           try {
	        	   dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	           } catch (Exception ignored) {
	           }
	           dbf.setExpandEntityReferences(false);
	           try {
	           DocumentBuilder db = dbf.newDocumentBuilder();
	           Document document = db.parse(inputStream);
	           Element root = document.getDocumentElement();
		          NodeList nodes = root.getElementsByTagName("ParkingData");
		          // Each ParkingData element adds its NAME and three full-width spaces, prefixed
		          // by Direction, Distance and "M " unless Distance is "0". For example, Direction
		          // E with Distance 150 gives "E150M " before the name.
		          for (int i = 0; i < nodes.getLength(); i++) {
		          Element e = (Element) nodes.item(i);
		          if(!e.getAttribute("Distance").equals("0"))
		        	  getstring = getstring + e.getAttribute("Direction")+ e.getAttribute("Distance") + "M ";
		          getstring = getstring + e.getAttribute("NAME") +"　　　";
		          }
	           }
	           catch (Exception e) {
	        	  // A parse failure keeps the text built before it, and that text is still sent
	        	  // below.
	        	  e.printStackTrace();
	           } 
	           Message msg = httphander.obtainMessage();
	           msg.obj = getstring;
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
		// Required for this fragment's onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the fragment resumes, including on return from the detail fragment's
		// back-stack entry, so the shared title and icon are restored.
		MainActivity.tv.setText("交通場站停車場");
		MainActivity.setIcon(1);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home/up item is consumed here with no further action and does not reach the
		// superclass handler.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * ParserTask calls this once per car park with a one-point list. It adds an icon marker per
	 * point, animates to the first one, and installs the map-wide info-window adapter and click
	 * listener, which each call replaces with an identical one.
	 */
	private void drawStartStopMarkers(ArrayList<LatLng> points, Park info) { 
	        markerPoints  = points;
	        boolean isSet = false ;    
	        for(int j = 0 ; j < points.size(); j++){  
	        	if(isSet== false){
	        		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(j), 14));
			      	isSet = true ; 
				} 
	          	MarkerOptions markerOptions = new MarkerOptions();
	          	markerOptions.position(points.get(j));
	            // Type "2" uses the public icon and any other value the private one; each is
	            // decoded and scaled only once, then taken from icoa or icob.
	            if(info.gettype().equals("2")) 
	            {  
	               if(icoa == null){
		              Drawable d = getResources().getDrawable(R.drawable.p_public);
		              d.setLevel(1234); 
		              BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
		              Bitmap b = bd.getBitmap();
		              // Integer division shrinks the bitmap to a third, e.g. 96×120 becomes 32×40.
		              icoa = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, b.getWidth() / 3, b.getHeight() / 3, false));  
		    	   }
		    	   markerOptions.icon(icoa); 
	            } 
	            else 
	            { 
	            	if(icob == null){
			    	   Drawable d = getResources().getDrawable(R.drawable.p_private);
			    	   d.setLevel(1234); 
			    	   BitmapDrawable bd = (BitmapDrawable) d.getCurrent(); 
			    	   Bitmap b = bd.getBitmap(); 
			    	   icob =  BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, b.getWidth() / 3, b.getHeight() / 3, false));
				    } 
			    	markerOptions.icon(icob);
	            } 
	            // The snippet carries the whole "///"-separated record, which the adapter and
	            // dialog below read back by index.
	            markerOptions.title(info.getNAME()).snippet((info.getEveryThing()));  
	            mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	                		@Override 
	                		public View getInfoContents(Marker arg0) {
	                			View x;
	                			if(arg0.getSnippet()!= null){
	                				// The record needs at least 12 fields: 2 name, 3 address, 4
	                				// price, 5 spaces, 7 free spaces (hidden when "-99"), 9 and 10
	                				// the x and y sent to getpmd, and 11 opening hours.
	                				String[] everything = arg0.getSnippet().split("///");
	                				if(timeshow == null)
	                					timeshow = inflater.inflate(R.layout.marker, null);
	                				((TextView) timeshow.findViewById(R.id.tv_name)).setText(everything[2]);
	                				((TextView) timeshow.findViewById(R.id.tv_price)).setText(everything[4]); 
	                				((TextView) timeshow.findViewById(R.id.tv_num)).setText("車位："+ everything[5] + (!everything[7].equals("-99")? "　　剩餘車位："+everything[7]:"")); 
	                				((TextView) timeshow.findViewById(R.id.tv_time)).setText("營業時間:"+ everything[11]);
	                				((TextView) timeshow.findViewById(R.id.tv_addr)).setText("地址:"+everything[3]); 
	                				// Opening a car park's window also refreshes the banner with
	                				// the car parks near that one.
	                				getpmd("x="+everything[9]+ "&y="+everything[10]);
	                				x = timeshow;
	                			}else{
	                				// Markers without a snippet, such as the red target marker,
	                				// get a plain window showing only the title.
	                				x = inflater.inflate(R.layout.marker_default, null);
	                				((TextView) x.findViewById(R.id.tv_name)).setText(arg0.getTitle()); 
	                			} 
	                			return x;
	                			} 
	                		@Override 
	                		public View getInfoWindow(Marker arg0) { 
	                			return null;
	                			}
	                		});
	            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		                    	@Override
		                    	public void onInfoWindowClick(final Marker marker) { 
		                    		// Only markers that carry a record open the action dialog.
		                    		if(marker.getSnippet()!=null){
			                    		final String[] items  = { "詳細資訊", "路線導引", "加入我的最愛", "取消"};
			        					AlertDialog.Builder itemDilog = new AlertDialog.Builder(getActivity());
			        					itemDilog.setTitle("");
			        					itemDilog.setCancelable(true);
			     
			        					itemDilog.setItems(items, new DialogInterface.OnClickListener() {
			        						@Override
			        						public void onClick(DialogInterface dialog, int which) {
			        							// Indices follow items: 0 details, 1 route, 2
			        							// favourite. Case 2 falls into default, which only
			        							// breaks, and 3 (cancel) does nothing.
			        							switch (which) {
			        							case 0:
			        								showDetail(marker.getSnippet());
			        								break;
			        							case 1:
			        								showRoads(marker.getPosition());
			        								break;
			        							case 2:
			        								addLove(marker.getSnippet());
			        							default:
			        								break;
			        							}
			        						}
			        					}); 
			        					itemDilog.show();
		                    		}
		                    	}
		                    	}); 
	            mGoogleMap.addMarker(markerOptions);    
	        } 
	        // Dismissed after every call; ParserTask dismisses it again once all markers are
	        // drawn.
	        progressDialog.dismiss();
	} 
	/**
	 * Called after the car-park markers, so the red target marker is added last and the camera is
	 * moved to it at zoom 14.
	 */
	public void showxy(LatLng place){
		mGoogleMap.addMarker(new MarkerOptions().position(place).title(name).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 14));
	}
	void showDetail(String everything) 
	{  
		// Passes the raw record to ParkingDetailFragment under "everything"; the back-stack entry
		// lets Back return to this map.
		ParkingDetailFragment ParkingDetail = new ParkingDetailFragment(); 
		Bundle bundle = new Bundle();
		bundle.putString("everything", everything);
		ParkingDetail.setArguments(bundle);
		FragmentTransaction  fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, ParkingDetail);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
		fragmentTransaction.addToBackStack("ParkingDetail");
	    fragmentTransaction.commit();
	}
	void showRoads(LatLng dest) 
	{   
		// Without a fix, currentCoordinates keeps its earlier value, null before any fix, and
		// getDirectionsUrl then uses dest as the origin as well.
		Location currentLocation = mGoogleMap.getMyLocation();
        if (currentLocation != null){
        	currentCoordinates = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        	mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentCoordinates, 15));
        }
		String url = getDirectionsUrl(currentCoordinates, dest); 
        DownloadTask downloadTask = new DownloadTask(); 
        downloadTask.execute(url);
	}
	
    /**
     * Builds a Directions JSON request; e.g. origin (25.0,121.5) and dest (25.1,121.6) give
     * origin=25.0,121.5&destination=25.1,121.6&sensor=false&language=zh-TW.
     */
    private String getDirectionsUrl(LatLng origin,LatLng dest){
        String str_origin = "origin="+dest.latitude+","+dest.longitude;
        if(origin != null)
           	str_origin = "origin="+origin.latitude+","+origin.longitude;
        String str_dest = "destination="+dest.latitude+","+dest.longitude; 
        String sensor = "sensor=false";  
        String parameters = str_origin+"&"+str_dest+"&"+sensor+"&language=zh-TW"; 
        String output = "json";  
        String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;  
        return url;
    }

	/**
	 * Fetches and parses the car parks near the matched entry off the UI thread, then draws them
	 * while the shared dialog is shown.
	 */
	private class ParserTask extends AsyncTask<String, Integer, List<Park> >{
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		@Override
		protected List<Park> doInBackground(String... url) {
			List<Park> data = null;
			InputStream inputStream = HttpUtils.getXML(url[0]);
			// A failed fetch shows a toast and returns null, which onPostExecute then handles as
			// an empty result.
			if (inputStream == null) {
				// Toasts must be shown on the UI thread
				final MainActivity activity = (MainActivity) getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "無法提供停車場資訊",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				return null;
			} 
			try {
				newParkXMLParser service = new newParkXMLParser();
				// A parse exception leaves data null.
				data = service.getParks(inputStream);
			} catch (Exception e) {
				e.printStackTrace();	
			}
			return data;
		}
		@Override
		protected void onPostExecute(List<Park> result) { 
			LatLng point;
			ArrayList<LatLng> points ;	
	        // A null or empty result shows a toast and returns before the target marker is drawn.
	        if(result!=null && result.size()>=1)
	        for(int i = 0 ; i < result.size(); i++){  
	        	points = new ArrayList<LatLng>();
	        	// X is used as longitude and Y as latitude, so each point is built as LatLng(Y, X)
	        	// whatever the local names say; each car park gets its own one-point list.
	        	Double Lat = Double.parseDouble(result.get(i).getX());
	    		Double Lng = Double.parseDouble(result.get(i).getY());
	    		point = new LatLng(Lng, Lat); 
	    		points.add(point);
	        	drawStartStopMarkers(points , result.get(i));
	        }else{
				Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				return;
			}
	       
			// name_x and name_y were set by the loader before it posted message 100, so here they
			// hold the matched entry.
			LatLng place =  new LatLng( Double.parseDouble(name_y) ,Double.parseDouble(  name_x ) );
			showxy(place); 
			System.gc();
			progressDialog.dismiss();
		}
		}
	/**
	 * Downloads the Directions JSON off the UI thread and hands it to RoadParserTask; a failed
	 * download yields an empty string, which then parses to no routes.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String>{  
        private RoadDirectionsParser roadParser;

        @Override
        protected void onPreExecute() { 
        	progressDialog.show();
        }
         
        @Override
        protected String doInBackground(String... url) { 
            String data = "";
            try{
				data = downloadUrl(url[0]);
			}catch(Exception e){
				Log.d("Background Task",e.toString());
			}
            return data; 
        }
        @Override
        protected void onPostExecute(String result) { 
            super.onPostExecute(result);
            // Parsing runs as a second AsyncTask started from the UI thread, and the dialog stays
            // up until that task finishes.
            RoadParserTask parserTask = new RoadParserTask();
            parserTask.execute(result);
        }
        
        /**
         * Reads the whole body and joins lines without separators; errors are logged and give "",
         * and the stream and connection are closed in finally.
         */
        public String downloadUrl(String strUrl) throws IOException{
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try{
                URL url = new URL(strUrl); 
                urlConnection = (HttpURLConnection) url.openConnection();  
                urlConnection.connect(); 
                iStream = urlConnection.getInputStream(); 
                BufferedReader br = new BufferedReader(new InputStreamReader(iStream)); 
                StringBuffer sb  = new StringBuffer(); 
                String line = ""; 
                while( ( line = br.readLine())  != null){ 
                     sb.append(line);
                } 
                data = sb.toString(); 
                br.close();
            }catch(Exception e){
                Log.d("Exception while downloading url", e.toString());
            }finally{ 
            	if (iStream != null) {
            		iStream.close();
            	}
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return data;
         }  

        /** A class to parse the Directions API response in JSON format */
        private class RoadParserTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>>> >{ 
             
            @Override
            protected  List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
                JSONObject jObject;
                // Stays null when the JSON or route parse fails, e.g. for the empty string from a
                // failed download.
                List<List<HashMap<String, String>>> routes = null;  
                try{
                    jObject = new JSONObject(jsonData[0]);
                    /** Getting the parsed data as a List construct */
                    roadParser = new RoadDirectionsParser();   
                    // Each route is a list of points, and each point is a map with "lat" and "lng"
                    // strings.
                    routes = roadParser.parse(jObject);
                }catch(Exception e){
                    e.printStackTrace();
                }
                return routes;
            }
             
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) { 
        	
        	// Removes the previous route's lines so only the newest route stays on the map.
        	for(Polyline a: lineList)
        		a.remove();
        	lineList.clear();
        	
        	ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            ArrayList<PolylineOptions>  lineOptions_list = new ArrayList<PolylineOptions>();
            // Builds one blue polyline of width 6 per route from that route's points.
            for(int i=0;result != null && i<result.size();i++){
            	points = new ArrayList<LatLng>();
            	List<HashMap<String, String>> path = result.get(i);
                for(int j = 0 ; j < path.size();j++){
                    HashMap<String,String> point = path.get(j);
                    lineOptions = new PolylineOptions();
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                lineOptions.addAll(points);
                lineOptions.width(6);
                lineOptions.color(Color.BLUE);  
                lineOptions_list.add(lineOptions);
                points.clear();
            }            
            // On success the lines are added and tracked in lineList, and the camera returns to
            // the device location, where the banner is refreshed with nearby car parks.
            if(result!= null && result.size()>=1 ){
            	for(int i = 0 ; i < lineOptions_list.size(); i++){
            		 Polyline line = mGoogleMap.addPolyline(lineOptions_list.get(i)); 
            		 lineList.add(line);
            	}
                Location currentLocation = mGoogleMap.getMyLocation();
                if (currentLocation != null){
                	currentCoordinates = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                	mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentCoordinates, 15));
                	getpmd("x="+currentCoordinates.longitude + "&y="+ currentCoordinates.latitude);
                }
	            progressDialog.dismiss();
            }else{
            	// No routes: show a toast and close the dialog.
            	Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
            	progressDialog.dismiss();
            }
        } 
    }
    }
	/**
	 * Saves a car-park record, in the same "///" format as marker snippets, as a favourite keyed
	 * by field 0; field 2 is stored as the name, 5 as the space count, and the full string as it
	 * is.
	 */
	void addLove(String str){
		everythingString = str;
        //分解收藏的資訊
        everything = everythingString.split("///");
        //加到我的最愛
        SqliteController controller = new SqliteController(rootView.getContext());
        // A record whose id is already stored is not inserted again; the user is told it already
        // exists.
        if(controller.searchData(everything[0])==false)
        {
        	//Insert into database
        	HashMap<String, String> queryValues = new HashMap<String, String>();
        	queryValues.put("pid", everything[0]);
        	queryValues.put("pname", everything[2]);
        	queryValues.put("pnum", everything[5]);
        	queryValues.put("peverything", everythingString);
        	controller.insertRoute(queryValues);
        	Toast.makeText(getActivity(), "成功加入到最愛",Toast.LENGTH_SHORT).show();
        }else{
        	Toast.makeText(getActivity(), "已經存在最愛內", Toast.LENGTH_SHORT).show();
        }
	}
	
}

/*
 * Shows parking lots near the map camera on a Google map, with a scrolling text ticker of nearby
 * lots and driving routes to a chosen lot. initView sets up the map, the my-location marker, the
 * camera listener and the handler for ticker text. The camera listener starts ParserTask, which
 * turns the server's park list into markers. Each marker's snippet holds a "///"-separated record
 * that the info window, the detail screen and favorites read by fixed index. Choosing a route runs
 * DownloadTask and then RoadParserTask, which replaces the drawn polylines.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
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

@SuppressLint("NewApi")
public class RoundMapFragment extends SupportMapFragment {
    /**
     * Static, so it outlives each fragment instance; a later onCreateView must detach it from its
     * old parent before the fragment hands out a view.
     */
    private static View rootView;
    GoogleMap mGoogleMap;
    newParkXMLParser parser;
    /**
     * Route polylines currently on the map; RoadParserTask removes all of them before drawing a
     * new route.
     */
    ArrayList<Polyline> lineList = new ArrayList<Polyline>();
    /**
     * Cached public-lot icon (type "2"), built once from p_public at one third size and reused for
     * every later marker.
     */
    BitmapDescriptor icoa = null;
    BitmapDescriptor icob = null;
    /**
     * Marker for the device location; null until the first location fix arrives.
     */
    Marker mymarker = null;
    /**
     * Park markers from the last successful ParserTask; they are removed from the map before a new
     * set is added.
     */
    List<Marker> markers = null;
    private ProgressDialog progressDialog;
    /**
     * Camera target at the last park-list load; null means no load has happened yet.
     */
    private LatLng lastxy = null;
    LayoutInflater inflater;
    ViewGroup container;
    /**
     * Info-window view, inflated once and refilled for each marker shown.
     */
    View timeshow;
    /**
     * Last known device position; showRoads keeps its old value when the map has no current
     * location fix.
     */
    LatLng currentCoordinates;
    Play_TextView playtext;
    ImageView turn_btn;
    /**
     * Snippet of the last lot added to favorites, with its split fields in everything.
     */
    String everythingString;
    String[] everything;

    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflatersmall, ViewGroup containersmall,
            Bundle savedInstanceState) {
        super.onCreateView(inflatersmall, containersmall, savedInstanceState);

        // Detaches the view kept from an earlier instance, since a view can't be added while it
        // still has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // Stored for initView and the info-window adapter, which inflate layouts later.
        this.inflater = inflatersmall;
        this.container = containersmall;
        // One shared progress dialog, shown by ParserTask and DownloadTask and dismissed when
        // their results arrive.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("讀取中");
        progressDialog.setMessage("資料讀取中，請稍後....");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        ((MainActivity) getActivity()).getSupportActionBar().setIcon(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Only warns with a toast when GPS is off; the fragment still sets up the map either way.
        openGPSSettings();

        // Replaces rootView with a freshly inflated layout, which is the view this method returns.
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the activity icon and the title "鄰近停車場" are set again whenever
        // this fragment comes back into view.
        MainActivity.setIcon(1);
        MainActivity.tv.setText("鄰近停車場");
    }

    public void openGPSSettings() {
        LocationManager alm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
        } else
            Toast.makeText(getActivity(), "請開啟GPS！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            // Home is consumed here with no action, so the superclass never handles it.
            case android.R.id.home:
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @SuppressLint("HandlerLeak")
    private void initView() {
        try {
            // If inflation throws, rootView keeps its earlier value, and the findViewById call
            // below depends on it being non-null.
            rootView = inflater.inflate(R.layout.fragment_kparkmap, container, false);
        } catch (InflateException e) {

        }
        playtext = (Play_TextView) rootView.findViewById(R.id.playtext);
        if (mGoogleMap == null) {
            try {
                // The map comes from the child fragment kparkmap inside the inflated layout, not
                // from this fragment's own map.
                mGoogleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.kparkmap))
                        .getMap();
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.clear();
            } catch (InflateException e) {
                return;
            }
        }

        // Starts at zoom 16 on a fixed coordinate until a location fix moves the camera.
        CameraPosition.Builder camera = new CameraPosition.Builder().zoom(16);
        camera.target(new LatLng(22.652671, 120.326359));
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
        // Each location fix either moves the existing marker or, on the first fix, creates it and
        // centers the camera there.
        mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location arg0) {
                LatLng loc = new LatLng(arg0.getLatitude(), arg0.getLongitude());
                if (mymarker != null) {
                    mymarker.setPosition(loc);
                } else
                    try {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(loc);
                        // The green marker bitmap is scaled to half size; for example a 60x80
                        // image becomes 30x40.
                        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
                                R.drawable.marker_green).getCurrent();
                        Bitmap b = bd.getBitmap();
                        Bitmap bhalfsize = Bitmap.createScaledBitmap(b, b.getWidth() / 2, b.getHeight() / 2,
                                false);
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bhalfsize));
                        mymarker = mGoogleMap.addMarker(markerOptions);
                        // Keeps the current zoom level and only recenters the camera, and this
                        // happens only on the first fix.
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, mGoogleMap
                                .getCameraPosition().zoom));
                    } catch (Exception e) {

                    }
            }
        });
        // The camera listener must be in place before loads can start, because every park-list
        // load is driven by camera changes.
        setmappmdxy();
        // Receives ticker text from the getpmd worker thread and applies it on the main thread;
        // getpmd needs this handler to be set before it runs.
        httphander = new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    playtext.setText(message.obj.toString());
                    playtext.startScroll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads parks at the first camera position and after that only when the camera target has
     * moved far enough from the point of the last load.
     */
    public void setmappmdxy() {

        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The first change fills both the ticker and the markers, and marks this point as
                // the reference for later distance checks.
                if (lastxy == null) {
                    lastxy = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    getpmd("x=" + cameraPosition.target.longitude + "&y="
                            + cameraPosition.target.latitude);
                    // the parkings around the first camera position
                    new ParserTask().execute("http://parking-server.example:8088/?select=1&zoom=2&x="
                            + cameraPosition.target.longitude + "&y=" + cameraPosition.target.latitude);
                    return;
                }
                // Haversine distance between the last load point and the new target; lastxy
                // changes only when a reload happens, so small pans add up until they cross the
                // threshold.
                double lat1 = lastxy.latitude;
                double lat2 = cameraPosition.target.latitude;
                double lon1 = lastxy.longitude;
                double lon2 = cameraPosition.target.longitude;

                int R = 6378137; // radius of earth in m;

                // Worked example: a pure latitude move of 0.01 degrees gives c ≈ 0.01·π/180 ≈
                // 0.0001745 rad and d ≈ 1113 m, so no reload happens; 0.015 degrees gives about
                // 1670 m, which triggers one.
                double dLat = (lat1 - lat2) * Math.PI / 180;
                double dLon = (lon1 - lon2) * Math.PI / 180;
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat2 * Math.PI / 180)
                        * Math.cos(lat1 * Math.PI / 180) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                double d = R * c;
                // reload parkings only after moving more than 1600 m
                if (Math.round(d) > 1600) {
                    // The reference point moves only when a reload starts; the ticker isn't
                    // refreshed on these later reloads.
                    lastxy = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    String allParkingUrl = "http://parking-server.example:8088/?select=1&zoom=2";
                    allParkingUrl += "&x=" + cameraPosition.target.longitude;
                    allParkingUrl += "&y=" + cameraPosition.target.latitude;
                    ParserTask parserTask = new ParserTask();
                    parserTask.execute(allParkingUrl);
                }
            }
        });
    }

    /**
     * Fetches nearby-lot text for the given "x=..&y=.." query on a new thread and passes the
     * joined string to httphander.
     */
    public void getpmd(final String xy) {
        new Thread() {
            public void run() {
                // 建立網路連線
                InputStream xml = HttpUtils.getXML("http://parking-server.example:8088/?select=9&" + xy
                        + "&zoom=2");

                // 剖析 XML 資料
                String content = "";
                // Any failure while parsing leaves content empty or partly built, yet the message
                // is still sent, so the ticker can show blank text.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    Document dom = builder.parse(xml);

                    // 取得root元素
                    Element root = dom.getDocumentElement();

                    // 取得所有子元素
                    NodeList items = root.getElementsByTagName("ParkingData");
                    for (int i = 0; i < items.getLength(); i++) {
                        Element item = (Element) items.item(i);
                        // A Distance of "0" drops the direction and distance; otherwise Direction
                        // "N", Distance "120", NAME "A" give "N120M A" followed by three
                        // full-width spaces.
                        if (!item.getAttribute("Distance").equals("0"))
                            content += item.getAttribute("Direction") + item.getAttribute("Distance") + "M ";
                        content += item.getAttribute("NAME") + "　　　";

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 通知主執行緒處理資料
                Message message = httphander.obtainMessage();
                // The ticker text goes to the main thread through the handler because views can't
                // be touched from this worker thread.
                message.obj = content;
                httphander.sendMessage(message);
            }
        }.start();
    }

    /**
     * Downloads and parses a park list for one URL, then swaps the park markers on the main
     * thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<Park>> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected List<Park> doInBackground(String... url) {
            // Parse errors only print a stack trace, and null parks sends onPostExecute down the
            // "no parking" branch.
            InputStream inputStream = HttpUtils.getXML(url[0]);
            List<Park> parks = null;
            try {
                newParkXMLParser service = new newParkXMLParser();
                parks = service.getParks(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parks;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(List<Park> result) {
            // On a null or empty result the old markers stay on the map and the toast "附近沒有停車場" is
            // shown.
            if (result != null && result.size() >= 1) {
                if (markers != null) {
                    for (int i = 0; i < markers.size(); i++)
                        markers.get(i).remove();
                    markers = null;
                }
                markers = new ArrayList<Marker>();
                for (int i = 0; i < result.size(); i++) {
                    ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
                    // X holds longitude and Y latitude, matching the x=longitude, y=latitude
                    // query, so the LatLng is built as (Y, X) despite the local names.
                    Double lat = Double.parseDouble(result.get(i).getX());
                    Double lng = Double.parseDouble(result.get(i).getY());
                    // Each park becomes a one-point list because drawStartStopMarkers works on a
                    // list of positions.
                    LatLng position = new LatLng(lng, lat);
                    markerPoints.add(position);
                    drawStartStopMarkers(markerPoints, result.get(i));
                }
                System.gc();
                progressDialog.dismiss();
            } else {
                Toast.makeText(getActivity(), "附近沒有停車場", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Adds one marker for each position, with an icon chosen by park type, title NAME and the full
     * record as its snippet.
     */
    private void drawStartStopMarkers(ArrayList<LatLng> markerPoints, Park info) {
        for (int j = 0; j < markerPoints.size(); j++) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(markerPoints.get(j));
            // 不同color
            if (info.gettype().equals("2")) {
                // Icons are built once and cached; for example a 90x120 drawable is scaled to
                // 30x40.
                if (icoa == null) {
                    Drawable d = getResources().getDrawable(R.drawable.p_public);
                    d.setLevel(1234);
                    BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
                    Bitmap b = bd.getBitmap();
                    icoa = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, b.getWidth() / 3,
                            b.getHeight() / 3, false));
                }
                markerOptions.icon(icoa);
            } else {
                if (icob == null) {
                    Drawable d = getResources().getDrawable(R.drawable.p_private);
                    d.setLevel(1234);
                    BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
                    Bitmap b = bd.getBitmap();
                    icob = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, b.getWidth() / 3,
                            b.getHeight() / 3, false));
                }
                markerOptions.icon(icob);
            }
            // The snippet carries the whole "///" record, which is all the info window, the detail
            // screen and addLove have to work with.
            markerOptions.title(info.getNAME()).snippet(info.getEveryThing());

            // The adapter is set for the whole map and reads everything from the marker's snippet,
            // so it serves every marker.
            mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @SuppressLint("InflateParams")
                public View getInfoContents(Marker marker) {
                    // Reads fixed indexes up to 11, so a snippet with fewer than twelve fields
                    // throws here.
                    String[] everything = marker.getSnippet().split("///");
                    // Inflated once and reused; each call overwrites every text field.
                    if (timeshow == null)
                        timeshow = inflater.inflate(R.layout.marker, null);

                    TextView tv = (TextView) timeshow.findViewById(R.id.tv_name);
                    tv.setText(everything[2]);
                    tv = (TextView) timeshow.findViewById(R.id.tv_price);
                    tv.setText(everything[4]);
                    tv = (TextView) timeshow.findViewById(R.id.tv_num);
                    // The remaining-spaces part is added only when field 7 is not "-99".
                    tv.setText("車位：" + everything[5]
                            + (!everything[7].equals("-99") ? "　　剩餘車位：" + everything[7] : ""));
                    tv = (TextView) timeshow.findViewById(R.id.tv_time);
                    tv.setText("營業時間:" + everything[11]);
                    tv = (TextView) timeshow.findViewById(R.id.tv_addr);
                    tv.setText("地址:" + everything[3]);
                    // 附近距離
                    getpmd("x=" + everything[9] + "&y=" + everything[10]);
                    // Returning contents with getInfoWindow returning null keeps the default
                    // window frame around this view.
                    return timeshow;
                }

                public View getInfoWindow(Marker marker) {
                    return null;
                }
            });
            // A tap on the info window opens a list with four entries: details, route, add to
            // favorites and cancel.
            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(final Marker marker) {
                    String[] items = new String[] {"詳細資訊", "路線導引", "加入我的最愛", "取消"};
                    AlertDialog.Builder itemDilog = new AlertDialog.Builder(getActivity());
                    itemDilog.setTitle("");
                    itemDilog.setCancelable(true);
                    itemDilog.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // "取消" (index 3) has no case, so the dialog just closes.
                            switch (item) {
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
            });
            markers.add(mGoogleMap.addMarker(markerOptions));
        }
        progressDialog.dismiss();
    }

    /**
     * Hands the raw snippet to ParkingDetailFragment under the key "everything".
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
        // Goes on the back stack, so Back returns to the map.
        fragmentTransaction.addToBackStack("ParkingDetail");
        fragmentTransaction.commit();
    }

    /**
     * Draws a route from the device to the target; the camera moves to the device first when a fix
     * is available.
     */
    void showRoads(LatLng target) {
        // With no fix, currentCoordinates keeps its last value, or stays null so the route starts
        // at the target.
        Location currentLocation = mGoogleMap.getMyLocation();
        if (currentLocation != null) {
            currentCoordinates = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentCoordinates, 15));
        }
        String url = getDirectionsUrl(currentCoordinates, target);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url);
    }

    /**
     * Builds a Directions API JSON request in Traditional Chinese for the route from origin to
     * destination.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // without a known origin the route starts at the destination itself
        String str_origin = "origin=" + dest.latitude + "," + dest.longitude;
        if (origin != null)
            str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&language=zh-TW";
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Saves the lot to favorites keyed on field 0 and skips the insert when that key already
     * exists.
     */
    void addLove(String str) {
        everythingString = str;
        everything = everythingString.split("///");
        SqliteController controller = new SqliteController(rootView.getContext());
        // The stored row keeps the id, name (field 2), spaces (field 5) and the whole snippet so
        // the full record can be rebuilt later.
        if (!controller.searchData(everything[0])) {
            HashMap<String, String> queryValues = new HashMap<String, String>();
            queryValues.put("pid", everything[0]);
            queryValues.put("pname", everything[2]);
            queryValues.put("pnum", everything[5]);
            queryValues.put("peverything", everythingString);
            controller.insertRoute(queryValues);
            Toast.makeText(getActivity(), "成功加入到最愛", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getActivity(), "已經存在最愛內", Toast.LENGTH_SHORT).show();
    }

    /**
     * First step of the route flow: downloads the directions JSON, then passes it to
     * RoadParserTask.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        RoadDirectionsParser roadParser;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... url) {
            // A failed download returns the empty string, which then fails JSON parsing and ends
            // in the "查無資料" toast.
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parsing runs as a second task, and the progress dialog stays up until it finishes.
            RoadParserTask parserTask = new RoadParserTask();
            parserTask.execute(result);
        }

        /**
         * Reads the whole response into one string, joining lines with nothing between them;
         * errors are logged and give "".
         */
        public String downloadUrl(String strUrl) throws IOException {
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                iStream = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null)
                    sb.append(line);
                data = sb.toString();
                br.close();
            } catch (Exception e) {
                Log.d("Exception while downloading url", e.toString());
            } finally {
                // Closing and disconnecting happen in finally so both run even after a read error.
                if (iStream != null) {
                    iStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return data;
        }

        /**
         * Turns the directions JSON into lists of lat/lng points and draws one blue polyline for
         * each route.
         */
        private class RoadParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
            @Override
            protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
                List<List<HashMap<String, String>>> routes = null;
                try {
                    // An empty or malformed string throws here, and routes stays null.
                    JSONObject jObject = new JSONObject(jsonData[0]);
                    roadParser = new RoadDirectionsParser();
                    routes = roadParser.parse(jObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return routes;
            }

            @Override
            protected void onPostExecute(List<List<HashMap<String, String>>> result) {
                // Old routes are cleared even when the new result is null, so a failed lookup
                // leaves no route drawn.
                for (Polyline line : lineList)
                    line.remove();
                lineList.clear();
                PolylineOptions lineOptions = null;
                ArrayList<PolylineOptions> lineOptionsList = new ArrayList<PolylineOptions>();
                // The loop condition guards null, so a null result skips drawing and goes to the
                // toast branch.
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
                    // All the points of one route go into a single 6-pixel blue polyline.
                    lineOptions.addAll(points);
                    lineOptions.width(6);
                    lineOptions.color(Color.BLUE);
                    lineOptionsList.add(lineOptions);
                    points.clear();
                }
                // Only a non-empty result adds lines and recenters at zoom 15 on the device.
                if (result != null && result.size() >= 1) {
                    for (int i = 0; i < lineOptionsList.size(); i++) {
                        Polyline line = mGoogleMap.addPolyline(lineOptionsList.get(i));
                        lineList.add(line);
                    }
                    Location currentLocation = mGoogleMap.getMyLocation();
                    if (currentLocation != null) {
                        currentCoordinates = new LatLng(currentLocation.getLatitude(),
                                currentLocation.getLongitude());
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentCoordinates, 15));
                    }
                    progressDialog.dismiss();
                } else {
                    // The "查無資料" toast covers a failed download, a failed parse and an empty route
                    // list alike.
                    Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }
    }

    // for http
    private Handler httphander;
}

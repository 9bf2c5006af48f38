/*
 * Shows every parking lot from a remote XML feed as markers on a Google map, with a scrolling
 * ticker of nearby lots above the map. initView inflates the shared rootView, centres the camera,
 * sets up the ticker Handler and starts the ParserTask that fetches and draws the markers. Tapping
 * a marker's info window gives a choice: open the lot's detail screen, draw a driving route from
 * the current location, or save the lot as a favourite in SQLite. The search box geocodes a
 * keyword and opens the cross-road map screen with the first match. progressDialog is shared by
 * every task, which shows it in onPreExecute and dismisses it on every result path.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.ms.khpmc.XMLParser.AddressXMLParser;
import com.ms.khpmc.XMLParser.Addresses;
import com.ms.khpmc.XMLParser.HttpUtils;
import com.ms.khpmc.XMLParser.Park;
import com.ms.khpmc.XMLParser.newParkXMLParser;
import com.ms.khpmc.pop.Play_TextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extends SupportMapFragment, but the GoogleMap it draws on comes from the nested child fragment
 * R.id.parkmap inside the inflated layout.
 */
@SuppressLint("NewApi")
public class AllMapFragment extends SupportMapFragment {


    // 共用的根畫面, 重新進入時先從舊的父佈局移除
    private static View rootView;

    // google map
    GoogleMap mGoogleMap;

    // XML
    newParkXMLParser parser;

    // 停車場線路
    ArrayList<Polyline> lineList = new ArrayList<Polyline>();

    // Show Dialog
    private ProgressDialog progressDialog;

    // 欄位物件載入 查詢功能
    EditText mainSearch;

    // 轉向按鈕
    ImageView turn_btn;

    // 主頁查詢按鈕
    ImageView mainButton;

    // 看板
    Play_TextView playtext;

    // XML所有停車場位置
    String allParkingUrl = "http://parking-data.example:8088/?select=2";

    /**
     * Kept from onCreateView so that initView and the info window adapter can inflate layouts
     * later.
     */
    LayoutInflater inflater;
    ViewGroup container;
    /**
     * The info window view is inflated once, then reused and refilled for every marker.
     */
    View timeshow;
    /**
     * Cached public (icoa) and private (icob) marker icons, built lazily in drawStartStopMarkers
     * and cleared in onPause.
     */
    BitmapDescriptor icoa = null;
    BitmapDescriptor icob = null;
    /**
     * Delivers ticker text from getpmd's worker thread. It is created in initView, so getpmd must
     * not run before initView has assigned it.
     */
    private Handler httphander;
    /**
     * Camera target of the last ticker query; setmappmdxy compares later targets against it.
     */
    private LatLng lastxy = null;
    /**
     * Hold the most recent favourite's raw snippet and its "///"-split fields, set by addLove.
     */
    String everythingString;
    String[] everything;

    /**
     * Last known device position. showRoads keeps the earlier value when no new fix is available.
     */
    LatLng currentCoordinates;

    /**
     * The search keyword is URL-encoded and appended after the trailing "address=".
     */
    String geocodeURL = "http://maps.googleapis.com/maps/api/geocode/xml?sensor=true"
            + "&language=zh-TW" + "&address=";


    /**
     * Reuses the static rootView across re-entries, sets up the action bar for a custom view,
     * creates the shared progress dialog and then runs initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 移除rootView指向的佈局
        if (rootView != null) {
            // A View can have only one parent, so the old parent must release rootView before the
            // new container can attach it.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // initView reads these fields instead of taking parameters, so they must be assigned
        // before it runs.
        this.inflater = inflater;
        this.container = container;

        /*************** 初始化Title *******************/
        ((MainActivity) getActivity()).getSupportActionBar().setIcon(
            new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        ((MainActivity) getActivity()).getSupportActionBar()
            .setHomeButtonEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar()
            .setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar()
            .setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar()
            .setDisplayShowTitleEnabled(false);  //title
        ((MainActivity) getActivity()).getSupportActionBar()
            .setDisplayShowCustomEnabled(true);   //custom

        /******************* 讀取動畫 ***********************/

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("讀取中");
        progressDialog.setMessage("資料讀取中，請稍後....");
        progressDialog.setIndeterminate(true);
        // Cancelable, so the user can dismiss the dialog with back while a task is still running.
        progressDialog.setCancelable(true);
        initView();

        // rootView is reassigned inside initView, so this returns the view inflated there or, if
        // inflation failed, the earlier one.
        return rootView;
    }


    /**
     * Drops the cached icons and removes the drawn route lines from the map when the fragment
     * pauses.
     */
    @Override
    public void onPause() {

        // With these nulled, drawStartStopMarkers decodes and scales the bitmaps again the next
        // time it runs.
        icoa = null;
        icob = null;

        // Removes each route line from the map. The Polyline objects are still kept in lineList.
        for (int i = 0; i < lineList.size(); i++) {
            lineList.get(i).remove();
        }

        System.gc();
        rootView.destroyDrawingCache();
        super.onPause();

    }


    /**
     * Binds the search and ticker views, gets the map only once per instance, centres it, and
     * starts the first ticker query and the parking-lot download.
     */
    @SuppressLint("HandlerLeak")
    private void initView() {
        // 0.
        try {
            // On failure rootView keeps the view from an earlier entry, and the findViewById calls
            // below run against that view.
            rootView = inflater.inflate(R.layout.fragment_parkmap, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        /*********************
         * EditText FindView 查詢功能
         *********************/
        mainButton = (ImageView) rootView.findViewById(R.id.main_search_Button);
        mainSearch = (EditText) rootView.findViewById(R.id.main_search);

        /*********************
         * 跑馬燈實作
         *********************/
        playtext = (Play_TextView) rootView.findViewById(R.id.playtext);

        // doSearch reads mainSearch when clicked, so mainSearch must already be bound here.
        mainButton.setOnClickListener(new doSearch());

        /***************** for google map *******************************/

        if (mGoogleMap == null) {
            // 1. 只加載 google map 一次
            mGoogleMap = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.parkmap)).getMap();

            /* 顯示
             * 1.自行定位點
             * 2.返回現在所在點的按鈕
             * */
            mGoogleMap.setMyLocationEnabled(true);

            // 移除舊有的元件
            mGoogleMap.clear();
        }

        /********************************
         * XML Parser 顯示所有的停車場標誌
         ********************************/
        // 2. 顯示高雄市的定位點
        LatLng NKUT = new LatLng(22.642186, 120.329667);
        // This runs on every initView, so each re-entry resets the camera to this fixed point at
        // zoom 14.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NKUT, 14));

        // 4.看板
        httphander = new Handler() {
            // Created on the thread that runs initView (the UI thread), so handleMessage can
            // change playtext even though getpmd posts from a worker thread.
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is always the String built in getpmd. It may be empty if the request or
                // the parse failed.
                playtext.setText(msg.obj.toString());
                playtext.startScroll();
            }
        };

        // 3.看板資料
        getpmd("x=" + NKUT.longitude + "&y=" + NKUT.latitude);

        // 5. 高雄停車場
        ParserTask roadParserTask = new ParserTask(); // instantiate AsyncTask class
        // Loads all lots asynchronously; onPostExecute draws their markers and dismisses the
        // dialog.
        roadParserTask.execute(allParkingUrl);

    }


    /**
     * 地圖移動超過400公尺時重新查詢附近停車場
     */
    public void setmappmdxy() {
        // Registers a camera listener. The first camera change always queries the ticker; later
        // changes query it only when the target has moved more than 400 m from lastxy.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                // With no earlier query point, the current target becomes the baseline and is
                // queried at once.
                if (lastxy == null) {
                    lastxy = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    getpmd("x=" + cameraPosition.target.longitude + "&y=" + cameraPosition.target.latitude);
                } else if (lastxy != null) {
                    // 利用haversine公式算出兩點距離(公尺)
                    double dLat = (lastxy.latitude - cameraPosition.target.latitude) * Math.PI / 180;
                    double dLng = (lastxy.longitude - cameraPosition.target.longitude) * Math.PI / 180;
                    // This is the haversine term a. For a pure latitude move the cosine terms do
                    // not matter, because dLng is 0.
                    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(cameraPosition.target.latitude * Math.PI / 180) * Math.cos(lastxy.latitude * Math.PI / 180) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
                    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                    // Multiplying by the Earth radius in metres gives a distance in metres. For
                    // example, moving the target 0.004° in latitude gives about 0.004 × π/180 ×
                    // 6378137 ≈ 445 m, which re-queries, while 0.003° gives about 334 m, which
                    // does not.
                    double d = Math.round(6378137 * c);

                    if (d > 400) {
                        // The baseline moves only when a query is made, so several small pans add
                        // up until together they pass 400 m.
                        lastxy = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        getpmd("x=" + cameraPosition.target.longitude + "&y=" + cameraPosition.target.latitude);
                    }
                }

            }
        });
    }


    /********************************
     * @function 看板Code 群組查詢附近停車場
     * @params "x=&y="
     ********************************/
    public void getpmd(final String xy) {

        // Runs the network request and XML parse on a new thread, then hands the finished text to
        // httphander so the ticker is updated on the UI thread. xy must already be formatted as
        // "x=<lng>&y=<lat>".
        new Thread() {
            @Override
            public void run() {
                // 1.拿取資料
                InputStream inputStream = HttpUtils.getXML("http://parking-data.example:8088/?select=9&" + xy + "&zoom=1");

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                String text = "";

                try {
                    // 2.Step1
                    builder = factory.newDocumentBuilder();
                    // If getXML failed and the stream is unusable, the exception is caught below
                    // and an empty or partial text is still posted.
                    Document document = builder.parse(inputStream);

                    // 3.組成Xml Step2
                    Element root = document.getDocumentElement();
                    // Each ParkingData element becomes one ticker item, read from its Direction,
                    // Distance and NAME attributes.
                    NodeList mainNodes = root.getElementsByTagName("ParkingData");

                    for (int i = 0; i < mainNodes.getLength(); i++) {
                        Element mainNode = (Element) mainNodes.item(i);

                        // 4.距離為0時不顯示方向與距離
                        if (!mainNode.getAttribute("Distance").equals("0")) {
                            text += mainNode.getAttribute("Direction") + mainNode.getAttribute("Distance") + "M ";
                        }
                        text += mainNode.getAttribute("NAME") + "\u3000\u3000\u3000";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even after an exception, so the ticker always gets a message, which may be
                // empty.
                Message msg = httphander.obtainMessage();
                msg.obj = text;
                httphander.sendMessage(msg);
            }
        }.start();

    }

    /**
     * 給兩個點, 回傳中間點的座標
     *
     * @return "lat,lng"
     */
    public static String midPoint(double lat1, double lon1, double lat2, double lon2) {

        // Computes the great-circle midpoint. For example, (0,0) and (0,90): dLon = 90°, Bx =
        // cos0·cos90 = 0, By = 1, lat3 = atan2(0, √2) = 0, lon3 = 0 + atan2(1, 1) = 45°, which
        // returns "0.0,45.0".
        double dLon = Math.toRadians(lon2 - lon1);

        //convert to radians
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        double lon1Rad = Math.toRadians(lon1);

        double Bx = Math.cos(lat2Rad) * Math.cos(dLon);
        double By = Math.cos(lat2Rad) * Math.sin(dLon);
        double lat3Rad = Math.atan2(Math.sin(lat1Rad) + Math.sin(lat2Rad), Math.sqrt((Math.cos(lat1Rad) + Bx) * (Math.cos(lat1Rad) + Bx) + By * By));
        double lon3Rad = lon1Rad + Math.atan2(By, Math.cos(lat1Rad) + Bx);

        // Returned as a "lat,lng" string, the same form KeywordTask passes to goMapView.
        return String.valueOf(Math.toDegrees(lat3Rad)) + "," + String.valueOf(Math.toDegrees(lon3Rad));
    }


    /**
     * 跳到附近停車場
     */
    void goMapView(String crossRoad) {

        // 建立fragment對象
        Fragment crossRoadMapFragment = new CrossRoadMapFragment();

        // 宣告Bundle
        Bundle bundle = new Bundle();
        // Opens CrossRoadMapFragment with the geocoded "lat,lng" string and the raw search text.
        // The screen replaces frame_container and is put on the back stack, so back returns to
        // this map.
        bundle.putString("crossRoad", crossRoad);
        // This reads the search box at navigation time, not the keyword that was actually
        // geocoded, so the name shown follows any edit made while the search ran.
        bundle.putString("name", mainSearch.getText().toString());

        // 將參數設給Fragment
        crossRoadMapFragment.setArguments(bundle);

        // 取得FragmentManager
        FragmentManager fragmentManger = getActivity().getSupportFragmentManager();
        // 建立FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManger.beginTransaction();

        fragmentTransaction.replace(R.id.frame_container, crossRoadMapFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.addToBackStack("crossRoadMapFragment");
        // 交易執行
        fragmentTransaction.commit();
    }


    /********************************
     * 生命週期描述
     ********************************/
    @Override
    public void onResume() {
        // Updates MainActivity's static title text and icon on every resume, so they are correct
        // again after returning from a pushed fragment.
        super.onResume();
        // 1.更新ActionBar字眼
        MainActivity.tv.setText("所有停車場");
        // 2.更新ActionBar ICON
        MainActivity.setIcon(1);
    }

    /********************************
     * @function 停車場位置標記
     ********************************/
    private void drawStartStopMarkers(ArrayList<LatLng> markerPoints, final Park info) {

        // Skipped when the fragment has been detached before the async parse finished, since
        // getResources and getActivity need an attached Activity.
        if (getActivity() != null) {  // Fragment是否仍附著於Activity
            for (int i = 0; i < markerPoints.size(); i++) {

                MarkerOptions options = new MarkerOptions();

                options.position(markerPoints.get(i));

                // Type "2" gets the p_public icon and every other type gets p_private.
                if (info.gettype().equals("2")) {
                    if (icoa == null) {
                        Drawable d = getResources().getDrawable(R.drawable.p_public);
                        d.setLevel(1234);
                        BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
                        Bitmap b = bd.getBitmap();
                        // Scales the icon to a third of its bitmap size with integer division; for
                        // example, 90×120 becomes 30×40. The result is cached so it is decoded
                        // once per pause cycle.
                        icoa = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, b.getWidth() / 3, b.getHeight() / 3, false));
                    }
                    options.icon(icoa);
                } else {
                    if (icob == null) {
                        Drawable d = getResources().getDrawable(R.drawable.p_private);
                        d.setLevel(1234);
                        BitmapDrawable bd = (BitmapDrawable) d.getCurrent();
                        Bitmap b = bd.getBitmap();
                        icob = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, b.getWidth() / 3, b.getHeight() / 3, false));
                    }
                    options.icon(icob);
                }
                // 標題 + 附資料
                options.title(info.getNAME()).snippet(info.getEveryThing());

                // The adapter reads everything from the tapped marker's own snippet, so the same
                // code works for any marker.
                mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @SuppressLint("InflateParams")
                    @Override
                    public View getInfoContents(Marker marker) {
                        // The indexes used below need at least 12 fields: 2 name, 3 address, 4
                        // price, 5 spaces, 7 free spaces, 9 and 10 the ticker x and y, 11 opening
                        // hours. A shorter snippet throws ArrayIndexOutOfBoundsException.
                        String everything[] = marker.getSnippet().split("///");
                        // 開始自訂字眼
                        if (timeshow == null) {
                            timeshow = inflater.inflate(R.layout.marker, null);
                        }
                        TextView title = ((TextView) timeshow.findViewById(R.id.tv_name));
                        title.setText(everything[2]);

                        TextView price = ((TextView) timeshow.findViewById(R.id.tv_price));
                        price.setText(everything[4]);

                        TextView num = ((TextView) timeshow.findViewById(R.id.tv_num));
                        // A free-space value of "-99" hides the free-spaces part, leaving only the
                        // total.
                        num.setText("車位：" + everything[5] + (!everything[7].equals("-99") ? "　　剩餘車位：" + everything[7] : ""));

                        TextView time = ((TextView) timeshow.findViewById(R.id.tv_time));
                        time.setText("營業時間:" + everything[11]);

                        TextView addr = ((TextView) timeshow.findViewById(R.id.tv_addr));
                        addr.setText("地址:" + everything[3]);

                        // Opening an info window also re-centres the ticker query on that lot's
                        // coordinates.
                        getpmd("x=" + everything[9] + "&y=" + everything[10]);

                        return timeshow;
                    }

                    // Returning null keeps the default window frame and fills it with
                    // getInfoContents.
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                });

                mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        // The item order must match the switch cases: 0 detail, 1 route, 2
                        // favourite, and 3 ("取消") falls to default and does nothing.
                        final String[] items = new String[]{"詳細資訊", "路線導引", "加入我的最愛", "取消"};
                        AlertDialog.Builder itemDilog = new AlertDialog.Builder(getActivity());
                        itemDilog.setTitle("");
                        itemDilog.setCancelable(true);
                        itemDilog.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        showDetail(marker.getSnippet().toString());
                                        break;
                                    case 1:
                                        // Uses the marker's position as the route destination, not
                                        // the coordinates in the snippet.
                                        showRoads(marker.getPosition());
                                        break;
                                    case 2:
                                        addLove(marker.getSnippet().toString());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        itemDilog.show();
                    }
                });

                // progressDialog is dismissed after each call, including ones with empty
                // markerPoints, so ParserTask's own dismiss is simply repeated.
                mGoogleMap.addMarker(options);
            }
            // 關閉讀取dialog
            progressDialog.dismiss();
        }
    }

    /**
     * Opens ParkingDetailFragment with the lot's full snippet string under "everything", so that
     * screen parses the same "///" format.
     */
    void showDetail(String everything) {
        // 建立fragment對象
        Fragment ParkingDetail = new ParkingDetailFragment();

        // 宣告Bundle
        Bundle bundle = new Bundle();

        bundle.putString("everything", everything);

        // 將參數設給Fragment
        ParkingDetail.setArguments(bundle);

        // 取得FragmentManager
        FragmentManager fragmentManger = getActivity().getSupportFragmentManager();
        // 建立FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManger.beginTransaction();

        fragmentTransaction.replace(R.id.frame_container, ParkingDetail);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.addToBackStack("ParkingDetail");
        // 交易執行
        fragmentTransaction.commit();
    }


    /********************************
     * @function 從目前位置到目標的路線
     ********************************/
    void showRoads(LatLng target) {

        // getMyLocation needs the my-location layer, which initView turns on. It is null until a
        // fix exists.
        Location currentLocation = mGoogleMap.getMyLocation();

        if (currentLocation != null) {
            currentCoordinates = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentCoordinates, 15));
        }

        // If there has never been a fix, currentCoordinates is null here and getDirectionsUrl uses
        // its fallback origin.
        String url = getDirectionsUrl(currentCoordinates, target);

        // 選定兩點的背景Thread
        DownloadTask downloadTask = new DownloadTask(); // instantiate its class

        // 再開始 Execute
        downloadTask.execute(url); // start downloadTask
    }

    /********************************
     * @function 組出路線查詢 URL
     ********************************/
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + dest.latitude + "," + dest.longitude;

        if (origin != null) {
            str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        }
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&language=zh-TW";

        // Output format
        String output = "json";

        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

    }

    /********************************
     * @function 加入SQLite我的最愛
     ********************************/
    void addLove(String markerSnippet) {
        // Uses the snippet's id (field 0) as the duplicate key; name (2), space count (5) and the
        // whole string are stored.
        everythingString = markerSnippet;
        everything = everythingString.split("///");

        SqliteController controller = new SqliteController(rootView.getContext());

        // A lot whose id is already stored is never inserted twice; the user only gets the
        // "already in favourites" toast.
        if (!controller.searchData(everything[0])) {
            HashMap<String, String> queryValues = new HashMap<String, String>();
            //passing data to sqlite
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


    /********************************
     * @function 先拿到線路圖再準備至選定運算Thread
     ********************************/
    private class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * First step of the route chain: downloads the directions JSON off the UI thread, then
         * hands it to RoadParserTask. The dialog it shows is dismissed only by RoadParserTask.
         */
        RoadDirectionsParser roadParser;   // 路線運算Class

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // On failure data stays "", which RoadParserTask's JSONObject cannot parse, so routes
            // ends up null and "no data" is shown.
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

            // 在背景解析路線JSON
            RoadParserTask parserTask = new RoadParserTask();

            // Runs on the UI thread, so the nested task is started from the UI thread as AsyncTask
            // requires.
            parserTask.execute(result);
        }

        /********************************
         * @function 抓取Json的Code
         ********************************/
        public String downloadUrl(String strUrl) throws IOException {

            // Reads the whole response into one string. readLine drops the line breaks, which JSON
            // does not need. Every exception is logged and gives "".
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);

                // Creating an http connection to communcat with url
                urlConnection = (HttpURLConnection) url.openConnection();

                // Connecting to url
                urlConnection.connect();

                // Reading data from url
                iStream = urlConnection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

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
                if (iStream != null) {
                    iStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return data;
        }

        /********************************
         * @function 之後開始運算
         ********************************/
        private class RoadParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

            // Parsing the data in non-ui thread
            @Override
            protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {

                // Converts the JSON into a list of routes, each a list of maps with "lat" and
                // "lng" string values; parse or JSON errors leave routes null.
                JSONObject jObject;
                List<List<HashMap<String, String>>> routes = null;

                try {
                    jObject = new JSONObject(jsonData[0]); // jsonData[0]為 download 的回傳字串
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
            protected void onPostExecute(List<List<HashMap<String, String>>> result) {
                // Removes the previous route lines, builds one blue polyline of width 6 per route
                // and redraws them. It then moves the camera to the device and dismisses the
                // dialog.
                ArrayList<LatLng> points;
                PolylineOptions lineOptions = null;

                // 先刪除舊路線再準備新增
                for (Polyline line : lineList) {
                    line.remove();
                }
                // Clearing the list after removal means lineList holds only the lines drawn by
                // this call.
                lineList.clear();

                ArrayList<PolylineOptions> lineOptionsList = new ArrayList<PolylineOptions>();
                // Traversing through all the routes
                for (int i = 0; result != null && i < result.size(); i++) {
                    points = new ArrayList<LatLng>();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // A new PolylineOptions is made for each point, so only the one made at
                        // the last point of a path is kept and receives that path's points.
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
                // Drawing polyline in the Google Map for the i-th route
                if ((result == null) || (result.size() < 1)) {
                    Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                for (int i = 0; i < lineOptionsList.size(); i++) {
                    Polyline line = mGoogleMap.addPolyline(lineOptionsList.get(i));
                    // Saved so the next route request and onPause can remove these lines.
                    lineList.add(line);
                }
                Location currentLocation = mGoogleMap.getMyLocation();
                if (currentLocation != null) {
                    currentCoordinates = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentCoordinates, 15));
                }
                progressDialog.dismiss();
            }
        }
    }


    /********************************
     * @function 準備停車場資料
     ********************************/
    private class ParserTask extends AsyncTask<String, Integer, List<Park>> {

        /**
         * Downloads the full parking-lot XML with a 30-second connect timeout, parses it into Park
         * objects, and draws one marker per lot on the UI thread.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        // Parsing the data in non-ui thread
        @Override
        protected List<Park> doInBackground(String... url) {
            //init
            DefaultHttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);

            HttpGet get = new HttpGet(url[0]);
            String respdb = "";

            try {
                get.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                HttpResponse response = client.execute(get);

                // Only a 200 response body is kept. Any other status or exception leaves respdb
                // "", and the parser is still given that empty stream.
                if (response.getStatusLine().getStatusCode() == 200) {
                    respdb = EntityUtils.toString(response.getEntity(), "UTF-8");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 將其儲存成input stream
            InputStream inputStream = new ByteArrayInputStream(respdb.getBytes());
            List<Park> result = null;

            try {
                // 開始準備Parser (XML service)
                newParkXMLParser service = new newParkXMLParser();
                // If the parser throws, result stays null and onPostExecute shows "查無資料".
                result = service.getParks(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<Park> result) {
            Double Lat = 0.0, Lng = 0.0;
            // Dismisses the dialog before returning, so a failed load does not leave it showing.
            if ((result == null) || (result.size() < 1)) {
                Toast.makeText(getActivity(), "查無資料", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            // 顯示高雄停車場
            for (int i = 0; i < result.size(); i++) {
                try {
                    ArrayList<LatLng> markerPoints;
                    markerPoints = new ArrayList<LatLng>();
                    //經度參數
                    Lat = Double.parseDouble(result.get(i).getX());
                    //緯度參數
                    Lng = Double.parseDouble(result.get(i).getY());
                    LatLng point = new LatLng(Lng, Lat);
                    // 標記所有停車位置
                    markerPoints.add(point);
                    // Each lot is drawn with its own one-point list. A lot whose coordinates fail
                    // to parse is skipped without stopping the loop.
                    drawStartStopMarkers(markerPoints, result.get(i));
                } catch (Exception e) {
                    // 座標無法解析的停車場略過
                }
            }

            System.gc();
            progressDialog.dismiss();
        }

    }

    /****************************************
     * @function 停車場查詢按鈕功能
     ****************************************/
    private class doSearch implements View.OnClickListener {
        /**
         * An empty search box does nothing; any other text starts a geocoding task.
         */
        @Override
        public void onClick(View v) {
            String query = mainSearch.getText().toString();
            if (query.length() > 0) {
                KeywordTask t = new KeywordTask();
                t.execute(query.toString());
            }
        }
    }

    // 根據關鍵字查詢地點
    private class KeywordTask extends AsyncTask<String, Void, List<Addresses>> {
        /**
         * Keeps the keyword so onPostExecute can name it in the "not found" toast.
         */
        String loc;
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected List<Addresses> doInBackground(String... locationName) {

            loc = locationName[0];

            InputStream stream = null;
            List<Addresses> addresses = null;

            // Prefixes the keyword with "台灣省高雄市" so the geocoder searches within that city, and
            // URL-encodes it.
            stream = HttpUtils.getXML(geocodeURL + URLEncoder.encode("台灣省高雄市" + loc));
            try {
                AddressXMLParser service = new AddressXMLParser();
                addresses = service.getAddresses(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Addresses> addresses) {
            // Treats a null result (request or parse failure) the same as no matches: dismiss the
            // dialog, show a not-found toast and stay on this map.
            if (addresses == null || addresses.size() == 0) {
                progressDialog.dismiss();
                Toast.makeText(getActivity().getBaseContext(), "找不到'"
                    + loc + "'", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the first geocoding match is used; any later matches are ignored.
            Addresses address = addresses.get(0);
            progressDialog.dismiss();

            // Builds the "lat,lng" string that goMapView passes to CrossRoadMapFragment under
            // "crossRoad".
            String point = address.getLatitude() + "," + address.getLongitude();
            goMapView(point);
        }
    }

}

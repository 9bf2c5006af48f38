/*
 * Lists the saved routes read from the local SQLite store and, when a row is tapped, opens a map
 * fragment for that route. onCreateView inflates the layout, loads every route through
 * SqliteController, binds them with LoveListAdapter and registers the click handler. The handler
 * looks the route up by its RouteId and calls goNext, which passes the route's "peverything" value
 * to LoveMapFragment in a back-stack transaction. Several views and the adapter sit in static
 * fields, so every instance shares them and each onCreateView replaces them. onResume restores the
 * activity's title text and icon each time the list is shown again.
 */
package com.ms.khpmc;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.ms.khpmc.SQLite.SqliteController;
import com.ms.khpmc.adapter.LoveListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LoveFragment extends Fragment {
    public static AutoCompleteTextView start, end;
    public static ArrayList<HashMap<String, String>> result_Array;
    /**
     * These are static, so every instance of the fragment sees the same references, and each new
     * view creation reassigns them.
     */
    public static View rootView;
    public static ListView loveList;
    public static LoveListAdapter adapter;
    public static int mode;
    SqliteController controller;
    String dataStart = null;
    String dataEnd = null;
    ArrayList<HashMap<String, String>> plansAll = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, Double>> results = new ArrayList<HashMap<String, Double>>();
    HashMap<String, String> data;
    private ProgressDialog progressDialog;
    private static String result;
    private static LatLng latLng;
    private static ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
    public static String plansString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("讀取中");
        progressDialog.setMessage("資料讀取中，請稍後.....");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        rootView = inflater.inflate(R.layout.fragment_love, container, false);

        //（1）初始化自訂乙個ListView的loveList
        loveList = (ListView) rootView.findViewById(R.id.loveList);

        // Built from the inflated view's context; the same controller serves both the initial
        // route query and each row lookup on click.
        controller = new SqliteController(rootView.getContext());


        //動作列設定 START
        ((MainActivity) getActivity()).getSupportActionBar()
                .setIcon(
                        new ColorDrawable(getResources().getColor(
                                android.R.color.transparent)));

        ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);//動作列的homeButton設為真
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);//回到對乙個的Activity
        //動作列設定 END
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false); //關閉動作列的題目
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true); //動作列顯示客製化

        //（2）從資料庫內找出全部的儲存資料
        ArrayList<HashMap<String, String>> routeList = controller.getAllRoutes();

        //（3）將取出的內容放入ListView內
        if (routeList.size() != 0) {
            // The adapter is set only when at least one route exists; with none the list has no
            // rows, so the click handler below is never reached.
            adapter = new LoveListAdapter(getActivity(), R.layout.list_love_parking_view, routeList);
            loveList.setAdapter(adapter);
        }

        //（4）設定loveList的監聽事件
        loveList.setOnItemClickListener(new AdapterView.OnItemClickListener() { //listView的監聽事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's own RouteId picks the route.
                data = controller.getRouteInfo(adapter.getItem(position).get("RouteId"));
                goNext(data.get("Start"), data.get("End"), position); //接下來要執行的動作
            }
        });

        return rootView;
    }



    /**
     * Looks the route up again through the RouteId of the adapter row at position, so position
     * must be a valid index into the current adapter.
     */
    public void goNext(String start,String end,int position) {
        LoveMapFragment lovemapfragment = new LoveMapFragment();

        // The map fragment gets only the route's "peverything" value, read again here by the
        // row's RouteId.
        HashMap<String, String> data = controller.getRouteInfo(adapter.getItem(position).get("RouteId"));

        Bundle bundle = new Bundle();
        // Only this one value crosses to the map fragment, under the key "peverything"; renaming
        // the key here breaks the hand-off unless the side that reads the arguments changes too.
        bundle.putString("peverything", data.get("peverything"));
        lovemapfragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        fragmentTransaction.replace(R.id.frame_container, lovemapfragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); //淡出淡入效果
        // Keeping the transaction on the back stack lets Back bring this list back, at which point
        // onResume runs again.
        fragmentTransaction.addToBackStack("lovemapfragment");

        // Commit the transaction
        fragmentTransaction.commit();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { //設定menu 須加上setHasOptionsMenu才能呼叫
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true); // menuを使う時はtrueにしないとできない
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up in the action bar is reported as handled by returning true, without any
            // navigation of its own.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to this screen, including Back from the map fragment, so the shared
        // title and icon match the list again.
        MainActivity.setIcon(4); //更新瀏覽器圖示

        MainActivity.tv.setText("我的最愛");

    }

}

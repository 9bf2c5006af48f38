/*
 * Downloads a parking-lot XML list, shows the names in a ListView and opens a map fragment for the
 * tapped entry. onCreateView shows a progress dialog; when no data is loaded it starts a worker
 * thread that fills the name list and a parallel "X;Y" coordinate list, then messages a
 * main-thread Handler, which dismisses the dialog and calls initView or shows a toast. Once
 * loaded, the lists live on the fragment instance, so a later onCreateView reuses them without
 * downloading. The static currentPosition carries the highlighted row across instances.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ms.khpmc.XMLParser.HttpUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;


import org.xmlpull.v1.XmlPullParser;

public class ShoppingSearchFragment extends Fragment {
	private static View rootView;
	private LayoutInflater minflater;
	ListView routeList;
	/**
	 * Names and matching "X;Y" strings share indexes; null means not yet loaded, or that the last
	 * load failed.
	 */
	List<String> shopping = null;
	List<String> shopping_pointXY = null;
	private Handler httphander;
	String allParkingUrl = "http://parking.example:8088/?select=5";
	private ProgressDialog progressDialog;

	/**
	 * Index of the last tapped row, or -1 for none. Being static, it outlives this fragment
	 * instance.
	 */
	static int currentPosition = -1;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.fragment_area_search_list,
					container, false);
		} catch (InflateException e) {
		}
		routeList = (ListView) rootView.findViewById(R.id.routeList);
		minflater = inflater;
		((MainActivity) getActivity()).getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(
				true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(
				true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(
				true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(
				false);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(
				true);
		// Shown on every view creation, and dismissed either by the Handler or straight away in
		// the else branch.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();

		if (shopping == null) {
			shopping = new ArrayList<String>();
			shopping_pointXY = new ArrayList<String>();
			Thread GETT = new Thread() {
				@Override
				public void run() {
					// Runs on the worker thread because Android rejects network access on the main
					// thread.
					InputStream is = HttpUtils.getXML(allParkingUrl);

					try {
						// 指定解析的 xml 檔案
						XmlPullParser xmlPullParser = Xml.newPullParser();
						xmlPullParser.setInput(is, "UTF-8");
						// 開始解析 xml
						int eventType = xmlPullParser.getEventType();
						String X = null;
						String Y = null;
						// Walks every pull event, acting only on start tags named Description, X
						// or Y. Other tags are skipped.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							if (eventType == XmlPullParser.START_TAG) {

								if (xmlPullParser.getName().equals(
										"Description")) {
									// The text inside the tag, "" if the tag is empty.
									shopping.add(xmlPullParser.nextText()); // 儲存停車場名稱
								} else if (xmlPullParser.getName().equals("X")) {
									X = xmlPullParser.nextText();
								} else if (xmlPullParser.getName().equals("Y")) {
									Y = xmlPullParser.nextText();
								}
								// A pair is recorded once both X and Y are read, empty or not, then
								// both are reset. The two lists stay aligned by index only if each
								// Description comes with one X and one Y.
								if (X != null && Y != null) {
									shopping_pointXY.add(X + ";" + Y);
									X = Y = null;
								}
							}
							eventType = xmlPullParser.next();
						}
						// What 10 means the parse finished. If the download or the parse fails,
						// what 0 closes the dialog, and the lists are dropped so that the next
						// view of this screen downloads again.
						Message nmsg = httphander.obtainMessage();
						nmsg.what = 10;
						httphander.sendMessage(nmsg);// 通知關閉progressDialog

					} catch (Exception e) {
						e.printStackTrace();
						shopping = null;
						shopping_pointXY = null;
						httphander.sendEmptyMessage(0);
					}
				}// end run

			};

			// Assigned before GETT.start() because the thread reads httphander when it finishes.
			// It is built on the UI thread, so handleMessage runs there and may touch views.
			httphander = new Handler() {
				public void handleMessage(Message msg) {
					// Dismissed for both outcomes, so the dialog never stays up after the thread
					// ends.
					progressDialog.dismiss(); // 關閉progressDialog

					if (msg.what == 10) { // 如果有接收到Hander來的訊息

						initView();
					} else {
						Toast.makeText(minflater.getContext(), "查無資料", Toast.LENGTH_SHORT).show();
					}

				}
			};
			GETT.start();
		} else {
			progressDialog.dismiss();
			// Lists already loaded, so the adapter is rebuilt from them with no download.
			initView();
		}
		return rootView;
	}

	public void initView() {

		// The adapter wraps the shopping list itself, drawing the row at currentPosition in light
		// gray and all others transparent. The explicit transparent background resets recycled
		// views.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				minflater.getContext(), android.R.layout.simple_list_item_1,
				shopping) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (currentPosition == position) {
					view.setBackgroundColor(Color.LTGRAY);
				} else {
					view.setBackgroundColor(Color.TRANSPARENT);
				}

				return view;
			}
		};
		routeList.setAdapter(adapter);

		
		routeList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						parent.requestFocusFromTouch();
						// Stored before navigating, so the row is highlighted when this list is
						// shown again.
						currentPosition = position;
				
						// The same position indexes both lists. This relies on them staying
						// aligned, or get() may throw or pair the wrong coordinates.
						goMapView(shopping_pointXY.get(position),shopping.get(position));
					}
				});
	}


	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onOptionsItemSelected to receive the action-bar home item.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is consumed here without navigating.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void goMapView(String shopping,String name) {
		ShoppingMapFragment fragment = new ShoppingMapFragment();
		Log.e("goMapView_name",name);
		Bundle bundle = new Bundle();
		// The map fragment reads the "X;Y" string under "shopping" and the display name under
		// "name".
		bundle.putString("shopping", shopping);
		bundle.putString("name", name);
		fragment.setArguments(bundle);
		// Insert the fragment by replacing the existing one
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Added to the back stack, so Back returns to this fragment instance with its lists still
		// filled.
		fragmentTransaction.addToBackStack("shoppingMapFragment");
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the shared title view and icon each time this screen becomes visible, including on
		// return from the map.
		MainActivity.tv.setText("商圈停車場");
		MainActivity.setIcon(1);
	}
}

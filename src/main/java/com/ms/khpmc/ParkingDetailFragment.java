/*
 * Shows one car park from the "everything" argument in seven text views. It adds a phone button
 * that offers to open the dialer, plus two menu items: a heart that toggles the favourite row
 * through SqliteController, and a back item that pops to "ParkingDetail". The menu callbacks read
 * everything and rootView, so onCreateView must have run before them. rootView is static, outlives
 * each instance, and is reinflated on every onCreateView.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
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

import com.ms.khpmc.SQLite.SqliteController;

import java.util.HashMap;

/**
 * Shows one parking lot's fields from a single "///"-joined argument and lets the user add it to
 * or remove it from the favourites table.
 */
@SuppressLint("NewApi")
public class ParkingDetailFragment extends Fragment {
	/**
	 * Static, so it keeps the last inflated view across instances of this fragment.
	 */
	private static View rootView;
	TextView Pname, Pnum, Ptime, Ptel, Pfee,Paddress,Ptype;
	/**
	 * everything holds the split fields; everythingString keeps the whole argument so it can be
	 * stored as peverything.
	 */
	String everything[],everythingString;
	ImageView  PtelButton;
	LayoutInflater inflater;
	ViewGroup container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the static view left by an earlier instance is
		// detached from its old container first.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		this.inflater = inflater;
		this.container = container;

		try {
			rootView = inflater.inflate(R.layout.fragment_parking_detail,
					container, false);
		} catch (InflateException e) {
		}
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		// Fields of the parking lot arrive as one "///"-separated string
		everythingString = this.getArguments().getString("everything");
		// Indexes read below are 0, 2, 3, 4, 5, 6, 11 and 12, so the string must split into at
		// least 13 parts or setText throws ArrayIndexOutOfBoundsException. split drops trailing
		// empty strings, so empty last fields also shorten the array.
		everything = everythingString.split("///");
		Pname = (TextView) rootView.findViewById(R.id.Pname);
		Pnum = (TextView) rootView.findViewById(R.id.Pnum);
		Ptime = (TextView) rootView.findViewById(R.id.Ptime);
		Ptel = (TextView) rootView.findViewById(R.id.Ptel);
		Pfee = (TextView) rootView.findViewById(R.id.Pfee);
		Paddress = (TextView) rootView.findViewById(R.id.Paddress);
		Ptype = (TextView) rootView.findViewById(R.id.Ptype);
		PtelButton = (ImageView) rootView.findViewById(R.id.PtelButton);

		// Same field positions the map info windows use: 2 name, 3 address, 4 fee, 5 spaces, 6
		// telephone, 11 hours, 12 type.
		Pname.setText(everything[2]);
		Pnum.setText(everything[5]);
		Ptime.setText(everything[11]);
		Ptel.setText(everything[6]);
		Pfee.setText(everything[4]);
		Paddress.setText(everything[3]);
		Ptype.setText(everything[12]);

		// The phone icon asks first, then opens the dialer with Ptel's current text.
		PtelButton.setOnClickListener(new callNumber());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 0 is routed to addLove in onOptionsItemSelected, and id 1 to the back action.
		MenuItem addLove = menu.add(0, 0, 0, "addLove");
		MenuItemCompat.setShowAsAction(addLove,
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

		// A new helper on each call; searchData opens the database itself.
		SqliteController controller = new SqliteController(rootView.getContext());
		// The icon shows the current state: add when everything[0] is not stored yet, delete when
		// it is.
		if (controller.searchData(everything[0]) == false) {
			addLove.setIcon(R.drawable.heart_add);
		}else{
			addLove.setIcon(R.drawable.heart_delete);
		}

		// Group and id 1, which onOptionsItemSelected sends to the back action.
		MenuItem addBack = menu.add(1, 1, 1, "addBack");
		addBack.setIcon(R.drawable.back);
		MenuItemCompat.setShowAsAction(addBack,
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			addLove(item);
			return true;
		case 1:
			// POP_BACK_STACK_INCLUSIVE removes the "ParkingDetail" entry itself as well as
			// everything above it.
			getActivity().getSupportFragmentManager().popBackStack("ParkingDetail",FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return true;
		// Only hides the up arrow. Returning true keeps the event from being handled further.
		case android.R.id.home:
			((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
			return true;
		default:
			// Any other id is left to the base class.
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Toggles the favourite. If absent, the row is inserted; otherwise it is deleted by the row id
	 * found for everything[0]. Each branch then sets the icon to match the new state.
	 */
	void addLove(MenuItem item) {

        SqliteController controller = new SqliteController(rootView.getContext());
		if (controller.searchData(everything[0]) == false) {
			HashMap<String, String> queryValues = new HashMap<String, String>();
			queryValues.put("pid", everything[0]);
			queryValues.put("pname", everything[2]);
			queryValues.put("pnum", everything[5]);
			// The whole joined string is stored alongside the three fields taken from it.
			queryValues.put("peverything", everythingString);
             
			controller.insertRoute(queryValues);
			Toast.makeText(getActivity(), "成功加入到最愛", Toast.LENGTH_SHORT)
					.show();
			item.setIcon(R.drawable.heart_delete);
		} else {
			// searchData just returned true, so getID finds the RouteId stored for this pid.
			String id = controller.getID(everything[0]);
			controller.deleteRoute(id);
			Toast.makeText(getActivity(), "已經從最愛刪除", Toast.LENGTH_SHORT).show();
			item.setIcon(R.drawable.heart_add);
		}
	}

	/**
	 * Builds a two-row dialog titled with the trimmed number from Ptel.
	 */
	private class callNumber implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Row 0 opens the dialer; row 1 only closes the dialog.
			String[] items = { "播打電話","取消" };
			

			AlertDialog.Builder itemDilog = new AlertDialog.Builder(
					getActivity());
			itemDilog.setTitle(Ptel.getText().toString().trim());
			itemDilog.setCancelable(true);
			itemDilog.setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// ACTION_DIAL only opens the dialer with the number filled in and
								// does not place the call.
								Intent callIntent = new Intent(
										Intent.ACTION_DIAL);
								// Uri.encode escapes characters such as '#' or spaces that would
								// otherwise change how the tel: URI is parsed.
								callIntent.setData(Uri.parse("tel:"
										+ Uri.encode(Ptel.getText().toString()
												.trim())));
								// Starts the dialer in its own task.
								callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(callIntent);
								break;
							case 1:
								break;

							}
						}
					});
			itemDilog.show();
		}

	}
}

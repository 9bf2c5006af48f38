/*
 * Inflates the about layout, turns on the options menu, and on resume clears MainActivity's title
 * and calls MainActivity.setIcon(5).
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("NewApi")
public class AboutFragment extends Fragment {

	/**
	 * Static, so every instance shares one view reference, replaced on each onCreateView.
	 */
	private static View rootView;
	LayoutInflater inflater;
	ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			rootView = inflater
					.inflate(R.layout.fragment_about, container, false);
		} catch (InflateException e) {

		}
		this.inflater = inflater;
		this.container = container;
		return rootView;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onOptionsItemSelected is not called for menu items.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.tv.setText("");
		MainActivity.setIcon(5);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Consumes the home press with no action, so the base handling does not run for it.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}

/*
 * Inflates the about layout as this screen's view and shows the "query_string" argument in a long
 * toast, keeping the inflater and container in fields.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

@SuppressLint("NewApi")
public class SearchFragment extends Fragment {
	private static View rootView;
    LayoutInflater inflater;
    ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// If inflation throws InflateException, the static rootView keeps the view stored by
			// an earlier call, or null on the first, and that is what is returned.
			rootView = inflater.inflate(R.layout.fragment_about, container,
					false);
		} catch (InflateException e) {
		}
		this.inflater = inflater;
		this.container = container;
		// Requires arguments to have been set on the fragment; getArguments() otherwise returns
		// null and this line throws.
		String query = getArguments().getString("query_string");
		Toast.makeText(getActivity(), query, Toast.LENGTH_LONG).show();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}

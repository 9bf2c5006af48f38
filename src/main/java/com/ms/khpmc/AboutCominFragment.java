/*
 * Shows the bundled help.html page in a WebView and sets MainActivity's action bar for up
 * navigation without a title. onCreateView inflates the layout, stores the inflater and container,
 * then calls inintview, which needs rootView already set. The WebView stays hidden until loading
 * progress passes 40, and each resume clears the shared title text.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AboutCominFragment extends Fragment {
	private View rootView;

	WebView helpwebview;
	String currentURL = "file:///android_asset/help.html";
	LayoutInflater inflater;
	ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			rootView = inflater.inflate(R.layout.apphelp_webview, container,
					false);
		} catch (InflateException e) {

		}

		((MainActivity) getActivity()).getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

		this.inflater = inflater;
		this.container = container;
		// Must run after inflation, since inintview looks up the WebView inside rootView.
		inintview();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainActivity.tv is static, so this clears title text that other screens set on their own
		// resume.
		MainActivity.tv.setText("");
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void inintview()
	{
		helpwebview = (WebView) rootView.findViewById(R.id.helpwebview);
		helpwebview.getSettings().setJavaScriptEnabled(true);
		helpwebview.getSettings().setSupportZoom(true);
		helpwebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		helpwebview.setInitialScale(100);
		helpwebview.getSettings().setLoadWithOverviewMode(true);
		helpwebview.getSettings().setUseWideViewPort(true);
		helpwebview.getSettings().setBuiltInZoomControls(true);
		helpwebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// progress runs from 0 to 100, so the page appears at the first report above 40,
				// for example 41; later reports set VISIBLE again with no effect.
				if (progress > 40) {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		// Hidden before loadUrl so the page shows only once onProgressChanged reveals it.
		helpwebview.setVisibility(View.GONE);
		helpwebview.loadUrl(currentURL);		
	}
}

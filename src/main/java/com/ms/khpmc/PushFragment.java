/*
 * Builds a settings screen. onCreateView inflates the layout into a static view, sets up the host
 * MainActivity's action bar, then calls initView. initView finds the rows, reads the stored
 * "tcallset" value into boxxet, and gives each row a listener that calls MainActivity.displayView
 * with a fixed index. onResume sets the shared title text.
 */
package com.ms.khpmc;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ms.khpmc.SQLite.sql_tbset;

public class PushFragment extends Fragment {

	/**
	 * Static, so it outlives one fragment instance; when inflate throws an InflateException, the
	 * empty catch leaves the view from an earlier call in place.
	 */
	private static View rootView;
	LayoutInflater inflater;
	ViewGroup container;
	LinearLayout tbset_bt,morecarp,lsmsgmore,msgnew;

	sql_tbset setdb;
	/**
	 * Starts as "0" until initView replaces it with the stored value.
	 */
	String boxxet = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			rootView = inflater.inflate(R.layout.fragment_pushseting, container, false);
		} catch (InflateException e) {}
		
	       ((MainActivity) getActivity()).getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	       ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
	       ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	       ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
	       ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
	       ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

		 this.inflater=inflater;
		 this.container=container;
		 
		 // Must run after rootView is assigned, because initView looks up every child view in it.
		 initView();
	       
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not once at creation, so the heading is set again each time this
		// fragment returns to the foreground.
		MainActivity.tv.setText("設定");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Needs an inflated rootView and an attached activity. Each listener casts getActivity() to
	 * MainActivity only when clicked.
	 */
	public void initView() {
		
		// 設置
				tbset_bt = (LinearLayout) rootView.findViewById(R.id.tbset_bt);
	    morecarp = (LinearLayout) rootView.findViewById(R.id.morecarp);
	    lsmsgmore= (LinearLayout) rootView.findViewById(R.id.lsmsgmore);
	    msgnew= (LinearLayout) rootView.findViewById(R.id.msgnew);
	    
	 	setdb = new sql_tbset(getActivity());

		boxxet = setdb.get("tcallset");

		
		// Each listener passes its own number to displayView (8 here, then 16, 20, 18 and 19), and
		// MainActivity picks the screen from it.
		rootView.findViewById(R.id.bt_about).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	((MainActivity) getActivity()).displayView(8);
	        }
	    });
		rootView.findViewById(R.id.sm_appinfo).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	((MainActivity) getActivity()).displayView(16);
	        }
	    });
        msgnew.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
           	 ((MainActivity) getActivity()).displayView(20);
            }
        });
        
        morecarp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {        	
        	 ((MainActivity) getActivity()).displayView(18);
            }
        });
		
        lsmsgmore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
           	 ((MainActivity) getActivity()).displayView(19);
            }
        });
	}

}

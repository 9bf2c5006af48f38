/*
 * Shows one news item whose title, message and publication window arrive entirely in the fragment
 * arguments, with no network access. onCreateView inflates the layout, sets up the action bar,
 * turns the two timestamps into a single date range and fills three text views.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class NewsDetailFragment extends Fragment {
	private static View rootView;
	LayoutInflater inflater;
	ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			
		try {	
		 rootView = inflater.inflate(R.layout.fragment_news_detail,
					container, false);}
		 catch (InflateException e) {
			 // 生成失敗時沿用先前的畫面
		}
		
		this.inflater = inflater;
		this.container = container;
		
		// All four values come from the caller's Bundle, which must be set before the fragment is
		// shown.
		Bundle bundle=getArguments();
		String Title=bundle.getString("Title");
		String Message=bundle.getString("Message");
		String PublicON=bundle.getString("PublicON");
		String PublicOFF=bundle.getString("PublicOFF");


		TextView pname = (TextView) rootView.findViewById(R.id.pname);
		TextView datetime = (TextView) rootView.findViewById(R.id.datetime);

		TextView tv = (TextView) rootView.findViewById(R.id.tv);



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

		try {
		// Parsing and formatting both use the default time zone, so the calendar day is kept and
		// only the time part is dropped: a value shaped yyyy-MM-dd'T'HH:mm:ss becomes yyyy/MM/dd.
		SimpleDateFormat get_sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date dPublicON = get_sdf.parse(PublicON);
		Date dPublicOFF = get_sdf.parse(PublicOFF);
		SimpleDateFormat do_sdf = new SimpleDateFormat("yyyy/MM/dd");
		String dateString= do_sdf.format(dPublicON)+" - "+do_sdf.format(dPublicOFF);
		datetime.setText(dateString);
		} catch (ParseException e) {
		e.printStackTrace();
		}

		pname.setText(Title);
		tv.setText(Message);


		
		
		return rootView;
	}

	@Override
	public void onResume() {


		super.onResume();
		// Resets the activity's shared title and icon each time this screen becomes visible.
		MainActivity.tv.setText("最新消息");
		MainActivity.setIcon(3); // 更新瀏覽器圖示
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
		case android.R.id.home:

			// Returning true reports Up as handled here without navigating.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}

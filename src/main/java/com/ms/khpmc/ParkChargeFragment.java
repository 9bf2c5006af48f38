/*
 * Looks up unpaid parking fees by plate number and vehicle type. init wires a spinner whose
 * position is kept in cartype, and a button that checks the plate, hides the keyboard, builds a
 * GET URL, shows a dialog and runs the request on a new thread. The thread posts to httphander:
 * what 100 with the body in obj, or what 0 when the status is not 200 or an exception occurs. The
 * handler runs on the UI thread, dismisses the dialog, walks the XML with a pull parser and writes
 * one text block per ParkingFee record into cso_showbox. Every showmsg call replaces the shared
 * progressDialog field.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.khpmc.XMLParser.MyHttpClient;
import com.ms.khpmc.pop.fun;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;


import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("NewApi") public class ParkChargeFragment extends Fragment {
	private View rootView;
	LayoutInflater inflater;
	private ProgressDialog progressDialog;
	ViewGroup container;
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	        try{
	            rootView = inflater.inflate(R.layout.park_charge_webview,container,false);
	        }
	        catch(InflateException e){
	        	
	        }
	        
	        this.inflater = inflater;	        
	        this.container=container;
	        this.cso_showbox=(TextView) rootView.findViewById(R.id.cso_showbox);
	        init();	        
	        return rootView;
	  }
 /**
  * Zero-based spinner position, 0 until a selection arrives. The URL sends cartype+1, so the first
  * spinner item is sent as 1.
  */
 private int cartype;
private TextView cso_showbox;
private Handler httphander;

@SuppressLint("HandlerLeak") public void init(){	
	ImageView cso_imgbt = (ImageView) rootView.findViewById(R.id.cso_imgbt);	
	Spinner cso_cartype = (Spinner) rootView.findViewById(R.id.cso_cartype);

	cso_cartype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			   cartype=position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {} 	
	});	
	
	cso_imgbt.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {


			EditText cso_text_a = (EditText)rootView.findViewById(R.id.cso_text_a);

			
			// Only an exactly empty field is rejected; spaces alone pass through to the query.
			if(cso_text_a.getText().toString().equals(""))
			{				
				showmsg("請輸入車牌號。");
				return;
			}
			else
			{									
					cso_showbox.setText(getString(R.string.parkcharge_str) );
			     	
					cso_showbox.setTextColor(Color.BLACK);
				
					// peekDecorView returns null when the window has no decor yet, so the keyboard
					// is hidden only when there is a view to take its token from.
					View view = getActivity().getWindow().peekDecorView();  

					if (view != null) {  
					  InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
					  inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
					} 
					
				    String carid = cso_text_a.getText().toString();
				    try {
				    	// Encodes the plate for the query string. For example, "AB 12" becomes
				    	// "AB+12".
				    	carid = URLEncoder.encode(carid, "UTF-8");
				    } catch (UnsupportedEncodingException e) {
				    	e.printStackTrace();
				    }

				    final String url = "http://fee-query.example:8088/index_.jsp?select=21&carid=" + 
				    									carid + "&cartype=" + (	cartype +1 );
					
				    
				    // autoexits 0 keeps this dialog open until the handler dismisses it when the
				    // reply arrives.
				    showmsg("資料讀取中，請稍後.....",0);
				    
					// The request runs off the UI thread, and results reach the UI only through
					// httphander messages.
					new Thread() {
						public void run() {
							MyHttpClient httpclient = new MyHttpClient();
							HttpGet httpget = new HttpGet(url);
							HttpResponse httpresponse;

							
							try {
								httpget.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
								httpresponse = httpclient.execute(httpget);

								// A non-200 status is a failed request, as an exception is.
								if (httpresponse.getStatusLine().getStatusCode() == 200) {
									String respdb = EntityUtils.toString(httpresponse.getEntity(),"UTF-8");
									
									// obtainMessage takes a pooled Message already targeted at
									// httphander.
									Message msg = httphander.obtainMessage();
									msg.obj = respdb;									
									msg.what = 100;
									httphander.sendMessage(msg);
									
								} else {
									httphander.sendEmptyMessage(0);
								}

							
							} catch (Exception e) {
								Message msg = httphander.obtainMessage();
								msg.what = 0;
								httphander.sendMessage(msg);
								
								e.printStackTrace();
							}
							
								
						}						
					}.start();

			}
		}
	});
	
	
	// Created without a Looper argument inside init, which runs from onCreateView on the UI
	// thread, so handleMessage runs there. The click listener reads the field at click time, so
	// assigning it after the listener is set is fine.
	httphander = new Handler(){
	
			@Override
			public void handleMessage(Message msg) {
				// Dismisses whatever dialog the field holds now, which is the one shown by the
				// most recent showmsg call.
				progressDialog.dismiss();
				// The screen was left before the reply came: there is nothing to show it on.
				if (!isAdded()) {
					return;
				}
				
			if(msg.what == 0){	
				Toast.makeText(getActivity().getBaseContext(), "暫時無法查詢" , Toast.LENGTH_SHORT).show();
				}
				
			else
			{

					InputStream inputStream = new ByteArrayInputStream(msg.obj.toString().getBytes());	
									
									

		
					String textshow = "";
					String paymay = "";
					String tkt_no = "";	
					String parkdatetime ="";
					String lim_dt ="";
					
						 try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(inputStream, "UTF-8");
	
						// Fields are collected on start tags and printed on the matching
						// ParkingFee end tag, one block per record.
						for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								// Resetting at each record start means a record missing an element
								// prints an empty value, not the previous record's value.
								if (parser.getName().equals("ParkingFee")) {									
									
									paymay = "";
									tkt_no = "";									
									parkdatetime ="";
									lim_dt ="";

								}else if (parser.getName().equals("paymay")) {
									// next moves onto the element's text. For an empty element it
									// lands on END_TAG instead, where getText returns null.
									parser.next();
									paymay= parser.getText();
								}else if (parser.getName().equals("tkt_no")) {
									parser.next();
									tkt_no= parser.getText();	
								}else if (parser.getName().equals("parkdatetime")) {
									parser.next();
									parkdatetime= parser.getText();
								}else if (parser.getName().equals("lim_dt")) {
									parser.next();
									lim_dt= parser.getText();
								}else if (parser.getName().equals("calpay")) {
									parser.next();
								}else if (parser.getName().equals("caltkt")) {
									parser.next();
									String caltkt = parser.getText();	
									if (caltkt==null)
									{
										// 遺失
										
									}
								}	
								break;
							case XmlPullParser.END_TAG:
								// For example, two ParkingFee records produce two blocks of four
								// lines, each block followed by the dashed separator.
								if (parser.getName().equals("ParkingFee")) {
									textshow+= "單號：" + tkt_no + "\n";
									textshow+= "停車時間：" + parkdatetime + "\n";				
									textshow+= "繳費期限：" + lim_dt + "\n";				

									textshow+= "金額：" + paymay + "\n----------------------------------\n\n";									
								}
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that is not the fee list says nothing about the fees.
						Toast.makeText(getActivity().getBaseContext(), "暫時無法查詢" , Toast.LENGTH_SHORT).show();
						return;
					}	
			
				// When no ParkingFee record is closed, the text stays empty and the no-data
				// notice is shown.
				if(textshow.equals(""))
				{
				
					textshow = "查無資料...\n----------------------------------\n\n";
					
					fun.showmsgbx(getActivity(), "提示","無欠費資料。\n" + "註：查詢結果不含當日停車紀錄。 ");
				}
								
				// The footer string is appended to every outcome that reaches this point, with or
				// without records.
				textshow += getString(	R.string.parkcharge_str);				
				cso_showbox.setText(textshow);
				cso_showbox.setTextColor(Color.BLACK);						
			}
			}			
	};
		
	}
/**
 * Shorthand for a dialog that closes by itself after 3 seconds.
 */
public void showmsg(String str)
{
	showmsg(str,3);
}
	
public void showmsg(String str,final int autoexits)
{

	progressDialog = new ProgressDialog(getActivity());				
	progressDialog.setTitle("提示");
	progressDialog.setMessage(str);
	progressDialog.setIndeterminate(true);
	progressDialog.setCancelable(true);
	progressDialog.show();
	// autoexits is in seconds. A value of 0 or less leaves dismissal to the caller. The sleeping
	// thread dismisses the dialog it was started for.
	if(autoexits >0)
	{
		final ProgressDialog shown = progressDialog;
		new Thread() {
			public void run() {
				try{
					    // Seconds are converted to milliseconds, so 3 becomes 3000. An interrupt
					    // ends the wait early, and the dialog is still dismissed.
					    Thread.sleep(autoexits * 1000);
				}catch (InterruptedException e) {
					    e.printStackTrace();
				}
					shown.dismiss();
				}
			}.start();
	}
}


@Override   
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
	super.onCreateOptionsMenu(menu, inflater);
}
@Override   
public void onCreate(Bundle savedInstanceState){
	// The host is told that this fragment contributes options so that onOptionsItemSelected
	// receives presses.
	super.onCreate(savedInstanceState);
	// 做完這行之後，會呼叫下方 override 的 onCreateOptionsMenu()
	setHasOptionsMenu(true);
}

@Override
	public void onResume() {
		super.onResume();
		// Sets the screen title through a static TextView on MainActivity each time this fragment
		// becomes visible.
		MainActivity.tv.setText("停車費查詢");		
		MainActivity.setIcon(2);			
	}
@Override   
public boolean onOptionsItemSelected(MenuItem item){
	switch(item.getItemId()){
	// The home press is consumed here; other items go to the superclass.
	case android.R.id.home:
		return true;
	default:
		return super.onOptionsItemSelected(item);
	}
}
	
	
}

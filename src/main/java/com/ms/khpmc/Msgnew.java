/*
 * Downloads a list of news messages as XML, shows them in a ListView, and opens a detail fragment
 * when one is tapped. onCreateView inflates the layout, shows a progress dialog, creates a Handler
 * on the main thread and then calls getdate. getdate's worker thread parses the response into
 * itemdb objects in the static dblist and posts message 100 to that Handler. The Handler closes
 * the dialog and, if any items were read, binds them through MsgListAdapter. Each row carries its
 * msgid as a view tag, which the row's click handler passes to Msgnew_show in a back-stack
 * transaction.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.khpmc.XMLParser.HttpUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Msgnew extends Fragment {
private ProgressDialog progressDialog;  //菊花

private static View rootView;



private MsgListAdapter la;
private Handler  httphander;
private static ListView mlist;
private static String msgListUrl="http://203.0.113.10:8089/news/msgapi.php?ac=list";
/**
 * Static and shared with the worker thread, which replaces it with a new list on each fetch before
 * the Handler reads it.
 */
private static ArrayList<itemdb> dblist=null;






	public Msgnew() {
		// Empty constructor required for fragment subclasses
	}
	
	
	
	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {	
			 // rootView is static, so on an InflateException it keeps whatever an earlier call
			 // left there.
			 rootView = inflater.inflate(R.layout.msgnew_list, container, false);}
		 catch (InflateException e) {
		 }	
        
        mlist=(ListView) rootView.findViewById(R.id.listView1);
        
 
        
        progressDialog = new ProgressDialog(getActivity());  //菊花
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
        
        //建立HANDLER 來處理多執行緒的切換
        httphander=new Handler() {

          // Runs on the main thread, where the Handler was created, so it may touch the dialog and
          // list even though the message comes from the worker thread.
          @Override
          public void handleMessage(Message msg) {
  								
  		 
  			// Message 100 is sent even when the fetch or the parse failed. With an empty list the
  			// dialog closes and no list is shown.
  			if (msg.what == 100) {    
  				progressDialog.dismiss();
  				//數據庫內有資料
  				if (dblist.size()>0 )
  				{
  					try {
  						
  						
  			        
  					    la=new MsgListAdapter(getActivity(), R.layout.msgnew_item_layout, dblist);  //自定義AdapterView 來產生 listView內容
  					    mlist.setAdapter(la);
  						
  					
  						
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
  				
  				}
  			}



  		}
  	};
  	
  	
  	// Must follow the Handler's creation, because the worker thread posts its result through
  	// httphander.
  	getdate();
  	
  
		return rootView;
	}



	

	
	

   	
    public void getdate()
    {
    	
    	new Thread(){
			
			    
				@Override
				public void run(){

					
				 
						
						
						
						dblist = new ArrayList<itemdb>();
					
						InputStream conn=HttpUtils.getXML(msgListUrl);
						try {
							XmlPullParser parser = Xml.newPullParser();
							parser.setInput(conn, "UTF-8");
							int event = parser.getEventType();

							itemdb oneitem=null;	
							// Example: take a list element holding msgid 7 and msgtitle Hi. Its
							// start tag creates an item, the msgid start tag steps onto its text
							// and stores 7, msgtitle stores Hi, and the closing list tag adds the
							// item to dblist.
							while (event != XmlPullParser.END_DOCUMENT) {

								switch (event) {
								case XmlPullParser.START_TAG:

									if (parser.getName().equals("list")) {
										oneitem = new itemdb();

									} else if (parser.getName().equals("msgid")) {
										// next() moves from the start tag to its text node, which
										// getText returns; the loop's own next() then lands on the
										// matching end tag.
										parser.next();
										// A non-numeric msgid throws NumberFormatException, which
										// ends parsing in the catch below; items already added
										// stay in dblist.
										oneitem.msgid=Integer.parseInt(parser.getText());
									}  
									else if (parser.getName().equals("msgtitle")) {
										parser.next();
										oneitem.msgtitle=parser.getText();

									} 
									else if (parser.getName().equals("summary")) {
										parser.next();
										oneitem.summary =parser.getText();
									} 
									else if (parser.getName().equals("adddate")) {
										parser.next();
										oneitem.adddate =parser.getText();
									} 
									else if (parser.getName().equals("readnum")) {
										parser.next();
										oneitem.readnum =Integer.parseInt(parser.getText());
									} 
									
									
									break;

								case XmlPullParser.END_TAG:

									if (parser.getName().equals("list")) {

										// Items join dblist only at the closing list tag, so an
										// item cut off by a parse error is dropped.
										dblist.add(oneitem);
										
										oneitem=null;

									}
									break;
								default:
									break;
								}

								event = parser.next();

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msghttp = httphander.obtainMessage();
						msghttp.what = 100;
						httphander.sendMessage(msghttp);
				
			 }
			
		}.start();
    	
    	
    	
    }
    
    
    
    /**
     * Field defaults of empty text and zero are what a row shows when the XML leaves a tag out.
     */
    public static class itemdb
    {
    	public int msgid=0;
    	public String msgtitle="";
    	public String summary="";
    	public int readnum=0;
    	public String adddate="";
    }
    
    

    public class MsgListAdapter extends ArrayAdapter<itemdb> {

    	int layoutResourceId;
    	Context mContext;
    	ArrayList<itemdb> data=null;

    	
    	public MsgListAdapter(Context context, int layoutId,
    			ArrayList<itemdb> fetchedData) {
    		super(context, layoutId, fetchedData);
    		layoutResourceId = layoutId;
    		mContext = context;
    		this.data=fetchedData;
    		

    	
    	}

    	@SuppressLint("ViewHolder")
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View row = convertView;

    		// Recycled rows keep their old text, tag and listener, so every field below is rebound
    		// on each call.
    		if (row == null) {
    			row = ((Activity)mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
    		}

    		
    		TextView msgtitle=(TextView) row.findViewById(R.id.msgtitle);
    		TextView msgsummary=(TextView) row.findViewById(R.id.msgsummary);
    		TextView readnum=(TextView) row.findViewById(R.id.readnum);
    		TextView adddate=(TextView) row.findViewById(R.id.adddate);
    		
    		msgtitle.setText(data.get(position).msgtitle);
    		msgsummary.setText(data.get(position).summary);
    		readnum.setText(data.get(position).readnum+"");
    		adddate.setText(data.get(position).adddate);
    		// The tag is an autoboxed Integer that onClick unboxes, so the listener always reads
    		// the msgid of the row's current item even after recycling.
    		row.setTag(data.get(position).msgid);
    		
    		
    		
    		//設置監聽
    		row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					int msgid=(Integer) view.getTag();
					
					Msgnew_show msgnew_show = new Msgnew_show();
				
					Bundle bundle=new Bundle();
					bundle.putInt("msgid", msgid);
					msgnew_show.setArguments(bundle);
					
					FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
					// Replace whatever is in the fragment_container view with this fragment,
					// and add the transaction to the back stack
					fragmentTransaction.replace(R.id.frame_container, msgnew_show);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); //淡出淡入效果
					fragmentTransaction.addToBackStack("Msgnew_show");

					// Commit the transaction
					fragmentTransaction.commit();
					
					
					
				}
			});
    		
    		
    		
    		return row;

    	}
    	
    }
    
    @Override
	public void onResume() {
		super.onResume();
		MainActivity.tv.setText("最新消息");
		
		
		
		
	}
    
    @Override
	public void onPause() {
		super.onPause();
	}
	
    
}

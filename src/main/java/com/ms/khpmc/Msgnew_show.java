/*
 * Shows one news message fetched by its msgid. onCreateView reads msgid from the fragment
 * arguments, builds the show URL, finds the three text views and creates a main-thread Handler
 * before getData starts a worker thread. The worker parses the XML into the title, the content and
 * a combined read-count and date string. It then sends 101 on success or 0 on any exception; the
 * Handler closes the dialog for either and fills the views only for 101.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.khpmc.XMLParser.HttpUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class Msgnew_show extends Fragment {
private ProgressDialog progressDialog;  //菊花
private static View rootView;

private static String msgShowUrl="";
private Handler  httphander;
private String smsgtitle_str;
private String sreadnum_str;
private String smsgcontent_str;
private TextView smsgtitle;
private TextView sreadnum;
private TextView smsgcontent;

	public Msgnew_show() {
		// Empty constructor required for fragment subclasses
	}
	
	
	
	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {	
			 rootView = inflater.inflate(R.layout.msgnew_show_layout, container, false);}
		 catch (InflateException e) {
		 }	
        

        progressDialog = new ProgressDialog(getActivity());  //菊花
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		Bundle bundle=getArguments();
	    // Arguments must be set before the fragment is shown, as Msgnew's row click does; getInt
	    // yields 0 if the key is absent.
	    int msgid=bundle.getInt("msgid");
	    msgShowUrl="http://203.0.113.10:8089/news/msgapi.php?ac=show&msgid="+msgid;
	    
	    smsgtitle= (TextView) rootView.findViewById(R.id.smsgtitle);
	    sreadnum= (TextView) rootView.findViewById(R.id.sreadnum);
	    smsgcontent= (TextView) rootView.findViewById(R.id.smsgcontent);
        
        //建立HANDLER 來處理多執行緒的切換
      	httphander=new Handler() {

      	@Override
  		public void handleMessage(Message msg) {

  			// For message 0 the views keep their layout text; only 101 copies the parsed strings
  			// in.
  			progressDialog.dismiss();
  			if (msg.what == 101) {    
  				smsgtitle.setText(smsgtitle_str);
  				
  				sreadnum.setText(sreadnum_str);
  			    smsgcontent.setText(smsgcontent_str);

  			
  			
			
  			}
  		}
      	};
      	
      	
      	// Called last, after httphander is assigned, because the worker posts through it.
      	getData();
        
        
		return rootView;
	}
	
	

	
	@Override
	public void onResume() {
		super.onResume();

		MainActivity.tv.setText("消息查看"); 	
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	
    public void getData()
    {
    	
    	new Thread(){
			
			    
				@Override
				public void run(){

					InputStream conn=HttpUtils.getXML(msgShowUrl);
					    // Reset before parsing because readnum and adddate append to it rather
					    // than replace it.
					    sreadnum_str="";
						
						try {
							XmlPullParser parser = Xml.newPullParser();
							parser.setInput(conn, "UTF-8");
							int event = parser.getEventType();

							while (event != XmlPullParser.END_DOCUMENT) {

								switch (event) {
								case XmlPullParser.START_TAG:

									
									
									 // Each branch calls next() to step from the start tag to its
									 // text; tags not named here are skipped.
									 if (parser.getName().equals("msgtitle")) {
										parser.next();
										smsgtitle_str=parser.getText();

									} 
									else if (parser.getName().equals("msgcontent")) {
										parser.next();
										smsgcontent_str =parser.getText();
									} 
									else if (parser.getName().equals("readnum")) {
										parser.next();
										// Example: readnum 12 followed by adddate X gives "
										// 閱讀數：12   發布時間：X"; the two parts appear in the order
										// their tags occur.
										sreadnum_str =sreadnum_str+"   閱讀數："+parser.getText();
									} 
									else if (parser.getName().equals("adddate")) {
										parser.next();
										sreadnum_str =sreadnum_str+"   發布時間："+parser.getText();
									} 
									
								
									
									break;

								default:
									break;
								}

								event = parser.next();

							}

							// 只在解析成功時通知畫面更新
							Message msghttp = httphander.obtainMessage();
							msghttp.what = 101;
							httphander.sendMessage(msghttp);

						} catch (Exception e) {
							e.printStackTrace();
							// any other message closes the dialog
							httphander.sendEmptyMessage(0);
						}
				
			 }
			
		}.start();
    	
    }
    
}

/*
 * Lets the user manage the licence plates that get parking-fee push notices from a remote server,
 * keyed by a device token. onCreateView loads the token, then initView wires the views and the
 * Handler, and showlist requests the list. Every request goes through setToServer, which runs an
 * HTTP GET off the UI thread and posts the body to httphander under a task code: 100 add, 101
 * list, 102 remove, 103 toggle push. The handler turns a list reply into rows via formatxmlshow,
 * or reads a numeric result and reloads the list. progressDialog is created by showlist and reused
 * by the add and row buttons, so showlist must have run before those are pressed.
 */
package com.ms.khpmc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ms.khpmc.SQLite.sql_tbset;
import com.ms.khpmc.pop.fun;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class CarIDListFragment extends Fragment {
	/**
	 * Static, so it is shared by all instances; initView looks up every view from it.
	 */
	private static View rootView;
	Button addnewbt;
	EditText caridinput;
	ListView caridlist;
	ViewGroup container;
	private Handler httphander;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> dblist = null;
	/**
	 * Static adapter, replaced only by a list reply that holds at least one plate.
	 */
	public static CarIdListAdapter cidla;
	private ProgressDialog progressDialog;
	/**
	 * Zero-based spinner position; it is sent as car_type = position + 1, so the first entry sends
	 * 1.
	 */
	private int cartype;
	/**
	 * Must be non-empty for any request to be sent.
	 */
	String token = "";

	public CarIDListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			rootView = inflater.inflate(R.layout.carid_layout, container, false);
		} catch (InflateException e) {
		}

		this.inflater = inflater;
		this.container = container;
		sql_tbset db = new sql_tbset(getActivity());
		token = db.get("Token");
		// Null, "0" and "" all count as having no token.
		if (token == null || token.equals("0") || token.equals(""))
		{
			// Falls back to the push SDK's registration ID and stores it for later launches; if
			// that ID is empty too, every request is refused with a toast.
			token = JPushInterface.getRegistrationID(getActivity());
			db.set("Token", token);
		}

		// initView must come first: showlist's request posts to httphander, which initView
		// creates.
		initView();
		showlist();
		fun.showmsgbx(getActivity(), "提示", "『停車費推播通知』啟用後，繳費截止日前2天會自動接收未繳費通知，但此項貼心的服務不論是否收到通知，都不能做為繳費逾期未繳而免罰的依據。");
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	public void initView()
	{
		caridinput = (EditText) rootView.findViewById(R.id.caridinput);
		addnewbt = (Button) rootView.findViewById(R.id.addnewbt);
		caridlist = (ListView) rootView.findViewById(R.id.caridlist);
		Spinner cso_cartype = (Spinner) rootView.findViewById(R.id.cartype);

		cso_cartype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cartype = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		
		addnewbt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String carid = caridinput.getText().toString();
				// Needs exactly one hyphen between two non-empty parts: "ABC-1234" splits into 2
				// and passes, "ABC1234" gives 1 part and "ABC-" gives 1 (split drops the trailing
				// empty string), so both are rejected.
				String[] parts = carid.split("-");
				if (!carid.equals("") && parts.length == 2)
				{
					if(!token.equals(""))
					{
						// Reuses the dialog that showlist created.
						progressDialog.setTitle("讀取中");
						progressDialog.setMessage("資料寫入中，請稍後....");
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(true);
						progressDialog.show();
						setToServer("http://parking-api.example:8088/?select=10&token="+ token + "&carid=" + Uri.encode(carid)+"&type=a&car_type="+(cartype+1), 100);
					}else{
						Toast.makeText(getActivity().getBaseContext(), "錯誤，未獲得訊息！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity().getBaseContext(), "請輸入您的車牌號！",
		                    Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Built on the UI thread, so handleMessage runs there even though setToServer posts from a
		// worker thread.
		httphander = new Handler(){
			public void handleMessage(Message msg)
			{
				// No reply: the request failed or the server did not answer 200.
				if(msg.obj == null)
				{
					progressDialog.dismiss();
					Toast.makeText(getActivity().getBaseContext(), "錯誤，未獲得訊息！", Toast.LENGTH_SHORT).show();
				}else if(msg.what == 101)
				{
					// formatxmlshow dismisses the dialog itself.
					formatxmlshow(msg.obj.toString());
				}else{
					progressDialog.dismiss();
					// Replies to 100, 102 and 103 carry a number; a value above 0 means the server
					// accepted the change.
					int result_flag = Integer.parseInt(((String)msg.obj).trim());
					if(result_flag > 0)
					{
						// The input is cleared only after a successful add, not after a remove or
						// toggle.
						if(msg.what == 100)caridinput.setText(null);
						// Any successful change reloads the whole list from the server.
						showlist();
					}else{
						String toastmsg = "車牌號新增失敗！";
						if(msg.what == 102)toastmsg = "車牌號移除失敗！";
						if(msg.what == 103)toastmsg = "車牌號修改推播失敗！";
						Toast.makeText(getActivity().getBaseContext(),
								toastmsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	
	/**
	 * The task code comes back as msg.what so the handler knows which request answered; a non-200
	 * status or an exception sends an empty message whose obj is null.
	 */
	public void setToServer( final String url, final int task){
		
		new Thread(){
			public void run(){
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				try {
					httpget.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");       
					HttpResponse response = httpclient.execute(httpget);
					
					if(response.getStatusLine().getStatusCode() == 200)
	                {
						
						HttpEntity entity = response.getEntity();
						// The body is decoded as UTF-8 before it is posted.
						String respdb = EntityUtils.toString(entity,HTTP.UTF_8);
						Message msg = httphander.obtainMessage();
						msg.obj = respdb;
						msg.what = task;
						httphander.sendMessage(msg);
						
	                }else{
						httphander.sendEmptyMessage(task);
	                }

				} catch (Exception e) {
					e.printStackTrace();
					httphander.sendEmptyMessage(task);
				}
			}
		}.start();
	}
	
	public void formatxmlshow(String xmlContent) {
		// A fresh list each call, so the adapter built from the previous reply keeps its own data.
		dblist = new ArrayList<HashMap<String, String>>();
		InputStream ins_nocode = new ByteArrayInputStream(xmlContent.getBytes());
		XmlPullParser xml_parser= Xml.newPullParser();
		HashMap <String ,String>map = null;
		
			try {
				xml_parser.setInput(ins_nocode, "UTF-8");
				int eventType = xml_parser.getEventType();
				
				// A PushCarId start tag opens a map, carid and push_key text go in under "Carid"
				// and "push_key", and the PushCarId end tag appends the map. For example,
				// <PushCarId><carid>ABC-1234</carid><push_key>1</push_key></PushCarId> yields one
				// row {Carid=ABC-1234, push_key=1}.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ( xml_parser.getName().equals("PushCarId")) {
							map = new HashMap<String ,String>();
						}else{
							if(xml_parser.getName().equals("carid")) {
								// Steps onto the text event so getText returns the element's
								// content.
								xml_parser.next();
								map.put("Carid", xml_parser.getText());
							}else if(xml_parser.getName().equals("push_key")) {
								xml_parser.next();
								map.put("push_key", xml_parser.getText());
							}
						}
					   break;
					case XmlPullParser.END_TAG:
						if (xml_parser.getName().equals("PushCarId")) {
							dblist.add(map);
							map = null;
						}
						break;
				}
				eventType =  xml_parser.next();
			}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		progressDialog.dismiss();
		// The old adapter is emptied first, so a reply with no plates leaves the list blank
		// instead of showing stale rows.
		if(cidla!=null){
			cidla.notifyDataSetChanged();
			cidla.clear();
		}
		if(dblist.size() > 0){
			cidla = new CarIdListAdapter(getActivity(), R.layout.carid_item_layout, dblist);
			caridlist.setAdapter(cidla);
		}
	}
	
	public void showlist()
	{
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		if(!token.equals(""))
		{
			setToServer("http://parking-api.example:8088/?select=12&token=" + token, 101);
		}else{
			Toast.makeText(getActivity().getBaseContext(), "錯誤，未獲得訊息！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each row shows a plate; a push_key of "0" means push is off, drawn in red, and its button
	 * offers to turn push on.
	 */
	public class CarIdListAdapter extends ArrayAdapter<HashMap<String, String>>{

	    Context mContext;
	    int layoutResourceId;
	    ArrayList<HashMap<String, String>> data = null;
	    
	    public CarIdListAdapter(Context mContext, int layoutResourceId, ArrayList<HashMap<String, String>> data){
	        super(mContext, layoutResourceId, data);

	        this.layoutResourceId = layoutResourceId;
	        this.mContext = mContext;
	        this.data = data;
	    }

	    @SuppressLint("ViewHolder")
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        // mContext must be an Activity for this cast; the fragment passes getActivity().
	        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
	        // Recycled rows are reused, so text, colour and listeners are set on every call to
	        // match the current position.
	        if(row == null)
	        {
	            row = inflater.inflate(layoutResourceId, parent,false);
	        }
	        TextView show_carid = (TextView)row.findViewById(R.id.show_carid);
	        show_carid.setText(data.get(position).get("Carid"));
	        if(data.get(position).get("push_key").equals("0"))
	        {
	        	show_carid.setTextColor(Color.RED);
	        }else{
	        	show_carid.setTextColor(Color.BLACK);
	        }
	        Button delcarid_bt = (Button)row.findViewById(R.id.delcarid_bt);
	        Button disable_bt = (Button)row.findViewById(R.id.disable_bt);
	        // Both buttons share one listener class, which tells them apart by view id.
	        delcarid_bt.setOnClickListener(new removecid(position));
	        disable_bt.setText(data.get(position).get("push_key").equals("0")?"設定為推播":"設定為不推播");
	        disable_bt.setOnClickListener(new removecid(position));
	        return row;
	    }

	    /**
	     * Holds the row position, asks for confirmation, then sends either a remove (102) or a
	     * push toggle (103) for that row's plate.
	     */
	    private class removecid implements View.OnClickListener{
	        
			int pid;
	        removecid(int pid){
	            this.pid = pid;
	        }
	        
	        @Override
	        public void onClick(View v) {
	        	String title = "移除車牌，您要移除這筆資料嗎?";
	        	if(v.getId() == R.id.disable_bt)
	        	{
	        		// The message names the opposite of the current state, which is the state the
	        		// toggle will set.
	        		title = "設定狀態，您是否要修改這筆資料為"+(data.get(pid).get("push_key").equals("0")?"推播":"不推播")+"?";
	        	}
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
				alertDialogBuilder.setMessage(title).setCancelable(false)
					.setPositiveButton("確定",new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog,int id) {
							progressDialog.setTitle("提示");
							progressDialog.setMessage("資料送出，請稍後....");
							progressDialog.setIndeterminate(true);
							progressDialog.setCancelable(true);
							progressDialog.show();
							if(!token.equals("")){
								if(v.getId() == R.id.disable_bt)
								{
									// Sends the flipped flag: "0" becomes "1", and any other value
									// becomes "0".
									setToServer("http://parking-api.example:8088/?select=13&token=" 
									+ token +"&carid=" 
									+ Uri.encode(data.get(pid).get("Carid"))
									+ "&push_key="
									+ (data.get(pid).get("push_key").equals("0")?"1":"0"), 103);
								}else{
									// Remove request; success is handled by the same reload path
									// as an add.
									setToServer("http://parking-api.example:8088/?select=11&token=" 
									+ token +"&carid=" 
									+ Uri.encode(data.get(pid).get("Carid")), 102);
								}
							}else{
								Toast.makeText(getActivity().getBaseContext(), "錯誤，未獲得訊息！", Toast.LENGTH_SHORT).show();
                            }
                        }
					});
				alertDialogBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
                    }
				});
 
				AlertDialog alert = alertDialogBuilder.create();
 
				alert.show();
	        }
	        
	    }
	}
	
}

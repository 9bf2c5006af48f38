/*
 * Shows a list of news items fetched as XML from a web service. onCreateView inflates the layout,
 * prepares a progress dialog and the action bar, then starts ParserTask. The task downloads the
 * text through downloadUrl off the UI thread, converts it with org.json's XML class, and flattens
 * each "Content" entry under "data" into a map of five string fields. onPostExecute gives that
 * list to NewsListAdapter and closes the dialog. Tapping a row makes goDetail read the map at that
 * position from the shared result field and open NewsDetailFragment with those fields as
 * arguments.
 */
package com.ms.khpmc;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ms.khpmc.adapter.NewsListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class NewsFragment extends Fragment{
	private ProgressDialog progressDialog;
	/**
	 * Static, so it is shared by every instance, and each onCreateView call overwrites it.
	 */
	private static View rootView;
	private LayoutInflater inflater;
	ListView routeList;
	/**
	 * The task parses the reply as XML whose root element is "data" with one or more "Content"
	 * children.
	 */
	String 	allNewsUrl = "http://203.0.113.10/datapool/getxml/scrolltext";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		this.inflater = inflater;
		try {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.fragment_news_list, container,
					false);
		} catch (InflateException e) {

		}


		this.routeList = (ListView) rootView.findViewById(R.id.newsList);		
		// ParserTask.onPreExecute shows this dialog and onPostExecute dismisses it. Because it is
		// cancelable, the user can close it with Back while the task keeps running.
		progressDialog = new ProgressDialog(getActivity());				
		progressDialog.setTitle("讀取中");
		progressDialog.setMessage("資料讀取中，請稍後....");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		
		
		((MainActivity) getActivity()).getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		
		// The task starts every time the view is created. After returning from the detail screen
		// through the back stack, the view is rebuilt and the list is fetched again.
		ParserTask roadParserTask = new ParserTask();
		roadParserTask.execute(allNewsUrl);

		this.routeList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				parent.requestFocusFromTouch();
				goDetail(position);
			}
		});


		return rootView;
	}

	 @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
	        super.onCreateOptionsMenu(menu, inflater);
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);
	        // 做完這行之後，會呼叫下方 override 的 onCreateOptionsMenu()
	        setHasOptionsMenu(true);
	    }	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item){
	        switch(item.getItemId()){
	        // Consumes the up/home press here so it does no more than be swallowed; every other
	        // item goes to the superclass.
	        case android.R.id.home:
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
	/**
	 * Holds null until the first task runs, and doInBackground replaces it with a new list on each
	 * run. goDetail reads it by list position.
	 */
	ArrayList<HashMap<String, String>> result;
	void goDetail(int pos) {
		Fragment fragment = new NewsDetailFragment();
		Bundle args = new Bundle();

		
		// doInBackground puts all five keys into every map it adds, so these lookups find a value
		// for any entry in result.
		String Title = result.get(pos).get("Title").toString();
		String Message = result.get(pos).get("Message").toString();
		String PublicON = result.get(pos).get("PublicON").toString();
		String PublicOFF = result.get(pos).get("PublicOFF").toString();
		String Updatetime= result.get(pos).get("Updatetime").toString();
		
		

		args.putString("Title", Title);
		args.putString("Message", Message);
		args.putString("PublicON", PublicON);
		args.putString("PublicOFF", PublicOFF);
		args.putString("Updatetime", Updatetime);
	
		
		
		fragment.setArguments(args);

		FragmentManager frgManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = frgManager
				.beginTransaction();
		// replace together with addToBackStack means Back pops the detail fragment and shows this
		// list again.
		fragmentTransaction.replace(R.id.frame_container,
				fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack("newsDetailFragment");
		fragmentTransaction.commit();						
		return;
	}
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.tv.setText("最新消息");
		
		MainActivity.setIcon(3);			
	}
	
	/**
	 * Reads the whole body with readLine, which strips line terminators, so the lines are joined
	 * with no line breaks. Any exception during connect or read is logged and the method returns
	 * "". Only the close in finally can throw IOException to the caller.
	 */
	public String downloadUrl(String strUrl) throws IOException{
		
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // No charset is given, so bytes are decoded with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }
            
            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.d("Exception while downloading url", e.toString());
        }finally{
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
	}
	/**
	 * Takes the URL as its single parameter and produces the list of five-field maps that is
	 * handed to the adapter.
	 */
	private class ParserTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {	
		

	      @Override
	      protected void onPreExecute() {
	     		progressDialog.show();	     		 
	      }
	      
		  @Override
	      protected ArrayList<HashMap<String, String>> doInBackground(String ... url  ) {	    	  
	    	  
	          String data = "";
	          // result is reset before the download, so a failed fetch or parse leaves an empty
	          // list, not the previous one.
	          result = new ArrayList<HashMap<String, String>>();
	          try{
	              // Fetching the data from web service
	              data = downloadUrl(url[0]);
     
	          }catch(Exception e){
	              Log.d("Background Task",e.toString());
	          }
	          try{
	            	
	            	// XML.toJSONObject turns one repeated element into a JSONObject and two or
	            	// more siblings into a JSONArray. For example, one <Content> yields an object,
	            	// while three yield an array of length 3. A missing "data" or "Content" key
	            	// throws, and the catch below leaves result empty.
	            	JSONObject jObject = XML.toJSONObject(data  ).getJSONObject("data");  
	            	Log.e("hash",jObject.toString());	    			 	      

					
					JSONArray   jArrayConent ;
					// "Content" is a single object for one item, an array for several
					if(jObject.get("Content") instanceof  JSONObject){
						JSONObject joArrayConent = (JSONObject) jObject.get("Content");								
							
							// toString is needed because the XML conversion may store values as
							// numbers or booleans, not strings. A missing field throws, which
							// stops the whole parse.
							String Title = joArrayConent.get("Title").toString();
							String Message = joArrayConent.get("Message").toString();
							
							String PublicON = joArrayConent.get("PublicON").toString();
							
							String PublicOFF = joArrayConent.get("PublicOFF").toString();
							String Updatetime= joArrayConent.get("Updatetime").toString();						
		
							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("Title", Title);
							hash.put("Message", Message);
							hash.put("PublicON", PublicON);
							hash.put("PublicOFF", PublicOFF);
							hash.put("Updatetime", Updatetime);
							
							result.add( hash);	
						
					}else if (jObject.get("Content") instanceof  JSONArray)
					{
						jArrayConent=jObject.getJSONArray("Content");

						
						// Entries added before a failing entry stay in result, because the catch
						// only stops the loop.
						for(int m=0; m<  jArrayConent.length(); m++){
							
							String Title = ((JSONObject) jArrayConent.get(m)).get("Title").toString();
							String Message = ((JSONObject) jArrayConent.get(m)).get("Message").toString();
							String PublicON = ((JSONObject) jArrayConent.get(m)).get("PublicON").toString();
							
							String PublicOFF = ((JSONObject) jArrayConent.get(m)).get("PublicOFF").toString();
							String Updatetime= ((JSONObject) jArrayConent.get(m)).get("Updatetime").toString();	
							
							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("Title", Title);
							hash.put("Message", Message);
							hash.put("PublicON", PublicON);
							hash.put("PublicOFF", PublicOFF);
							hash.put("Updatetime", Updatetime);
							
							result.add( hash);	
						}						
							
					}
         
	            }catch(Exception e){ e.printStackTrace(); }     	
	          
	          // This is the same list object as the result field, so goDetail and the adapter both
	          // receive it.
	          return result;
	      }

	      @Override
	      protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
	    	 // Runs on the UI thread, so it can safely touch routeList and the dialog.
	    	 Log.e("data", result.toString());

	          NewsListAdapter mtrData = new NewsListAdapter(
	        		  getActivity(),
	        		  R.layout.list_news_view,
	        		  routeList, 
	        		  result);
	          // The data is sorted and notified before setAdapter, so the list appears in sorted
	          // order on its first draw.
	          mtrData.sortData();
		      mtrData.notifyDataSetChanged();   
	          	          
	          routeList.setAdapter(mtrData);
	     		progressDialog.dismiss();
		
	      }
	   }
}

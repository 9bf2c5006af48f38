/*
 * Binds each saved route (keys "pname" and "pnum") to a newly inflated row with a remove button.
 * Tapping remove opens a confirmation dialog. Confirming deletes that route by its "RouteId"
 * through SqliteController, reloads every route from the database, and puts a new adapter on
 * LoveFragment.loveList. The dialog path uses LoveFragment's static rootView, adapter and
 * loveList, so they must be set before a confirm tap.
 */
package com.ms.khpmc.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ms.khpmc.LoveFragment;
import com.ms.khpmc.R;
import com.ms.khpmc.SQLite.SqliteController;

import java.util.ArrayList;
import java.util.HashMap;

public class LoveListAdapter extends ArrayAdapter<HashMap<String, String>> {
	
	Context mContext;
    int layoutResourceId;
    ArrayList<HashMap<String, String>> data = null;
    
    public LoveListAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
    }
    
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

		// The context is cast to Activity to get the inflater, so it must be an Activity.
		// convertView is never reused, so each call inflates a fresh row.
		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
		View listItem = inflater.inflate(layoutResourceId, parent,
				false);
		
        TextView pname = (TextView) listItem.findViewById(R.id.pname);
        TextView pnum = (TextView) listItem.findViewById(R.id.pnum);
         
        pname.setText(data.get(position).get("pname"));
        pnum.setText(data.get(position).get("pnum"));
        
        Button remove_love = (Button) listItem.findViewById(R.id.remove_love);
        // Each row gets its own listener that holds its index. The entry at that index of data is
        // the one deleted on confirm.
        remove_love.setOnClickListener(new remove_Love(position));
        
        return listItem;
    }
 /**
  * Shows the confirm dialog for one row. data is read at the stored position only when the user
  * confirms.
  */
 private class remove_Love implements View.OnClickListener {
    	
        int position;

        remove_Love(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        	
        	// 建立對話框物件
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
        	 
			// 設定對話框訊息
			alertDialogBuilder.setMessage("移除最愛，您要移除這筆資料嗎?").setCancelable(false)
			.setPositiveButton("確定移除",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
	            	SqliteController s_con = new SqliteController(LoveFragment.rootView.getContext());
	            	s_con.deleteRoute(data.get(position).get("RouteId"));
					
	      		  	LoveFragment.adapter.notifyDataSetChanged();
	      		  	
	      		  	// Rather than removing one item in place, the list is emptied and rebuilt from
	      		  	// getAllRoutes, so the shown rows match the database after the delete.
	      		  	LoveFragment.adapter.clear();
	      		  	LoveFragment.adapter.notifyDataSetChanged();  // Notifies the attached observers that the underlying data has been changed and any View reflecting the data set should refresh itself.
	            	ArrayList<HashMap<String, String>> routeList = s_con.getAllRoutes();	            	
	            	
	            	// A new adapter replaces the static LoveFragment.adapter, so later removals
	            	// act on the reloaded list.
	            	LoveFragment.adapter = new LoveListAdapter(LoveFragment.rootView.getContext(), R.layout.list_love_parking_view, routeList);
	      		  	LoveFragment.loveList.setAdapter(LoveFragment.adapter);
				}
			});
			 
			alertDialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Cancel only closes the dialog; nothing is deleted.
						dialog.cancel();
					}
			});
			 
			AlertDialog alert = alertDialogBuilder.create();
		    alert.show();
    	}
    }
}

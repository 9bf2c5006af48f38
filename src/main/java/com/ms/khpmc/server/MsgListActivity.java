/*
 * Shows the stored messages from a sql_message_list database in a ListView, each row carrying a
 * delete button. onCreateView inflates the layout, opens the database helper and calls initView,
 * which reads every row and builds a fresh adapter. A delete click removes that row's record by
 * its sn and calls initView again, so the list is reloaded from the database rather than edited in
 * place. onResume calls MainActivity.setIcon(5) each time the fragment comes back to the front.
 */
package com.ms.khpmc.server;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.khpmc.MainActivity;
import com.ms.khpmc.R;
import com.ms.khpmc.SQLite.sql_message_list;

import java.util.ArrayList;

public class MsgListActivity extends Fragment {
	private View rootView;
	private MsgListAdapter la;
	private ListView list;
	private sql_message_list ListDB;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			rootView = inflater.inflate(
					R.layout.msglist_layout, container,
					false);
		} catch (InflateException e) { 
			
		}
	
		// The helper must exist before initView runs, because initView reads from it at once.
		ListDB = new sql_message_list(getActivity());

        initView();
		
		return rootView;
	}

    /**
     * Called both at creation and after every delete, so it always re-reads the whole table. When
     * no rows are left, the adapter is set to null, which clears rows that are already on screen;
     * for example, deleting the last message leaves an empty list.
     */
    public void initView(){
        list = (ListView) rootView.findViewById(R.id.msg_list);
        ArrayList<msgobj> dblist = ListDB.getall();
        if(dblist.size()>0){
            la = new MsgListAdapter(getActivity(), R.layout.msglist_item_layout, dblist);
            list.setAdapter(la);
        }else{
            list.setAdapter(null);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment take part in the host activity's options menu.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.setIcon(5);
	}
	
	/** 選單列表Adapter class -------------------- */
	public class MsgListAdapter extends ArrayAdapter<msgobj> {
		int layoutResourceId;
		Context mContext;
		ArrayList<msgobj> data;

		public MsgListAdapter(Context context, int layoutResourceId,
                              ArrayList<msgobj> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			mContext = context;
			this.data = data;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				convertView = inflater.inflate(layoutResourceId, parent, false);
			}

			TextView item_val = (TextView) convertView.findViewById(R.id.item_val);
			TextView item_data = (TextView) convertView.findViewById(R.id.item_data);

			item_val.setText(data.get(position).getmsg());
			item_data.setText(data.get(position).gettime());

			// The row's sn is set as the button tag on every getView call, so a recycled
			// convertView never keeps the id of the row it showed before.
			convertView.findViewById(R.id.delbts).setTag(data.get(position).getsn());
			convertView.findViewById(R.id.delbts).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
                        // The tag was boxed from getsn's int, so the Integer cast matches it. The
                        // delete is followed by a full reload of the list.
                        int id = (Integer)arg0.getTag();
                        ListDB.delone(id);
                        initView();
					}
				}
			);

			return convertView;
		}
	}


}

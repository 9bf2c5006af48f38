/*
 * Renders transit route results. Each row shows a time, the duration and a step line built as
 * HTML, with an icon and a coloured short name per step and arrow icons between steps.
 * "travel_mode" and "short_name" are parallel comma-separated lists. Each img src is a drawable
 * resource id that imageGetter turns back into a Drawable. A route with any BUS step is returned
 * as an empty-view row.
 */
package com.ms.khpmc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ms.khpmc.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultListAdapter extends ArrayAdapter<HashMap<String, String>> {

	Context mContext;
    int layoutResourceId;
    ArrayList<HashMap<String, String>> data = null;
    /**
     * Mode 1 shows only the departure time; any other value shows departure—arrival.
     */
    int mode;
    
    public ResultListAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data, int mode) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
        this.mode = mode;
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
		View listItem = inflater.inflate(layoutResourceId, parent,
				false);

        TextView timeTV = (TextView) listItem.findViewById(R.id.time);
        TextView totalTimeTV = (TextView) listItem.findViewById(R.id.total_time);
        TextView stepsTV = (TextView) listItem.findViewById(R.id.steps);
        
        if (mode == 1) {
        	timeTV.setText(data.get(position).get("departure_time"));
        } else {
        	timeTV.setText(data.get(position).get("departure_time")+"—"+data.get(position).get("arrival_time"));
        }
        totalTimeTV.setText(data.get(position).get("duration"));
        
        String[] travel_modes = data.get(position).get("travel_mode").split(",");
        // short_names is indexed alongside travel_modes, so it needs at least as many entries or
        // the loop throws ArrayIndexOutOfBoundsException. split drops trailing empty strings, so a
        // trailing empty name shortens the array.
        String[] short_names = data.get(position).get("short_name").split(",");
        
        String ending = "";
        boolean haveBus = false;
        
        for (int i = 0; i < travel_modes.length; i++) {
        	String travel_mode = travel_modes[i];
        	String short_name = short_names[i];
        	// Consecutive walking steps are shown only once
        	if (i != 0 && travel_mode.equals(travel_modes[i-1]) && travel_mode.equals("WALKING")) {
        		continue;
        	}
        	// A mode other than these four adds no icon or name, but still gets a trailing arrow.
        	if (travel_mode.equals("WALKING")) {
        		ending += "<img src='" + R.drawable.walking + "' />";
        		ending += "<font color='blue'>"+short_name+"</font>";
        	} else if (travel_mode.equals("BUS")) {
        		ending += "<img src='" + R.drawable.bus + "' />";
        		haveBus = true;
                ending += "<font color='black'>"+short_name+"</font>";
        	} else if (travel_mode.equals("SUBWAY")) {
        		ending += "<img src='" + R.drawable.subway + "' />";
        		ending += "<font color='red'>"+short_name+"</font>";
        	} else if (travel_mode.equals("HEAVY_RAIL")) {
        		ending += "<img src='" + R.drawable.rail + "' />";
        		ending += "<font color='lightslategray'>"+short_name+"</font>";
        	}
        	if (i < travel_modes.length - 1) ending += "<img src='" + R.drawable.arrow + "' />";
        }	
        stepsTV.setText(Html.fromHtml(ending, imageGetter, null));
        
		// The full row is built even for a bus route, then an empty layout is returned in its
		// place.
		return haveBus ? inflater.inflate(R.layout.list_empty_view, parent, false) : listItem;
    }
	// The img src of each step holds a drawable resource id
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// source is the resource id written into the img src. parseInt throws
		// NumberFormatException on any non-numeric src. The bounds are set to the intrinsic size
		// so the icon draws at its natural size.
		public Drawable getDrawable(final String source) {
			final int rId = Integer.parseInt(source);
			final Drawable drawable = mContext.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			return drawable;
		}
	};
}

/*
 * Renders news entries whose "PublicON" and "PublicOFF" values use the "yyyy-MM-dd'T'HH:mm:ss"
 * form. An entry whose end time is before now becomes an empty-view row. Any other entry shows its
 * "Title" and a "yyyy/MM/dd - yyyy/MM/dd" range. Each range shown is also appended to sortdata,
 * which sortData sorts in place.
 */
package com.ms.khpmc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.khpmc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class NewsListAdapter extends ArrayAdapter<HashMap<String, String>> {
	
	Context mContext;
    int layoutResourceId;
    ArrayList<HashMap<String, String>> data = null;
    /**
     * sortdata grows on every getView call that renders an active row, so a row drawn again adds
     * its range again.
     */
    protected ArrayList<String> sortdata = new ArrayList<String>();
    
    public NewsListAdapter(Context context, int layoutResourceId, ListView newsList, ArrayList<HashMap<String, String>> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
		View listItem = inflater.inflate(layoutResourceId, parent,
				false);
		
        TextView pname = (TextView) listItem.findViewById(R.id.pname);
        TextView datetime = (TextView) listItem.findViewById(R.id.datetime);
        
        //取得現在時間
        Date now = new Date();
        
        SimpleDateFormat get_sdf = null;
        SimpleDateFormat do_sdf = null;
		try {
			//SimpleDateFormat[取出來的格式] - 取得原始內容
			get_sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			//取得開放時間
			Date PublicON = get_sdf.parse(data.get(position).get("PublicON").toString());
			//取得結束時間
			Date PublicOFF = get_sdf.parse(data.get(position).get("PublicOFF").toString());
			//先去判斷現在時間
			if(PublicOFF.before(now))
			{
				//結束時間小於現在時間--刪除
				listItem = inflater.inflate(R.layout.list_empty_view, parent, false);
			}
			else
			{
				//尚有公佈期--投入日期
				//SimpleDateFormat[想要的格式] - 轉換資料

				do_sdf = new SimpleDateFormat("yyyy/MM/dd");
				
				// Both ends use the same fixed-width pattern, so the range string always has the
				// same length.
				String dateString = do_sdf.format(PublicON) + " - " + do_sdf.format(PublicOFF);
				this.addSomeData(dateString);
		        //設定新聞標題
		        pname.setText(data.get(position).get("Title"));
		        //設定日期字串
		        datetime.setText(dateString);
			}
		} catch (ParseException e) {
			// On a parse failure the inflated row is returned with its text views left as
			// inflated.
			e.printStackTrace();
		}
        // An empty row when PublicOFF is already past.
        return listItem;
    }
    //增加資料
	public void addSomeData( String date ) {
    	sortdata.add(date);
       }
	//排序函數
	public NewsListAdapter sortData(){
		//排序方法
    	Collections.sort(sortdata);
    	// Sorting is by string order, which matches date order because each string starts with a
    	// fixed-width yyyy/MM/dd. Returning this lets calls be chained.
    	return this;
		
	}
}

/*
 * Shows the alert text of a JPush notification taken from the launching intent's extras, under a
 * custom action bar with a fixed title. setbootten wires five image buttons at the bottom of the
 * layout. Each button, or for i1 a pick from a dialog, starts MainActivity with an integer "toid"
 * extra and finishes this activity. One Intent object is shared by every listener, and each click
 * overwrites "toid" before starting it. setbootten looks up views, so it must run after
 * setContentView.
 */
package com.ms.khpmc.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ms.khpmc.MainActivity;
import com.ms.khpmc.R;

public class MsgShowActivity extends ActionBarActivity {

    private ImageView i1;
    private ImageView i2;
    private ImageView i3;
    private ImageView i4;
    private ImageView i5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgshow_layout);

		Bundle bundle = getIntent().getExtras();
        TextView show_content = (TextView)findViewById(R.id.show_content);
        // The text is read under the JPushInterface.EXTRA_ALERT key of the intent's extras.
        show_content.setText(bundle.getString(JPushInterface.EXTRA_ALERT));

        //Action Bar---------------------------------------------
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is hidden and the custom view is shown in its place; the heading text is set
        // on that view's mytext below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.abs_layout);

        TextView mytxt = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.mytext);
        mytxt.setText("查看訊息");
        setbootten();
	}


    /**
     * Maps buttons to "toid" values: i2 to 4, i3 to 5, i4 to 6, i5 to 17. i1 opens a dialog
     * instead.
     */
    public void setbootten(){
        final Intent intent = new Intent(this,MainActivity.class);
        i1 = (ImageView)findViewById(R.id.i1);
        i1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = {"所有停車場","鄰近停車場","行政區停車場","商圈停車場","交通場站停車場","返回"};
                AlertDialog.Builder itemDilog = new AlertDialog.Builder(MsgShowActivity.this);
                itemDilog.setTitle("");
                // The dialog cannot be dismissed with back; the user must pick an item.
                itemDilog.setCancelable(false);
                itemDilog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Dialog positions 0 to 4 send toid 1, 2, 3, 9 and 10. Position 5, the
                        // last item, matches no case, so nothing starts and this activity stays
                        // open.
                        switch(which) {
                            case 0: intent.putExtra("toid",1);
                                startActivity(intent);
                                MsgShowActivity.this.finish();
                                break;
                            case 1: intent.putExtra("toid",2);
                                startActivity(intent);
                                MsgShowActivity.this.finish();
                                break;
                            case 2: intent.putExtra("toid",3);
                                startActivity(intent);
                                MsgShowActivity.this.finish();
                                break;
                            case 3: intent.putExtra("toid",9);
                                startActivity(intent);
                                MsgShowActivity.this.finish();
                                break;
                            case 4: intent.putExtra("toid",10);
                                startActivity(intent);
                                MsgShowActivity.this.finish();
                                break;
                        }
                    }});
                AlertDialog dialog = itemDilog.create();
                // The no-title feature is requested before show, and the dialog is anchored to the
                // bottom centre of the screen.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                dialog.show();
            }
        });

        i2 = (ImageView)findViewById(R.id.i2);
        i2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("toid",4);
                startActivity(intent);
                MsgShowActivity.this.finish();
            }
        });

        i3 = (ImageView)findViewById(R.id.i3);
        i3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("toid",5);
                startActivity(intent);
                MsgShowActivity.this.finish();
            }
        });

        i4 = (ImageView)findViewById(R.id.i4);
        i4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("toid",6);
                startActivity(intent);
                MsgShowActivity.this.finish();
            }
        });

        i5 = (ImageView)findViewById(R.id.i5);
        i5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("toid",17);
                startActivity(intent);
                MsgShowActivity.this.finish();
            }
        });
    }

	/**
	 * Only calls super; there is nothing extra to release.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Builds and shows a full-screen message dialog with the given title and text. It pulses the
 * message box twice, starting from one tenth size, and returns the dialog so the caller can
 * dismiss it too.
 */
package com.ms.khpmc.pop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.khpmc.R;

public class fun {
	@SuppressWarnings("deprecation")
	public static Dialog showmsgbx(Context context, String title, String msg){// 自製一個顯示訊息用的Dialog
		final Dialog boxmd = new Dialog(context, R.style.laoding_progress_dialog_style);
		boxmd.setContentView(R.layout.msg_dialog_layout);
		boxmd.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		boxmd.show();
		
		LinearLayout msgBox = (LinearLayout)boxmd.findViewById(R.id.msgBox);
		// 2 sets maxn, giving two grow-shrink cycles. The start scale of 0.1 makes the box appear
		// to pop in.
		MyScaleAnimation ms = new MyScaleAnimation(msgBox, 2);
		ms.setStarScaleXY(0.1f, 0.1f);
		ms.msStart();
		
		TextView msg_title = (TextView)boxmd.findViewById(R.id.msg_title);
		TextView msg_content = (TextView)boxmd.findViewById(R.id.msg_content);
		msg_title.setText(title);
		msg_content.setText(msg);
		
		// Storing the dialog as the button's tag lets the click handler reach it from the clicked
		// view and dismiss it.
		boxmd.findViewById(R.id.msg_btclose).setTag(boxmd);
		boxmd.findViewById(R.id.msg_btclose).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv) {
				Dialog item = (Dialog) vv.getTag();
				item.dismiss();
			}
		});
		
		return boxmd;
	}
}

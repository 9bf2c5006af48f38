/*
 * A single-line TextView set to marquee without end (repeat limit -1); startScroll() selects the
 * view, which the marquee needs in order to run, and turns on horizontal scrolling.
 */
package com.ms.khpmc.pop;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** The maps' ticker: one line whose text scrolls across once startScroll() is called. */
public class Play_TextView extends TextView {

	public Play_TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	public void startScroll() {
		setHorizontallyScrolling(true);
		setSelected(true);
	}
}

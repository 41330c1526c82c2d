/*
 * A platform TextView with the two-argument constructor that layout inflation needs, and no added
 * behavior.
 */
package com.torbetor.app.android.ifa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontableTextView extends TextView {

	public CustomFontableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

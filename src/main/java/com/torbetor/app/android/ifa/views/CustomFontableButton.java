/*
 * A platform Button with the two-argument constructor that layout inflation needs, and no added
 * behavior.
 */
package com.torbetor.app.android.ifa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomFontableButton extends Button {

	public CustomFontableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

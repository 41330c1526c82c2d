/*
 * A platform EditText with the two-argument constructor that layout inflation needs, and no added
 * behavior.
 */
package com.torbetor.app.android.ifa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomFontableEditTextView extends EditText {

	public CustomFontableEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

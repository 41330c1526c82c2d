/*
 * A platform ImageButton with the two-argument constructor that layout inflation needs, and no
 * added behavior.
 */
package com.torbetor.app.android.ifa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Shows a dimmed, untitled dialog with a body text and one button. The three-argument constructor
 * stores the text and listener, and onCreate inflates the layout and binds them through setLayout.
 * Both values must therefore be set before the dialog is first shown. With no listener the dialog
 * handles the click itself and dismisses. A listener that is supplied replaces that behaviour, so
 * that listener has to dismiss the dialog itself.
 */
package com.torbetor.app.android.ifa.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.torbetor.app.android.ifa.R;
import com.torbetor.app.android.ifa.views.CustomFontableButton;
import com.torbetor.app.android.ifa.views.CustomFontableTextView;

public class CustomDialogOneButton extends Dialog implements View.OnClickListener {

	private View.OnClickListener mCancleClickListener;

	private String mBodyText;

	private CustomFontableTextView mBodyTextView;
	private CustomFontableButton mCloseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Darkens the screen behind the dialog by 30%.
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.inc_pop_onebutton);

		setLayout();
	}

	public CustomDialogOneButton(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public CustomDialogOneButton(Context context, String bodyText, View.OnClickListener cancleClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mBodyText = bodyText;
		this.mCancleClickListener = cancleClickListener;
	}

	public CustomDialogOneButton(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialogOneButton(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void setLayout() {

		mBodyTextView = (CustomFontableTextView) findViewById(R.id.tv_body);
		mCloseButton = (CustomFontableButton) findViewById(R.id.btn_ok);

		mCloseButton.setOnClickListener(mCancleClickListener == null ? CustomDialogOneButton.this : mCancleClickListener);

		// A null mBodyText, as the other constructors leave it, shows as empty text.
		mBodyTextView.setText(mBodyText);
	}

	@Override
	public void onClick(View v) {
		// Reached only when the dialog was registered as its own listener, which setLayout does
		// only when mCancleClickListener is null.
		if (v.equals(mCloseButton)) {
			if (mCancleClickListener == null) {
				dismiss();
			}
		}
	}
}

/*
 * Shows a dimmed, untitled dialog with a body text, an OK button and a cancel button. The
 * four-argument constructor stores the text and both listeners. onCreate inflates the layout, and
 * setLayout attaches those listeners straight to the buttons. Each listener is therefore in charge
 * of dismissing the dialog. The dialog registers no handler of its own for either button.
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

public class CustomDialogTwoButton extends Dialog implements View.OnClickListener {

	private  View.OnClickListener mCancleClickListener;
	private View.OnClickListener mOkClickListener;

    /**
     * Public values that callers can set on the dialog and read back, starting as "" rather than
     * null.
     */
    public String mTemporary1 = "";
    public String mTemporary2 = "";

	private String mBodyText;

	private CustomFontableTextView mBodyTextView;

	private CustomFontableButton mOkButton, mCancelButton;

	public CustomDialogTwoButton(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public CustomDialogTwoButton(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialogTwoButton(Context context, String bodyText, View.OnClickListener okClickListener, View.OnClickListener cancleClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mBodyText = bodyText;
		this.mOkClickListener = okClickListener;
		this.mCancleClickListener = cancleClickListener;
	}

	public CustomDialogTwoButton(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.inc_pop_twobutton);

		setLayout();
	}

	private void setLayout() {

		mBodyTextView = (CustomFontableTextView) findViewById(R.id.tv_body);
		mOkButton = (CustomFontableButton) findViewById(R.id.btn_ok);
		mCancelButton = (CustomFontableButton) findViewById(R.id.btn_cancel);

		// A null listener leaves the button with no handler, so tapping it does nothing and the
		// dialog stays open.
		mOkButton.setOnClickListener(mOkClickListener);
		mCancelButton.setOnClickListener(mCancleClickListener);

		mBodyTextView.setText(mBodyText);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mOkButton)) {
			if (mOkButton == null) {
				dismiss();
			}
		}
	}
}

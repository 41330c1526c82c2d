/*
 * Shows a web page inside a dimmed, untitled dialog that has a close image. The three-argument
 * constructor stores the URL and close listener, and onCreate inflates the layout, after which
 * setLayout starts the load. The WebViewClient keeps followed links inside this dialog's WebView
 * and shows a toast when a load fails. Closing works as in the one-button dialog: without a
 * listener the dialog dismisses itself, otherwise the listener has to do so.
 */
package com.torbetor.app.android.ifa.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbetor.app.android.ifa.R;

public class CustomDialogWebView extends Dialog implements View.OnClickListener {

	private View.OnClickListener mCancleClickListener;

	private String mUrl; // URL

	private WebView mBodyTextView;
	private ImageView mCloseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.inc_pop_webview);

		setLayout();
	}

	public CustomDialogWebView(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public CustomDialogWebView(Context context, String url, View.OnClickListener cancleClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mUrl = url;
		this.mCancleClickListener = cancleClickListener;
	}

	public CustomDialogWebView(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialogWebView(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void setLayout() {

		mBodyTextView = (WebView) findViewById(R.id.wv_content);
		mCloseButton = (ImageView) findViewById(R.id.btn_ok);

		// The dialog's own onClick is used only when no listener was passed in.
		mCloseButton.setOnClickListener(mCancleClickListener == null ? CustomDialogWebView.this : mCancleClickListener);

		// mUrl is null unless the three-argument constructor was used.
		mBodyTextView.loadUrl(mUrl);
		mBodyTextView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps link navigation inside
				// the dialog instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The description follows "warning" with no separator, and the toast uses the
				// dialog's context.
				Toast.makeText(getContext(), "warning"+description, Toast.LENGTH_SHORT).show();
			}
		});

        // Logs the URL at error level each time the layout is bound.
        Log.e(">>>>", "URL : " + mUrl);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mCloseButton)) {
			if (mCancleClickListener == null) {
				dismiss();
			}
		}
	}
}

/*
 * A base for fragment screens. Each instance is registered with the shared ActivityManager on
 * create and removed on destroy, so finishAllActivity can close it. It hides the title bar, keeps
 * the launching intent's extras in mBundle, and dismisses any dialog a subclass left open.
 */
package com.torbetor.app.android.ifa;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.torbetor.app.android.ifa.popup.CustomDialogOneButton;
import com.torbetor.app.android.ifa.popup.CustomDialogTwoButton;

/**
 * RootActivity's duties for the screens that hold fragments.
 */
public class RootFragmentActivity extends FragmentActivity {

	private ActivityManager am = ActivityManager.getInstance();

	protected CustomDialogOneButton alertDialog;
	protected CustomDialogTwoButton confrimDialog;

	protected boolean _closeflag = false;

	/**
	 * Any message sent here clears _closeflag, so a subclass can set the flag and send a delayed
	 * message to reset it later.
	 */
	protected Handler _close_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_closeflag = false;
		}
	};

	protected Bundle mBundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before a content view is set, so subclasses must call
		// super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		am.addActivity(this);

		if (getIntent().getExtras() != null) {
			mBundle = getIntent().getExtras();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		am.removeActivity(this);

		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		if (confrimDialog != null) {
			confrimDialog.dismiss();
		}
	}

	/**
	 * Uses the same static toast helper as RootActivity.
	 */
	public void customToastShow(Context c, String s, int toastType) {
		RootActivity.customToastShow(c, s, toastType);
	}
}

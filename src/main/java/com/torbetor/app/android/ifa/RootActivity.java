/*
 * Base activity that the app's screens extend. onCreate hides the title bar, runs a reflective
 * WebView lookup, gets the vibrator, keeps any launch extras in mBundle and registers the activity
 * with the same-package ActivityManager singleton. onDestroy unregisters it and dismisses any open
 * alertDialog, and removeAllActivity asks that manager to finish every registered activity. It
 * also carries GCM preference keys and the sender id used by GCMIntentService, plus toast and
 * unit-conversion helpers.
 */
package com.torbetor.app.android.ifa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetor.app.android.ifa.popup.CustomDialogOneButton;
import com.torbetor.app.android.ifa.utils.ConnectionDetector;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class RootActivity extends Activity {

	/**
	 * This ActivityManager is the app's own same-package class, since android.app.ActivityManager
	 * is not imported. Every instance shares the singleton it returns.
	 */
	private ActivityManager am = ActivityManager.getInstance();
	protected Vibrator mVibrator;

	public ActivityManager getActivityManager() {
		return am;
	}

	protected static final String PTAG = "IFA";
	protected static final boolean ISDEBUG = BuildConfig.DEBUG;

	protected static final int SHORT_TOAST = 0;
	protected static final int LONG_TOAST = 1;

	protected CustomDialogOneButton alertDialog;

	protected static final int WHAT_ERROR = 500;
	protected static final int WHAT_START = 1000;

	protected boolean _closeflag = false;

	/**
	 * Any message delivered to this handler resets _closeflag, whatever its what value.
	 */
	protected Handler _close_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_closeflag = false;
		}
	};


	int short_dot = 20;
	int dot = 200;
	int dash = 500;

	int short_gap = 200;
	int medium_gap = 500;
	int long_gap = 1000;

	/**
	 * Vibrator patterns alternate off and on durations in ms. v_warning waits 0, buzzes 200,
	 * pauses 200 and buzzes 200; v_caution gives a single 20 ms buzz.
	 */
	protected long[] v_warning = new long[]{0,dot,dot,dot};
	protected long[] v_caution = new long[] {0,short_dot};

	/**
	 * Stays null when the activity was started without extras.
	 */
	protected Bundle mBundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setConfigCallback((WindowManager) getSystemService(Context.WINDOW_SERVICE));

		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		am.addActivity(this);

		if (getIntent().getExtras() != null) {
			mBundle = getIntent().getExtras();
		}

		ConnectionDetector mConnectionDetector = new ConnectionDetector(this);

		boolean isNet = mConnectionDetector.isConnectingToInternet();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		setConfigCallback(null);
		super.onDestroy();
		// Unregistering after super.onDestroy keeps the manager from finishing this activity again
		// through removeAllActivity.
		am.removeActivity(this);

		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void removeAllActivity() {
		am.finishAllActivity();
	}

	/**
	 * Writes a message to the log
	 *
	 * @param tag
	 *            - The tag prefix of the message.
	 * @param str
	 *            - The message you would like logged.
	 */
	protected void log(String tag, String str) {
		Log.d(PTAG, tag + "_" + str);
	}

	/**
	 * Walks WebView's private mWebViewCore field, then the mBrowserFrame field on that field's
	 * type, then the static sConfigCallback field on that type. Any missing field throws, and the
	 * exception is only logged in debug builds.
	 */
	protected void setConfigCallback(WindowManager windowManager) {
	  try {
	   Field mWebViewCore = WebView.class.getDeclaredField("mWebViewCore");
	   Field mBrowserFrame = mWebViewCore.getType().getDeclaredField("mBrowserFrame");
	   Field sConfigCallback = mBrowserFrame.getType().getDeclaredField("sConfigCallback");

	   sConfigCallback.setAccessible(true);
	   sConfigCallback.get(null);

	  } catch (Exception e) {

	   if (ISDEBUG)
	    Log.d(PTAG, e.toString());

	  }
	}


	/**
	 * The toastType value is compared with Toast.LENGTH_SHORT (0), so SHORT_TOAST gives a short
	 * toast and any other value a long one. The inner toast_layout_root view becomes the toast
	 * view, shown at the bottom 20 px up. Any failure is only logged as a warning.
	 */
	public static void customToastShow(Context c, String s, int toastType) {
		try{
			LayoutInflater inflater = LayoutInflater.from(c);
			View layout = inflater.inflate(R.layout.toast_layout,null);
			View container = layout
					.findViewById(R.id.toast_layout_root);
			TextView tv = (TextView) layout.findViewById(R.id.text);
			tv.setText(s);
			Toast toast = new Toast(c);
			toast.setGravity(Gravity.BOTTOM, 0, 20);
			if (toastType == Toast.LENGTH_SHORT) {
				toast.setDuration(Toast.LENGTH_SHORT);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
			}
			toast.setView(container);
			toast.show();

		}catch(Exception e){
			Log.w(PTAG, e.toString());
		}

	}

	/**
	 * Returns true on Honeycomb (API 11) and later.
	 */
	protected boolean getVaildAndroidVersion() {
		boolean is = false;
		int SDK_INT = android.os.Build.VERSION.SDK_INT;

		if (SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			is = true;
		} else {
			is = false;
		}

		return is;
	}

	/**
	 * Multiplies by display density; at density 2.0, 10 dp gives 20 px. dpFromPx divides by the
	 * same factor.
	 */
	protected float pxFromDp(final float dp) {
		return dp * getBaseContext().getResources().getDisplayMetrics().density;
	}

	protected float dpFromPx(final float px) {
		return px / getBaseContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Divides by scaledDensity, the density that includes the user's font scale.
	 */
	protected float spFromPt(final float pt) {
		return pt
				/ getBaseContext().getResources().getDisplayMetrics().scaledDensity;
	}


	/**
	 * This flag is separate from Constants.Config.DEVELOPER_MODE, which is false.
	 */
	protected static final boolean DEVELOPER_MODE = true;

	public static final String SPC_REGISTER_ID = "spc_register_id";

	public static final String SPC_REGISTER_ALREADY = "spc_register_already";

	/**
	 * GCMIntentService passes this to its superclass constructor as the GCM sender id.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Finishes the current activity when clicked.
	 */
	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}

/*
 * Shows a pushed message as a popup over the lock screen. onCreate reads the title, message, code
 * and link extras, schedules release of the PushWakeLock CPU lock after the system screen-off
 * timeout, then increments the stored "badge" count and broadcasts it to the launcher. Close sends
 * the task back, finishes and kills the process. Show resets the badge to 0 and opens MainActivity
 * with the same four extras.
 */
package com.torbetor.app.android.ifa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbetor.app.android.ifa.activity.MainActivity;
import com.torbetor.app.android.ifa.utils.SharedPreferencesControl;
import com.torbetor.app.android.ifa.views.CustomFontableButton;
import com.torbetor.app.android.ifa.views.CustomFontableTextView;

import java.util.Timer;
import java.util.TimerTask;

public class MessageActivity extends Activity implements View.OnClickListener{
	
	private CustomFontableTextView tv_body;
	private String title, message, code, link;
	private CustomFontableButton btn_close, btn_show;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Together these flags let the popup appear and stay lit while the device is locked.
		int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().addFlags(flags);
		setContentView(R.layout.inc_pop_noti);
		Bundle args = getIntent().getExtras();
		title = args.getString("title");
		message = args.getString("message");
		code = args.getString("code");
		link = args.getString("link");

		// Falls back to 15000 ms when the screen-off timeout setting cannot be read.
		int swt = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		
		// The task cancels its own timer after firing once, so the timer thread ends after
		// releasing the lock.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				PushWakeLock.releaseCpuLock();
				timer.cancel();
			}
		};
		timer.schedule(task, swt);
		
		tv_body = (CustomFontableTextView) findViewById(R.id.tv_body);
		tv_body.setText(message);
		btn_close = (CustomFontableButton) findViewById(R.id.btn_close);
		btn_show = (CustomFontableButton) findViewById(R.id.btn_show);
		btn_close.setOnClickListener(this);
		btn_show.setOnClickListener(this);
		
		SharedPreferencesControl sharedPreferencesControl = SharedPreferencesControl.shared();
		if(sharedPreferencesControl.getContext() == null) {
    		sharedPreferencesControl.init(getApplicationContext());
    	}
		
		String badge = sharedPreferencesControl.getPreferences("badge");
		
		// An empty stored value counts as 0, so the first message stores "1" and each later one
		// adds 1.
		badge = badge.equals("") ? "0" : badge;
		int badgeCount = Integer.parseInt(badge) +1;
		
		sharedPreferencesControl.savePreferences("badge", Integer.toString(badgeCount));
		
		Log.d(">>>","-----------"+badgeCount+"------------");
		
		Intent bi = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		bi.putExtra("badge_count", badgeCount);
		bi.putExtra("badge_count_package_name", getComponentName().getPackageName());
		bi.putExtra("badge_count_class_name", MainActivity.getLauncherClassName(this));
		sendBroadcast(bi);
		
	}

	@Override
	public void onClick(View v) {
		if(v.equals(btn_close)){
			moveTaskToBack(true);
			finish();
			// Killing the process after finish ends the whole app, not just this popup.
			android.os.Process.killProcess(android.os.Process.myPid());
		}else if(v.equals(btn_show)){
			
			SharedPreferencesControl sharedPreferencesControl = SharedPreferencesControl.shared();
			if(sharedPreferencesControl.getContext() == null) {
	    		sharedPreferencesControl.init(getApplicationContext());
	    	}
			// Opening the message clears the badge in both the stored count and the launcher.
			sharedPreferencesControl.savePreferences("badge", "0");
			
			Intent bi = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			bi.putExtra("badge_count", 0);
			bi.putExtra("badge_count_package_name", getComponentName().getPackageName());
			bi.putExtra("badge_count_class_name", MainActivity.getLauncherClassName(this));
			sendBroadcast(bi);
			
			Intent intent = new Intent(MessageActivity.this, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("code",code);
			bundle.putString("title", title);
			bundle.putString("message", message);
			bundle.putString("link", link);
			intent.putExtras(bundle);
			// CLEAR_TOP brings an existing MainActivity forward and finishes the activities above
			// it, rather than stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
}

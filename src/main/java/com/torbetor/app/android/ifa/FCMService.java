/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification.
 * onMessageReceived checks the push-enable preference through the shared SharedPreferencesControl
 * singleton, or skips that check when the singleton has no context yet, and then hands off to
 * sendNotification. sendNotification picks the tap target with isInBackground: MainActivity when
 * the app is in the foreground, SplashActivity otherwise. On Android 8.0+ it configures a
 * notification channel from the LED and vibration preferences, and on older versions it sets them
 * on the builder. Both paths post under the fixed id 7777, so a newer push replaces the one still
 * shown.
 */
package com.torbetor.app.android.ifa;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torbetor.app.android.ifa.activity.MainActivity;
import com.torbetor.app.android.ifa.activity.SplashActivity;
import com.torbetor.app.android.ifa.utils.SharedPreferencesControl;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    public FCMService() {
    }

    @Override
    public void onNewToken(String token) {
    	super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	super.onMessageReceived(remoteMessage);
		SharedPreferencesControl sharedPreferencesControl = SharedPreferencesControl.shared();

		// When the singleton has no context its preferences cannot be read, so the notification is
		// sent without checking; when they can be read, an unset push-enable preference defaults
		// to true.
		if(sharedPreferencesControl.getContext() != null) {
			// push  알람 수신 처리
			if(sharedPreferencesControl.getPreferences(getString(R.string.spc_push_enable), true)) {
				sendNotification(remoteMessage);
			}
		}else if(sharedPreferencesControl.getContext() == null) {
			sendNotification(remoteMessage);
		}
    }

    /**
     * A data-only message has no notification payload, so title and body stay empty strings.
     */
    private void sendNotification(RemoteMessage input) {
		String title = "";
		String body = "";
		if (input.getNotification() != null) {
			title = input.getNotification().getTitle();
			body = input.getNotification().getBody();
		}
		Map<String, String> data = input.getData();
		// optString gives an empty string when the data map has no "URL" key, so the intents below
		// never carry a null here.
		String URL = new JSONObject(data).optString("URL");
		android.util.Log.d("push: ",input.getData().toString());
		PendingIntent contentIntent;

		// The two targets read different extra keys: MainActivity gets "url", while SplashActivity
		// gets "URL" plus "back_type". With request code 0 and FLAG_UPDATE_CURRENT, a later push
		// to the same activity overwrites the extras of the earlier pending intent.
		if (isInBackground() == false) {
			Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
			notificationIntent.putExtra("url",URL);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Log.w("Service:@@@@~~~~~",URL);
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
			notificationIntent.putExtra("back_type","back");
			notificationIntent.putExtra("URL",URL);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

// 8.0 이상 NotificationChannel 설정

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationChannel notificationChannel = new NotificationChannel("IFA Cloud","PushNotification", NotificationManager.IMPORTANCE_DEFAULT);

			notificationChannel.setDescription("알림채널");

			// The service can run before any activity has set up the singleton, so it is
			// initialized here with the application context before the LED and vibration
			// preferences are read.
			SharedPreferencesControl sharedPreferencesControl = SharedPreferencesControl.shared();
			if (sharedPreferencesControl.getContext() == null) {
				sharedPreferencesControl.init(getApplicationContext());
			}

			if(sharedPreferencesControl.getPreferences(getString(R.string.spc_push_led), true)){
				notificationChannel.enableLights(true);
			}
			if(sharedPreferencesControl.getPreferences(getString(R.string.spc_push_vibe), true)) {
				notificationChannel.enableVibration(true);

				notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
			}
			// This stores the raw map value, which is null when the key is missing, not the
			// empty-string value put into the intent.
			sharedPreferencesControl.savePreferences("pushUrl",data.get("URL"));

			notificationChannel.setShowBadge(false);
			notificationManager.createNotificationChannel(notificationChannel);

			// setDefaults assigns rather than adds, so the second call replaces DEFAULT_ALL and
			// the effective defaults are lights, vibrate and sound.
			NotificationCompat.Builder channelbilder = new NotificationCompat.Builder(this, "IFA Cloud")
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(title)
					.setContentText(body)
					.setChannelId("IFA Cloud")
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND)// must set vibrate permission
					.setContentIntent(contentIntent);


			notificationManager.notify(7777, channelbilder.build());


		} else {

			// Channel ids are ignored before Android 8.0, so the empty id has no effect here. The
			// second setDefaults leaves only DEFAULT_SOUND, so lights and vibration come only from
			// the explicit calls below.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"")
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(title)
					.setContentText(body)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND)// must set vibrate permission
					.setContentIntent(contentIntent);
// Add as notification
			SharedPreferencesControl sharedPreferencesControl = SharedPreferencesControl.shared();
			// Unlike the 8.0+ branch, this path never initializes the singleton, so without a
			// context neither lights nor vibration are set.
			if (sharedPreferencesControl.getContext() != null) {
				if (sharedPreferencesControl.getPreferences(getString(R.string.spc_push_led), true)) {
					builder.setLights(Color.WHITE, 1000, 300);
				}
			}
			if (sharedPreferencesControl.getContext() != null) {
				if (sharedPreferencesControl.getPreferences(getString(R.string.spc_push_vibe), true)) {
					builder.setVibrate(new long[]{200, 100, 200, 100});
				}
			}



			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			manager.notify(7777, builder.build());
		}

	}

	/**
	 * Starts from true and flips to false if this package appears in the package list of any
	 * process with foreground importance. On API 20 and below it instead compares the package of
	 * the top activity in the most recent task.
	 */
	public boolean isInBackground() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		boolean isInBackground = true;

		// FIXME deprecated function use
		if (Build.VERSION.SDK_INT > 20) {

			List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();

			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

					for (String activeProcess : processInfo.pkgList) {

						if (activeProcess.equals(getPackageName())) {

							isInBackground = false;

						}

					}

				}

			}

		} else {

			List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);

			ComponentName componentInfo = taskInfo.get(0).topActivity;

			if (componentInfo.getPackageName().equals(getPackageName())) {

				isInBackground = false;

			}

		}

		return isInBackground;
	}
}

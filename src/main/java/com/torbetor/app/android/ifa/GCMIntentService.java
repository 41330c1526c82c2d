/*
 * Handles legacy GCM pushes for the sender id from RootActivity. onMessage starts NoticeCountTask,
 * which fetches the unread alarm count for the stored user id and sets the launcher badge through
 * updateIconBadge. For RECEIVE intents it then has showMessage build a notification, post it and
 * open MessageActivity when push is enabled. onRegistered and onUnregistered keep the registration
 * id under RootActivity.SPC_REGISTER_ID in the shared SharedPreferencesControl, initializing it
 * first if it has no context. showMessage takes a CPU wake lock through PushWakeLock, which
 * MessageActivity releases on a timer.
 */
package com.torbetor.app.android.ifa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.torbetor.app.android.ifa.activity.LoginActivity;
import com.torbetor.app.android.ifa.utils.SharedPreferencesControl;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = ">>>";

	public GCMIntentService() {
		super(RootActivity.SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		/** 푸시 받으면 뱃지 표시 카운트 가져오게 */
		SharedPreferences shared = getSharedPreferences("pref_user_id", MODE_PRIVATE);
		String user_id = shared.getString("user_id", "");
		try {
			// An empty user id means none is stored, so the count request is skipped.
			if (!"".equals(user_id)) {
				new NoticeCountTask().execute(user_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the GCM receive action produces a notification, but the vibration and extras
		// logging below run for every message.
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			showMessage(context, intent);
		}

		Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mVibrator.vibrate(200);
		// 해당 Intent 가 가지고 있는 모든 데이터를 로그로 남긴다
		Bundle bundle = intent.getExtras();
		for (String key : bundle.keySet()) {
			Log.d(TAG, "key : " + key + ", value : "
					+ bundle.get(key).toString());
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "onRegistered");
		// The singleton is initialized only when it has no context, so a context set earlier is
		// kept.
		if (SharedPreferencesControl.shared().getContext() == null) {
			SharedPreferencesControl.shared().init(context);
		}
		SharedPreferencesControl.shared()
				.savePreferences(RootActivity.SPC_REGISTER_ID, registrationId);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.w(TAG, "onUnregistered");
		if (SharedPreferencesControl.shared().getContext() == null) {
			SharedPreferencesControl.shared().init(context);
		}
		// An empty string is stored as the marker for "not registered".
		SharedPreferencesControl.shared().savePreferences(
				RootActivity.SPC_REGISTER_ID, "");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "onError: " + errorId);
	}

	@SuppressWarnings({ "deprecation", "unused" })
	private void showMessage(Context context, Intent intent) {

		// The uppercase push extras are copied into lowercase keys, plus push="1", for
		// LoginActivity when the notification is tapped.
		String AN = intent.getStringExtra("AN");
		String MSG = intent.getStringExtra("MSG");
		String URL = intent.getStringExtra("URL");

		PushWakeLock.acquireCpuWakeLock(context);

		Bundle mBundle = new Bundle();
		mBundle.putString("an", AN);
		mBundle.putString("msg", MSG);
		mBundle.putString("url", URL);
		mBundle.putString("push", "1");

		SharedPreferencesControl spc = SharedPreferencesControl.shared();
		// Unlike the other methods, this one reinitializes the singleton with the given context on
		// every message.
		spc.init(context);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent showintent = new Intent(context, LoginActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		showintent.putExtras(mBundle);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				showintent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new Notification();
		noti.icon = R.drawable.ic_launcher;
		noti.tickerText = "iFA Cloud 알림";
		noti.when = System.currentTimeMillis();
		noti.contentIntent = contentIntent;

		// These preference keys are literal strings and default to false, so unset preferences
		// turn off vibration, the LED and the whole notification.
		if (spc.getPreferences("spc_push_vibe", false)) {
			noti.vibrate = new long[] { 200, 100, 200, 100 };
		}

		if (spc.getPreferences("spc_push_led", false)) {
			noti.defaults = noti.defaults | Notification.DEFAULT_LIGHTS;
			noti.flags = noti.flags | Notification.FLAG_SHOW_LIGHTS;
			// The LED is opaque red, on for 1000 ms and off for 300 ms.
			noti.ledARGB = 0xffff0000;
			noti.ledOffMS = 300;
			noti.ledOnMS = 1000;
		}

		noti.sound = Uri
				.parse("/system/media/audio/notifications/20_Cloud.ogg");
		noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
		// Math.random() is in [0,1), so times 10 and truncated it gives 0 to 9, and adding 1 gives
		// ids 1 to 10. Successive notifications usually stack, but a repeated id replaces the
		// earlier one.
		int r = (int) (Math.random() * 10) + 1;

		Log.d(TAG, "noti id:" + r);

		// The notification and the popup activity both depend on the push-enable preference; when
		// it is off, nothing is shown.
		if (spc.getPreferences("spc_push_enable", false)) {
			manager.notify(r, noti);
			context.startActivity(new Intent(context, MessageActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("title", noti.tickerText.toString())
					.putExtra("message", MSG).putExtra("code", AN)
					.putExtra("link", URL));
		}

	}

	/**
	 * Queries every launcher activity on the device and returns the class name of the first one
	 * whose package matches this app, ignoring case; returns null if none matches.
	 */
	public static String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();

		// create the intent with default action and category
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// find the launcher activity of this package
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

		for (ResolveInfo info : infos) {
			String packageName = info.activityInfo.applicationInfo.packageName;
			if (packageName.equalsIgnoreCase(context.getPackageName())) {
				return info.activityInfo.name;
			}
		}

		return null;

	}

	/**
	 * Sends the badge-count broadcast with this app's package and launcher class. The class name
	 * can be null when getLauncherClassName finds no match.
	 */
	public static void updateIconBadge(Context context, int count) {
		Intent sendCount = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		sendCount.putExtra("badge_count", count);
		sendCount.putExtra("badge_count_package_name", context.getPackageName());
		sendCount.putExtra("badge_count_class_name", getLauncherClassName(context));
		context.sendBroadcast(sendCount);
	}

	/**
	 * 알림 갯수 가져오기 task
	 */
	public class NoticeCountTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		};

		/**
		 * The user id is first XML-escaped for the request and then URL-encoded. For example,
		 * "a&b" becomes "a&amp;b" and then "a%26amp%3Bb".
		 */
		@Override
		protected String doInBackground(String... param) {
			try {
				DocumentBuilderFactory objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
				objDocumentBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();
				Document doc;

				// 요청 XML 과 쿼리에 들어가는 사용자 id 이스케이프
				String faId = URLEncoder.encode(param[0].replace("&", "&amp;").replace("<", "&lt;")
						.replace(">", "&gt;").replace("'", "&apos;"), "UTF-8");

				String url = "http://ws.counter.example/webservice.asmx/ExecOpenCmd?sReqMsg=<Request%20target='Alarm'%20cmd='Check'><Item%20name='fa_id'>"
						+ faId + "</Item></Request>";

				URL obj = new URL(url);
				try (InputStream in = obj.openStream()) {
					doc = objDocumentBuilder.parse(in);
				}

				// The response DOM is serialized back to text because the count sits inside
				// escaped text content, not as a real element.
				DOMSource domSource = new DOMSource(doc);
				Transformer transformer = TransformerFactory.newInstance()
						.newTransformer();
				StringWriter sw = new StringWriter();
				StreamResult sr = new StreamResult(sw);
				transformer.transform(domSource, sr);

				// Line breaks are removed so the marker search is not split across lines.
				String response = sw.getBuffer().toString().replaceAll("\n|\r", "");

				// 23 is the length of the marker, so start points just past it. In "&lt;Item
				// name="cnt"&gt;3&lt;/Item&gt;" the substring is "3". end is the first closing
				// item in the whole response. If the marker is missing, start becomes 22 and the
				// substring or parse throws; the catch below swallows this and the badge is left
				// unchanged.
				int start = response.indexOf("&lt;Item name=\"cnt\"&gt;") + 23;
				int end = response.indexOf("&lt;/Item&gt;") ;
				String cnt = response.substring(start,end);
				updateIconBadge(getApplicationContext(), Integer.parseInt(cnt));

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is always empty and onPostExecute ignores it; all the work happens
			// through updateIconBadge.
			return "";

		};

		@Override
		protected void onPostExecute(String result) {}

	}

}

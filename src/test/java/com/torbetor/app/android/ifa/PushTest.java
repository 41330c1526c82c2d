/*
 * Feeds push messages into FCMService and GCMIntentService as the system would deliver them. It
 * then follows the posted notification's content intent, or the started popup, through the splash,
 * login and main screens. Foreground or background is faked by replacing the running process list.
 * Pushes are switched on and off through spc_push_enable, and badge counts are read from the
 * broadcasts that AppTestBase collects.
 */
package com.torbetor.app.android.ifa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.torbetor.app.android.ifa.activity.LoginActivity;
import com.torbetor.app.android.ifa.activity.MainActivity;
import com.torbetor.app.android.ifa.activity.SplashActivity;
import com.torbetor.app.android.ifa.utils.DataShareUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages: FCM and GCM as the system delivers them, and the message popup. */
public class PushTest extends AppTestBase {

    private static final String PUSH_URL = "m.service.example/mobile/notice.aspx?no=7";

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Lists this package as the only running process, with foreground or cached importance, which
     * is what the push services read.
     */
    private void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        process.pkgList = new String[] {app.getPackageName()};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Posts one FCM message with a title, body and URL, and returns the intent its notification
     * opens. The notification must have id 7777 and be on the IFA Cloud channel.
     */
    private Intent fcmPush() {
        Robolectric.setupService(FCMService.class).onMessageReceived(
                new RemoteMessage("알림", "새 공지가 있습니다", Collections.singletonMap("URL", PUSH_URL)));
        Notification notification = shadowOf(notifications()).getNotification(7777);
        assertEquals("IFA Cloud", notification.getChannelId());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void fcmInTheBackgroundOpensTheSplashWhichLeadsToThePushPage() {
        prefs().savePreferences(app.getString(R.string.spc_push_enable), true);
        prefs().savePreferences(app.getString(R.string.spc_push_vibe), true);
        // In the background the notification opens the splash, which starts login. The pushed URL
        // must survive both screens to reach MainActivity.
        appInForeground(false);

        Intent opened = fcmPush();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // With spc_push_vibe saved, the channel is created vibrating.
        assertTrue(notifications().getNotificationChannel("IFA Cloud").shouldVibrate());
        start(SplashActivity.class, opened);
        start(LoginActivity.class, waitForStartedActivity());
        login("hong", "hong1234");
        MainActivity main = start(MainActivity.class, waitForStartedActivity());
        WebView view = main.findViewById(R.id.wv_container);
        // For example, PUSH_URL must appear as
        // &target=https%3A%2F%2Fm.service.example%2Fmobile%2Fnotice.aspx%3Fno%3D7& in the loaded
        // URL.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("&target=" + URLEncoder.encode("https://" + PUSH_URL, StandardCharsets.UTF_8) + "&"));
        // The test ends by finishing the page load, which must complete without an exception.
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://m.service.example/mobile/main.aspx");
    }

    @Test
    public void fcmIsPostedOnlyWithPushEnabledOrBeforeTheAppRuns() {
        // With spc_push_enable never saved after the fresh reset, a background message is still
        // posted. cancelAll empties the list for the next check.
        appInForeground(false);
        fcmPush();
        notifications().cancelAll();

        // Once push is switched off, a message posts nothing.
        prefs().savePreferences(app.getString(R.string.spc_push_enable), false);
        Robolectric.setupService(FCMService.class).onMessageReceived(
                new RemoteMessage("알림", "꺼짐", Collections.singletonMap("URL", PUSH_URL)));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // a data-only message is posted too
        prefs().savePreferences(app.getString(R.string.spc_push_enable), true);
        // A data-only message with no title or body still posts notification 7777, and its intent
        // carries the URL extra.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("URL", PUSH_URL)));
        assertEquals(PUSH_URL, shadowOf(shadowOf(notifications()).getNotification(7777).contentIntent).getSavedIntent().getStringExtra("URL"));
    }

    @Test
    public void fcmInTheForegroundOpensTheMainScreenOnThePushPage() {
        // A login first gives the app a running main screen. In the foreground the notification
        // then opens MainActivity directly instead of the splash.
        loginToMain();
        prefs().savePreferences(app.getString(R.string.spc_push_enable), true);
        appInForeground(true);

        Intent opened = fcmPush();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, opened);
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wv_container)).getLastLoadedUrl()
                .contains("&target=" + URLEncoder.encode("https://" + PUSH_URL, StandardCharsets.UTF_8) + "&"));
    }

    /**
     * Creates the intent service and runs its intent handling on the test thread, so its effects
     * are visible as soon as this returns.
     */
    private void gcm(Intent intent) {
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void gcmRegistersAndUnregisters() {
        // A REGISTRATION intent with registration_id stores that id under spc_register_id.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-1"));
        assertEquals("gcm-1", prefs().getPreferences(app.getString(R.string.spc_register_id)));
        // An unregistered extra stores an empty string in place of the id.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "gcm-1"));
        assertEquals("", prefs().getPreferences(app.getString(R.string.spc_register_id)));
    }

    @Test
    public void gcmMessageNotifiesCountsAndOpensTheAlarmPageAfterLogin() {
        prefs().savePreferences("spc_push_enable", true);
        prefs().savePreferences(app.getString(R.string.spc_register_id), "gcm-2");
        // The user id lives in the separate pref_user_id file, the same file the JavaScript
        // bridge's setUserId writes.
        app.getSharedPreferences("pref_user_id", Context.MODE_PRIVATE).edit().putString("user_id", "lee").commit();

        // The AN, MSG and URL extras must become the popup's code, message and link extras.
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("AN", "42").putExtra("MSG", "공지").putExtra("URL", "/mobile/notice.aspx"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName() + "|공지|42|/mobile/notice.aspx", popup.getComponent().getClassName() + "|"
                + popup.getStringExtra("message") + "|" + popup.getStringExtra("code") + "|" + popup.getStringExtra("link"));
        // The badge broadcast is not sent synchronously, so the test waits until one with count 12
        // appears.
        waitFor(() -> badgeCounts().contains(12));
        Intent opened = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification leads to LoginActivity with push set to "1". After a login, the main
        // screen must then load the alarm page.
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("push"));

        Robolectric.buildActivity(LoginActivity.class, opened).setup();
        login("hong", "hong1234");
        MainActivity main = start(MainActivity.class, waitForStartedActivity());
        WebView view = main.findViewById(R.id.wv_container);
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://m.service.example/mobile/main.aspx");
        // With AN 42, URL /mobile/notice.aspx and register id gcm-2, the page is
        // malarm.aspx?key=KEY&an=42&url=%2Fmobile%2Fnotice.aspx&tn=gcm-2. Here KEY is the login
        // response's KEY and url is form-encoded.
        assertEquals("http://m.service.example/mobile/malarm.aspx?key=" + DataShareUtils.shared().jsonObject.optString("KEY")
                + "&an=42&url=%2Fmobile%2Fnotice.aspx&tn=gcm-2", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theMessagePopupCountsTheBadgeAndShowsOrCloses() {
        Intent message = new Intent(app, MessageActivity.class).putExtra("title", "알림").putExtra("message", "새 공지")
                .putExtra("code", "7").putExtra("link", "/mobile/notice.aspx");
        // Opening the popup sends exactly one badge broadcast, with count 1, naming SplashActivity
        // as the badged class.
        MessageActivity popup = start(MessageActivity.class, message);
        assertEquals("새 공지", ((TextView) popup.findViewById(R.id.tv_body)).getText().toString());
        assertEquals(Collections.singletonList(1), badgeCounts());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getBroadcastIntents().get(0).getStringExtra("badge_count_class_name"));

        // Show sends a second badge broadcast with 0. It then starts MainActivity with the popup's
        // code, title, message and link.
        popup.findViewById(R.id.btn_show).performClick();
        assertEquals(0, (int) badgeCounts().get(1));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("7|알림|새 공지|/mobile/notice.aspx", main.getStringExtra("code") + "|" + main.getStringExtra("title")
                + "|" + main.getStringExtra("message") + "|" + main.getStringExtra("link"));

        // Close finishes the popup.
        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(popup.isFinishing());
    }
}

/*
 * Logs in to MainActivity and drives the main WebView's hooks directly: the ifa JavaScript
 * interface, the download listener, the WebChromeClient's file chooser with its storage permission
 * request, and the accelerometer listener. Results are read from preferences, badge broadcasts,
 * started activities, toasts, files under external storage and the WebView's last loaded URL. The
 * shake interval is set through the private static SHAKE_MIN_TIME_MS by reflection. The app later
 * overwrites that field with the value from its shake JSON.
 */
package com.torbetor.app.android.ifa.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torbetor.app.android.ifa.AppTestBase;
import com.torbetor.app.android.ifa.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main screen's JavaScript bridge, download and upload, and shake. */
public class MainActivityServicesTest extends AppTestBase {

    @Test
    public void theBridgeStoresTheUserAndBroadcastsTheNoticeCount() {
        MainActivity main = loginToMain();
        WebView view = main.findViewById(R.id.wv_container);
        // The bridge is registered under the name ifa. A second interface, injectedObject, is also
        // registered, and its toString returns that name.
        MainActivity.AndroidBridge bridge = (MainActivity.AndroidBridge) shadowOf(view).getJavascriptInterface("ifa");
        assertEquals("injectedObject", shadowOf(view).getJavascriptInterface("injectedObject").toString());

        // setUserId writes user_id into the pref_user_id file.
        bridge.setUserId("hong");
        assertEquals("hong", app.getSharedPreferences("pref_user_id", Context.MODE_PRIVATE).getString("user_id", ""));
        // getNoticeCount fetches the count asynchronously and broadcasts it as the badge. The
        // replacement answers 3.
        bridge.getNoticeCount();
        waitFor(() -> badgeCounts().size() == 1);
        assertEquals(3, (int) badgeCounts().get(0));
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        // The badge broadcast names SplashActivity, the launcher screen, as its class.
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // The first getNoticeCountOnce sends one more broadcast.
        bridge.getNoticeCountOnce();
        waitFor(() -> badgeCounts().size() == 2);
        // A second call sends nothing, even after two more seconds of looper time.
        bridge.getNoticeCountOnce();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, badgeCounts().size());

        bridge.call("/mobile/board.aspx");
        assertEquals("http://m.service.example/mobile/board.aspx", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDownloadIsSavedUnderDownloadAndOpened() throws Exception {
        MainActivity main = loginToMain();
        // The test creates the download folder under external storage that the file is saved into.
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();

        // The saved name is taken from the quoted filename in the Content-Disposition value,
        // giving guide.pdf.
        shadowOf((WebView) main.findViewById(R.id.wv_container)).getDownloadListener().onDownloadStart(
                "http://m.service.example/files/guide.pdf", "agent", "attachment; filename=\"guide.pdf\"", "application/pdf", 0);
        Intent viewer = waitForStartedActivity();
        File saved = new File(Environment.getExternalStorageDirectory(), "download/guide.pdf");
        // The saved bytes must equal the stub file that the replacement serves for this URL.
        assertArrayEquals(Files.readAllBytes(new File("stubs/www/files/guide.pdf").toPath()), Files.readAllBytes(saved.toPath()));
        // The viewer receives a FileProvider content URI for the saved file, read permission on
        // it, and the download's MIME type.
        assertEquals("content://com.torbetor.app.android.ifa.fileprovider/download/guide.pdf", viewer.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("application/pdf", viewer.getType());

        // no filename: the fallback name
        shadowOf((WebView) main.findViewById(R.id.wv_container)).getDownloadListener().onDownloadStart(
                "http://m.service.example/files/guide.pdf", "agent", "", "application/pdf", 0);
        // An empty Content-Disposition falls back to the name ifa_00_temp.pdf.
        assertEquals("content://com.torbetor.app.android.ifa.fileprovider/download/ifa_00_temp.pdf", waitForStartedActivity().getDataString());
    }

    @Test
    public void aFailedDownloadIsReportedAndNotOpened() {
        MainActivity main = loginToMain();
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();

        shadowOf((WebView) main.findViewById(R.id.wv_container)).getDownloadListener().onDownloadStart(
                "http://m.service.example/files/missing.pdf", "agent", "attachment; filename=missing.pdf", "application/pdf", 0);
        // A missing file only shows the 다운로드 실패 toast, and no viewer is started.
        waitFor(() -> "다운로드 실패".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Answers the app's permission request as the system's dialog does. */
    private static void answerPermission(Activity activity, String[] permissions, int result) {
        // The platform delivers a permission answer as the result of the request's activity, with
        // names and results in these extras. Receiving it here therefore runs the activity's
        // permission callback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theUploadChooserHandsItsResultToThePage() {
        MainActivity main = loginToMain();
        WebView view = main.findViewById(R.id.wv_container);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // The callback's slot starts non-null, so a later null proves the page was answered with
        // null.
        Uri[][] received = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // the answer to the permission request: denied answers the page, granted opens the chooser
        chrome.onShowFileChooser(view, callback, null);
        // Without the permission, the chooser first asks for READ_EXTERNAL_STORAGE. A denial
        // answers the page with null.
        assertArrayEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answerPermission(main, storage, PackageManager.PERMISSION_DENIED);
        assertNull(received[0]);
        // When the grant exists both in the app and in the answer, the chooser opens.
        chrome.onShowFileChooser(view, callback, null);
        shadowOf(app).grantPermissions(storage);
        answerPermission(main, storage, PackageManager.PERMISSION_GRANTED);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // A single picked Uri in the result data reaches the page as a one-element array.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received[0]);

        chrome.onShowFileChooser(view, callback, null);
        // A cancelled chooser with no data answers the page with null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void twoShakesOpenTheShakePageWithTheIntervalFromShakeJson() throws Exception {
        // The interval is set to 500 first. Waiting until it reads 300 shows the app has loaded
        // the value from its shake JSON.
        Field interval = MainActivity.class.getDeclaredField("SHAKE_MIN_TIME_MS");
        interval.setAccessible(true);
        interval.setInt(null, 500);
        // Robolectric has no accelerometer by default, so one is added before MainActivity starts
        // and registers its listener.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = loginToMain();
        WebView view = main.findViewById(R.id.wv_container);
        waitFor(() -> {
            try {
                return interval.getInt(null) == 300;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        String before = shadowOf(view).getLastLoadedUrl();

        // the app times shakes by the wall clock: at least the interval apart, within a second
        Thread.sleep(600);
        // The first shake leaves the loaded URL unchanged.
        shake(main);
        assertEquals(before, shadowOf(view).getLastLoadedUrl());
        Thread.sleep(600);
        // The second shake comes 600 ms later, past the 300 ms minimum and under a second, so it
        // loads mshake.aspx.
        shake(main);
        assertEquals("http://m.service.example/mobile/mshake.aspx", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Sends one reading of 30 on the x axis, far above gravity, to every registered listener as a
     * single shake.
     */
    private static void shake(MainActivity main) {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {30f, 0f, 0f}).build());
    }
}

package com.torbetor.app.android.ifa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbetor.app.android.ifa.utils.DataShareUtils;
import com.torbetor.app.android.ifa.utils.SharedPreferencesControl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

/** What the tests share: a fresh app state, the launcher start and waiting on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @BeforeClass
    public static void startWebService() throws Exception {
        WebService.start();
    }

    @Before
    public void resetAppState() {
        app = RuntimeEnvironment.getApplication();
        // the app's singletons outlive a test inside one sandbox: start each test as a new process
        SharedPreferencesControl.shared().init(null);
        DataShareUtils.shared().init(null);
        DataShareUtils.shared().jsonObject = null;
        DataShareUtils.shared().clearPushData();
    }

    protected Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    protected SharedPreferencesControl prefs() {
        return SharedPreferencesControl.shared().init(app);
    }

    /** Runs the main looper (and its clock) until the condition holds, the app's threads meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

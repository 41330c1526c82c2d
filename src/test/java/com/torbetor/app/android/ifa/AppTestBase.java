package com.torbetor.app.android.ifa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbetor.app.android.ifa.activity.LoginActivity;
import com.torbetor.app.android.ifa.activity.MainActivity;
import com.torbetor.app.android.ifa.fragment.MenuPagerFragment;
import com.torbetor.app.android.ifa.utils.CommonUtils;
import com.torbetor.app.android.ifa.utils.DataShareUtils;
import com.torbetor.app.android.ifa.utils.SharedPreferencesControl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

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

    /** Saves a login (the password's SHA-256) with the login and autologin flags set, as the app saves it. */
    protected void saveLogin(String password) {
        prefs().savePreferences(app.getString(R.string.spc_login_id), "hong");
        prefs().savePreferences(app.getString(R.string.spc_login_pwd), CommonUtils.sha256(password));
        prefs().savePreferences(app.getString(R.string.spc_login_ok), true);
        prefs().savePreferences(app.getString(R.string.spc_login_autologin), true);
    }

    /** The counts of the launcher badge broadcasts sent so far. */
    protected List<Integer> badgeCounts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()))
                .map(intent -> intent.getIntExtra("badge_count", -1)).collect(Collectors.toList());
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

    /** Types the id and password on a new login screen and presses Login. */
    protected static LoginActivity login(String id, String password) {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        ((TextView) activity.findViewById(R.id.txtEmail)).setText(id);
        ((TextView) activity.findViewById(R.id.txtPasswd)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    /** Logs in as a user does and opens the main screen that the login screen starts. */
    protected MainActivity loginToMain() {
        login("hong", "hong1234");
        MainActivity main = start(MainActivity.class, waitForStartedActivity());
        waitFor(() -> menuPage(main, 0) != null && menuPage(main, 0).getView() != null);
        return main;
    }

    /** The drawable resource behind a menu tab's background. */
    protected static int background(View page, int tab) {
        return shadowOf(((ImageView) page.findViewById(tab)).getBackground()).getCreatedFromResId();
    }

    protected static MenuPagerFragment menuPage(FragmentActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((MenuPagerFragment) fragment).currentPage == page) {
                return (MenuPagerFragment) fragment;
            }
        }
        return null;
    }
}

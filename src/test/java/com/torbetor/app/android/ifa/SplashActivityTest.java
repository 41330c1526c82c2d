/*
 * Starts SplashActivity from the launcher intent under four conditions and checks where it goes.
 * With no network, an error dialog appears whose OK button finishes the splash. Otherwise, after
 * the splash delay, it opens LoginActivity, unless a saved login passes against the web service
 * replacement. In that case it opens MainActivity with the login response kept in DataShareUtils.
 */
package com.torbetor.app.android.ifa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.torbetor.app.android.ifa.activity.LoginActivity;
import com.torbetor.app.android.ifa.activity.MainActivity;
import com.torbetor.app.android.ifa.activity.SplashActivity;
import com.torbetor.app.android.ifa.utils.DataShareUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withoutNetworkShowsTheErrorDialogWhoseButtonEndsTheApp() {
        // A null active network makes ConnectionDetector report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class, launcherIntent());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.com_alert_text_network_error),
                ((TextView) dialog.findViewById(R.id.tv_body)).getText().toString());
        // The dialog's only button finishes the splash itself.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutSavedLoginOpensTheLoginScreenAfterTheDelay() {
        start(SplashActivity.class, launcherIntent());

        // waitForStartedActivity advances the looper's clock, which is what lets the splash delay
        // pass.
        Intent next = waitForStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedLoginLogsInWithTheHashedPasswordAndOpensTheMainScreen() {
        // saveLogin stores the SHA-256 of hong1234, the password the replacement accepts, so the
        // splash must send the stored hash as it is.
        saveLogin("hong1234");
        start(SplashActivity.class, launcherIntent());

        Intent next = waitForStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful saved login keeps the response, whose RESULT is "0".
        assertEquals("0", DataShareUtils.shared().jsonObject.optString("RESULT"));
    }

    @Test
    public void savedLoginWithAWrongPasswordOpensTheLoginScreen() {
        saveLogin("wrong");
        start(SplashActivity.class, launcherIntent());

        Intent next = waitForStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A rejected saved login leaves no response object behind.
        assertNull(DataShareUtils.shared().jsonObject);
    }
}

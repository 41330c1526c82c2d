/*
 * Drives the login screen against the web service replacement through AppTestBase's login, start
 * and waitFor helpers. Each test starts a fresh LoginActivity, types into or clicks its views,
 * then waits on the looper for the toast or started activity that the app's asynchronous login
 * produces. It checks the outcome in three places: the preferences the screen writes, the dialogs
 * and toasts it shows, and the intents it starts.
 */
package com.torbetor.app.android.ifa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torbetor.app.android.ifa.activity.LoginActivity;
import com.torbetor.app.android.ifa.activity.MainActivity;
import com.torbetor.app.android.ifa.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void anEmptyFieldShowsTheAlert() {
        // A password of a single space must be rejected before any request is sent, and the alert
        // dialog shows login_alert_id in its body.
        login("hong", " ");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_alert_id),
                ((TextView) dialog.findViewById(R.id.tv_body)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsItsToastAndStays() {
        LoginActivity activity = login("hong", "wrong");

        // The failed login answers asynchronously, so the looper runs until a toast exists.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("로그인실패", toastText());
        assertFalse(activity.isFinishing());
        // Nothing is started. spc_login_ok is read with true as the default, so the false it
        // returns must have been stored by the failed login.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs().getPreferences(app.getString(R.string.spc_login_ok), true));
    }

    @Test
    public void aGoodLoginSavesItAndOpensTheMainScreen() {
        LoginActivity activity = login("hong", "hong1234");

        Intent next = waitForStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Starting MainActivity also finishes the login screen.
        assertTrue(activity.isFinishing());
        assertEquals("hong", prefs().getPreferences(app.getString(R.string.spc_login_id)));
        assertEquals(CommonUtils.sha256("hong1234"), prefs().getPreferences(app.getString(R.string.spc_login_pwd)));
        assertTrue(prefs().getPreferences(app.getString(R.string.spc_login_ok), true));
        // The replacement web service must have received the mlogin.ashx request over https.
        assertEquals("https", WebService.scheme("m.appserver.example/mobile/mlogin.ashx"));

        // with autologin, the next login screen logs in with the saved hash
        prefs().savePreferences(app.getString(R.string.spc_login_autologin), true);
        // With autologin set, a new login screen logs in by itself with the saved hash and opens
        // MainActivity without anything being typed.
        start(LoginActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIdWithFormCharactersLogsIn() {
        // The plus sign must reach the server intact for the login to succeed, and the raw id
        // "park+ifa" is what gets saved.
        login("park+ifa", "park1234");

        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertEquals("park+ifa", prefs().getPreferences(app.getString(R.string.spc_login_id)));
    }

    @Test
    public void theSaveIdBoxSetsTheAutologinFlag() {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        CheckBox box = activity.findViewById(R.id.chkSaveId);

        // Each click flips spc_login_autologin. Because the read defaults to true, the false after
        // the second click proves a value was written.
        box.performClick();
        assertTrue(prefs().getPreferences(app.getString(R.string.spc_login_autologin), true));
        box.performClick();
        assertFalse(prefs().getPreferences(app.getString(R.string.spc_login_autologin), true));
    }

    @Test
    public void registerOpensTheSignUpPageInTheBrowser() {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        activity.findViewById(R.id.btnRegister).performClick();

        // Sign-up is handed to another app as an ACTION_VIEW intent on the login_signin address.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.login_signin), browser.getDataString());
    }

    @Test
    public void aMenuTapHighlightsItsSlotAndChangePageMovesThePager() {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        // The pager's fragments attach asynchronously, so the test waits until page 0 exists and
        // has its view.
        waitFor(() -> menuPage(activity, 0) != null && menuPage(activity, 0).getView() != null);
        View first = menuPage(activity, 0).getView();

        // Tapping the third slot gives iv_tab3 the select background, while iv_tab1 keeps the
        // normal one.
        first.findViewById(R.id.rl_click3).performClick();
        assertEquals(R.drawable.img_navigation_section_select, background(first, R.id.iv_tab3));
        assertEquals(R.drawable.img_navigation_section_normal, background(first, R.id.iv_tab1));

        // After changePage("", 1, 0), the pager must sit on item 1 with the previous arrow shown.
        activity.changePage("", 1, 0);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_prev).getVisibility());
    }

    /**
     * Reads the R.id.text view inside the latest toast's own view, so it only works for the app's
     * custom toast layout.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}

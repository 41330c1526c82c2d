/*
 * Drives the main screen's settings and account panels through view clicks, then checks stored
 * preferences, the newest dialog and what WebService recorded for each call. The settings helper
 * stores a device token, takes the activity from loginToMain, moves the pager to its third page,
 * waits for that page's view and clicks its first slot, so every test but the back-key one starts
 * from the settings panel opened that way. Preferences are read back through prefs(), and values
 * that WebService receives are polled with waitFor rather than asserted at once.
 */
package com.torbetor.app.android.ifa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torbetor.app.android.ifa.AppTestBase;
import com.torbetor.app.android.ifa.R;
import com.torbetor.app.android.ifa.utils.CommonUtils;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/** The main screen's settings and account panels and its back key. */
public class MainActivitySettingsTest extends AppTestBase {

    /**
     * The token saved first is the key under which WebService.pushSetting later reports the push
     * toggles, so the toggle test depends on this exact value.
     */
    private MainActivity settings() {
        prefs().savePreferences(app.getString(R.string.spc_register_id), "token-7");
        MainActivity main = loginToMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // The third page's view can still be null right after setCurrentItem, so the helper waits
        // for it before clicking into it.
        waitFor(() -> menuPage(main, 2).getView() != null);
        menuPage(main, 2).getView().findViewById(R.id.rl_click1).performClick();
        return main;
    }

    /**
     * Reads a boolean preference by its string-resource key with true as the default, so a key
     * that was never written reads as on and only an explicitly stored false makes assertFalse
     * pass.
     */
    private boolean pref(int key) {
        return prefs().getPreferences(app.getString(key), true);
    }

    @Test
    public void theSettingsShowTheIdAndFirstRunTurnsEverythingOn() {
        MainActivity main = settings();

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_setting).getVisibility());
        assertEquals("hong", ((TextView) main.findViewById(R.id.tv_id)).getText().toString());
        // Because pref falls back to true, the selected state of these four buttons is what shows
        // the panel reflects the first-run defaults.
        for (int button : new int[] {R.id.btn_check, R.id.btn_check_a1, R.id.btn_check_a2, R.id.btn_check_a3}) {
            assertTrue(main.findViewById(button).isSelected());
        }
        assertTrue(pref(R.string.spc_push_enable) && pref(R.string.spc_push_vibe) && pref(R.string.spc_push_led)
                && pref(R.string.spc_login_autologin) && pref(R.string.spc_app_init));
    }

    @Test
    public void togglesStoreTheirSettingsAndPushTellsTheService() {
        MainActivity main = settings();

        // Clicking the button or tapping the rl_alarm row flips push, and each flip is sent for
        // the token: "0" when it turns off, "1" when it turns back on.
        main.findViewById(R.id.btn_check_a1).performClick();
        assertFalse(pref(R.string.spc_push_enable));
        waitFor(() -> "0".equals(WebService.pushSetting("token-7")));
        main.findViewById(R.id.btn_check_a1).performClick();
        assertTrue(pref(R.string.spc_push_enable));
        waitFor(() -> "1".equals(WebService.pushSetting("token-7")));
        // Push is on again after the second click, so tapping the row turns it off, and the
        // button's selected state must follow the stored flag.
        main.findViewById(R.id.rl_alarm).performClick();
        assertFalse(pref(R.string.spc_push_enable) || main.findViewById(R.id.btn_check_a1).isSelected());
        waitFor(() -> "0".equals(WebService.pushSetting("token-7")));

        // The rl_vibe and rl_autologin rows toggle the same settings as their check buttons;
        // btn_check is the auto-login button, so clicking it after the row turns auto-login back
        // on.
        main.findViewById(R.id.rl_vibe).performClick();
        assertFalse(pref(R.string.spc_push_vibe) || main.findViewById(R.id.btn_check_a2).isSelected());
        main.findViewById(R.id.btn_check_a3).performClick();
        assertFalse(pref(R.string.spc_push_led));
        main.findViewById(R.id.rl_autologin).performClick();
        assertFalse(pref(R.string.spc_login_autologin));
        main.findViewById(R.id.btn_check).performClick();
        assertTrue(pref(R.string.spc_login_autologin));
    }

    @Test
    public void privacyAndTermsOpenTheirPages() {
        MainActivity main = settings();

        // Each button opens a dialog whose WebView loads a page, and dialogPage reads only the
        // newest dialog, so each assert must directly follow its own click.
        main.findViewById(R.id.btn_secur).performClick();
        assertEquals("http://www.service.example/Rules/user_info_policy.htm", dialogPage());
        main.findViewById(R.id.btn_rule).performClick();
        assertEquals("http://www.service.example/Rules/user_clause.htm", dialogPage());
    }

    /**
     * Returns the URL Robolectric recorded for the last load on wv_content inside the most recent
     * dialog.
     */
    private static String dialogPage() {
        return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    @Test
    public void logoutAsksThenClearsTheLoginAndOpensTheLoginScreen() {
        MainActivity main = settings();

        main.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel must close the confirmation without starting anything; getNextStartedActivity
        // gives null when no activity was started.
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        main.findViewById(R.id.btn_logout).performClick();
        // OK starts LoginActivity, leaves the login flag false and the stored password empty, and
        // WebService must have recorded the logout call as made over HTTPS.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertFalse(pref(R.string.spc_login_ok));
        assertEquals("", prefs().getPreferences(app.getString(R.string.spc_login_pwd)));
        assertEquals("https", WebService.scheme("m.service.example/mobile/mlogout.ashx"));
    }

    @Test
    public void theAccountPanelLogsInAgainWithTheNewIdAndPassword() {
        MainActivity main = settings();
        TextView id = main.findViewById(R.id.tv_in_id);
        TextView password = main.findViewById(R.id.tv_in_pwd);

        // The rl_pwd row shows the current id in tv_in_id; btn_show_id then shows the account
        // panel with both fields emptied.
        main.findViewById(R.id.rl_pwd).performClick();
        assertEquals("hong", id.getText().toString());
        main.findViewById(R.id.btn_show_id).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_account_setting).getVisibility());
        assertEquals("", id.getText().toString() + password.getText());

        // With both fields empty, the login button raises a dialog whose body is the
        // login_alert_id text.
        main.findViewById(R.id.btn_in_login).performClick();
        assertEquals(app.getString(R.string.login_alert_id),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_body)).getText().toString());

        id.setText("lee");
        password.setText("lee0000");
        main.findViewById(R.id.btn_in_login).performClick();
        // The id is stored only once the login completes, so the test waits on it; the password is
        // then stored as its SHA-256 hash, not as typed.
        waitFor(() -> "lee".equals(prefs().getPreferences(app.getString(R.string.spc_login_id))));
        assertEquals(CommonUtils.sha256("lee0000"), prefs().getPreferences(app.getString(R.string.spc_login_pwd)));
        assertEquals("https", WebService.scheme("m.service.example/mobile/mlogin.ashx"));
        // A successful login updates the id label, returns the pager to its first page and hides
        // the account panel.
        assertEquals("lee", ((TextView) main.findViewById(R.id.tv_id)).getText().toString());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.ll_account_setting).getVisibility());
    }

    @Test
    public void cancelReturnsFromTheAccountPanelToTheSettings() {
        MainActivity main = settings();
        // Opens the account panel through its password button; cancel must then hide that panel
        // and show the settings again.
        main.findViewById(R.id.btn_show_pwd).performClick();

        main.findViewById(R.id.btn_in_cancel).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_account_setting).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_setting).getVisibility());
    }

    @Test
    public void backGoesBackAndASecondPressWithinTwoSecondsEndsTheApp() {
        MainActivity main = loginToMain();
        // The activity manager is made to report one task holding one activity, the state in which
        // the repeated back press below finishes the screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        WebView view = main.findViewById(R.id.wv_container);
        // Two history entries give the WebView one page to go back to.
        shadowOf(view).pushEntryToHistory("http://m.service.example/mobile/main.aspx");
        shadowOf(view).pushEntryToHistory("http://m.service.example/mobile/board.aspx");

        // The first press goes back in the WebView history to the earlier entry and also shows the
        // app_close toast, without finishing.
        main.onBackPressed();
        assertEquals("http://m.service.example/mobile/main.aspx", view.getOriginalUrl());
        assertEquals(app.getString(R.string.app_close),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertFalse(main.isFinishing());
        // Idling 2100 ms lets the two-second window lapse, so the next press only opens a new
        // window; the press right after it falls inside that window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

/*
 * Checks what the main screen does after login: the target URL it builds, the menu pager filled
 * from the login reply, menu taps, and how its WebViewClient routes links and finished pages. Each
 * test takes the activity from loginToMain and then works on the WebView wv_container and the
 * pager. The helpers webView, lastUrl and client read that WebView through Robolectric's shadow,
 * so lastUrl is the last URL passed to loadUrl and client is the WebViewClient the activity
 * installed. Links are fed straight to shouldOverrideUrlLoading, and started intents are taken one
 * at a time from the application's shadow.
 */
package com.torbetor.app.android.ifa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.torbetor.app.android.ifa.AppTestBase;
import com.torbetor.app.android.ifa.R;
import com.torbetor.app.android.ifa.utils.DataShareUtils;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    private static WebView webView(MainActivity main) {
        return main.findViewById(R.id.wv_container);
    }

    private static String lastUrl(MainActivity main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    @Test
    public void afterLoginOpensTheTargetPageAndTheMenuFromTheReply() {
        MainActivity main = loginToMain();

        // The session key comes from the login reply kept in DataShareUtils, so the expected URL
        // is built around it instead of being fixed.
        String key = DataShareUtils.shared().jsonObject.optString("KEY");
        // The target path arrives percent-encoded in the target parameter, followed by the user id
        // and the app version.
        assertEquals("http://m.service.example/mobile/mtarget.aspx?key=" + key + "&ud=hong&target=%2Fmain.aspx&ver=2.1.1", lastUrl(main));
        // nine items: five on the first page, four on the second, the ninth again on the third
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        ImageView icon = menuPage(main, 0).getView().findViewById(R.id.iv_icon1);
        // The icon counts as loaded only once it is a bitmap that was not created from a resource,
        // which Robolectric reports as a resource id of -1.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theTargetIsTheDynamicLinkElseThePushUrlWithItsScheme() {
        loginToMain();
        prefs().savePreferences("pushUrl", "m.service.example/mobile/notice.aspx?no=7");
        // Each value is stored before a fresh MainActivity is started, and the URL is read from
        // that new instance.
        MainActivity pushed = start(MainActivity.class, new Intent());
        assertTrue(lastUrl(pushed).contains("&target=https%3A%2F%2Fm.service.example%2Fmobile%2Fnotice.aspx%3Fno%3D7&"));

        // With both a dynamic link and a pushUrl stored, the dynamic link becomes the target and
        // keeps its own http scheme.
        prefs().savePreferences("dynamicLink", "http://m.service.example/mobile/event.aspx");
        MainActivity linked = start(MainActivity.class, new Intent());
        assertTrue(lastUrl(linked).contains("&target=http%3A%2F%2Fm.service.example%2Fmobile%2Fevent.aspx&"));
    }

    @Test
    public void menuTapsLoadTheItemOpenBlankItemsOutsideAndShowTheSettings() {
        MainActivity main = loginToMain();
        View first = menuPage(main, 0).getView();

        // The second slot loads its item in the WebView with mapp=yes appended; the fifth slot's
        // item is opened through an intent instead, yet its tab still shows as selected.
        first.findViewById(R.id.rl_click2).performClick();
        assertEquals("http://m.service.example/mobile/counsel.aspx?mapp=yes", lastUrl(main));
        first.findViewById(R.id.rl_click5).performClick();
        assertEquals("http://www.service.example/askme", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(R.drawable.img_navigation_section_select, background(first, R.id.iv_tab5));

        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // On the middle page both arrows show; on the last page the next arrow becomes INVISIBLE,
        // not GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_prev).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_next).getVisibility());
        pager.setCurrentItem(2);
        // The third page may not have a fragment or view yet, so both are waited for before
        // reading the arrow.
        waitFor(() -> menuPage(main, 2) != null && menuPage(main, 2).getView() != null);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_next).getVisibility());

        // the third page's slot shows the ninth item, "설정"
        menuPage(main, 2).getView().findViewById(R.id.rl_click1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_setting).getVisibility());
    }

    @Test
    public void mainPageLinkSelectsTheFirstMenuAndResetsEveryTab() {
        MainActivity main = loginToMain();
        View first = menuPage(main, 0).getView();
        // Selecting the fifth tab and leaving the first page gives the main-page link something to
        // reset.
        first.findViewById(R.id.rl_click5).performClick();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);

        // True means the client handled the link itself: the pager returns to page 0, only the
        // first tab stays selected, and the main page is reloaded with mapp=yes.
        assertTrue(client(main).shouldOverrideUrlLoading(webView(main), "http://m.service.example/mobile/main.aspx"));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.drawable.img_navigation_section_select, background(first, R.id.iv_tab1));
        assertEquals(R.drawable.img_navigation_section_normal, background(first, R.id.iv_tab5));
        assertEquals("http://m.service.example/mobile/main.aspx?mapp=yes", lastUrl(main));
    }

    private static WebViewClient client(MainActivity main) {
        return shadowOf(webView(main)).getWebViewClient();
    }

    @Test
    public void linksThatLeaveTheAppOpenTheirIntents() {
        MainActivity main = loginToMain();
        WebView view = webView(main);
        WebViewClient client = client(main);

        // Each link here returns true and starts an intent instead of loading: an outside host, a
        // link ending in #popup, a file ending in .PDF, tel:, mailto: and market: links.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://maps.example/place?q=1"));
        assertEquals("https://maps.example/place?q=1", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://m.service.example/notice.aspx#popup"));
        // The #popup fragment is dropped from the URL handed to the intent.
        assertEquals("http://m.service.example/notice.aspx", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://m.service.example/files/guide.PDF"));
        assertEquals("http://m.service.example/files/guide.PDF", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:010-1234-5678"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dashes are removed from the number, and the intent uses ACTION_CALL rather than a
        // dial action.
        assertEquals("tel:01012345678", call.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@service.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());

        // An in-app link loads in the WebView unchanged, with %26 and %2B still encoded, and no
        // intent is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://m.service.example/mobile/board.aspx?q=a%26b%2B1"));
        assertEquals("http://m.service.example/mobile/board.aspx?q=a%26b%2B1", lastUrl(main));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginPageLinkClearsTheLoginAndOpensTheLoginScreen() {
        MainActivity main = loginToMain();

        // The login page link starts LoginActivity, finishes this screen, empties the password and
        // leaves both flags false; since the flags are read with true as default, false proves
        // they were written.
        assertTrue(client(main).shouldOverrideUrlLoading(webView(main), "http://m.service.example/login.aspx"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", prefs().getPreferences(app.getString(R.string.spc_login_pwd)));
        assertFalse(prefs().getPreferences(app.getString(R.string.spc_login_ok), true));
        assertFalse(prefs().getPreferences(app.getString(R.string.spc_login_autologin), true));
    }

    @Test
    public void finishedPagesCallTheBridgeOnMainAndOpenAPendingPush() {
        MainActivity main = loginToMain();
        // When the main page finishes loading, the client calls the page's ifa bridge through a
        // javascript: URL.
        client(main).onPageFinished(webView(main), "http://m.service.example/mobile/main.aspx");
        assertEquals("javascript:window.ifa.getNoticeCount();", lastUrl(main));

        prefs().savePreferences(app.getString(R.string.spc_register_id), "token-1");
        DataShareUtils push = DataShareUtils.shared();
        // A pending push is set on the shared DataShareUtils: push "1", an alarm number and a
        // relative URL; any other finished page then loads malarm.aspx with the key, an, the
        // encoded url and the device token.
        push.push = "1";
        push.an = "42";
        push.url = "/mobile/notice.aspx?no=7";
        client(main).onPageFinished(webView(main), "http://m.service.example/mobile/board.aspx");
        String key = push.jsonObject.optString("KEY");
        assertEquals("http://m.service.example/mobile/malarm.aspx?key=" + key
                + "&an=42&url=%2Fmobile%2Fnotice.aspx%3Fno%3D7&tn=token-1", lastUrl(main));
        // The push flag is set back to an empty string once the alarm page has been loaded.
        assertEquals("", push.push);
    }
}

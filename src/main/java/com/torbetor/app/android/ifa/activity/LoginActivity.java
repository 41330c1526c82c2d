/*
 * Runs a login screen. It restores a saved id from shared preferences, and also the saved password
 * when the autologin flag is set. It sends the credentials to a login endpoint and, when the
 * server accepts them, stores them and opens MainActivity. onCreate builds three MenuPagerFragment
 * pages on a ViewPager through CustomPagerAdapter, copies values from the launch bundle into the
 * DataShareUtils singleton, reads the app version and then calls init. A login goes through
 * validateLogins, which starts a LoginThread on a background thread; that thread shows a progress
 * dialog through runOnUiThread, posts form parameters and passes the raw response to handler. The
 * handler parses the JSON RESULT code on the main thread and then dismisses the dialog.
 */
package com.torbetor.app.android.ifa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbetor.app.android.ifa.R;
import com.torbetor.app.android.ifa.RootFragmentActivity;
import com.torbetor.app.android.ifa.data.MenuItemInfo;
import com.torbetor.app.android.ifa.fragment.MenuPagerFragment;
import com.torbetor.app.android.ifa.fragment.RootFragment;
import com.torbetor.app.android.ifa.net.CommonDataHelper;
import com.torbetor.app.android.ifa.popup.CustomDialogOneButton;
import com.torbetor.app.android.ifa.utils.CommonUtils;
import com.torbetor.app.android.ifa.utils.DataShareUtils;
import com.torbetor.app.android.ifa.utils.SharedPreferencesControl;
import com.torbetor.app.android.ifa.views.CustomImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends RootFragmentActivity implements View.OnClickListener {

    private ArrayList<MenuItemInfo> mClassInfo = null;
    private int mCurrentMenuIndex = 0;

    /**
     * Tags the message that LoginThread sends to handler; only messages with this what value are
     * parsed as a login response.
     */
    private static final int WHAT_LOGIN = 10;
    /**
     * Created on the UI thread by LoginThread, then dismissed by handler or by onDestroy.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Typed references to the three pages held in mFragmets, used by changePage to reset and
     * select menus.
     */
    private MenuPagerFragment mPager1;
    private MenuPagerFragment mPager2;
    private MenuPagerFragment mPager3;

    /**
     * Arrow indicators whose visibility onPageSelected sets from the current page index.
     */
    private ImageView iv_prev;
    private ImageView iv_next;

    private CustomImageButton btn_check, btn_autologin, btn_login_id;

    private CheckBox chk_SaveId;   // Id 저장 체크박스
    private EditText tv_id, tv_pwd;
    private Button btn_signin;
    private Button btn_login;

    /**
     * The package versionName, sent as the ver parameter of the login request.
     */
    public String mCurrentAppVersion;
    /**
     * Build.SERIAL, or ANDROID_ID when the serial is unknown; init saves it to preferences as the
     * device token.
     */
    private String mDeviceId;
    /**
     * Register id read from preferences; URL-encoded and sent as the tn parameter.
     */
    private String mRegisterId;
    /**
     * Set by LoginThread to the password value sent to the server; on success handler stores this
     * value, so autologin later fills it into the password field.
     */
    private String mUserPwd;

    private ViewPager mViewPager;
    private CustomPagerAdapter mAdapter;
    /**
     * The same list instance is handed to CustomPagerAdapter, so addFragment and removePages on
     * the adapter change this list too.
     */
    private List<RootFragment> mFragmets;

    /**
     * Closes a progress dialog that is still showing when the activity is destroyed, so it does
     * not outlive its window.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login_new);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        iv_prev = (ImageView) findViewById(R.id.iv_prev);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        mFragmets = new ArrayList<RootFragment>();
        // Builds pages 0 to 2, giving each page its index and a reference back to this activity.
        for (int page = 0; page < 3; page++) {
            MenuPagerFragment pager = new MenuPagerFragment();
            pager.currentPage = page;
            pager.mLoginActivity = this;
            mFragmets.add(pager);
        }
        mPager1 = (MenuPagerFragment) mFragmets.get(0);
        mPager2 = (MenuPagerFragment) mFragmets.get(1);
        mPager3 = (MenuPagerFragment) mFragmets.get(2);
        // The adapter's constructor attaches it to mViewPager and registers it as the page-change
        // listener, so no further wiring is needed here.
        mAdapter = new CustomPagerAdapter(getSupportFragmentManager(), mViewPager, mFragmets);

        // mBundle is inherited; its an, msg, url and push values are copied into the shared
        // DataShareUtils singleton, and push becomes an empty string when it is absent.
        if (mBundle != null) {
            DataShareUtils mdsu = DataShareUtils.shared();
            mdsu.an = mBundle.getString("an");
            mdsu.msg = mBundle.getString("msg");
            mdsu.url = mBundle.getString("url");
            mdsu.push = mBundle.getString("push", "");
        }

        btn_signin = (Button) findViewById(R.id.btnRegister);
        btn_login = (Button) findViewById(R.id.btnLogin);

        chk_SaveId = (CheckBox)findViewById(R.id.chkSaveId);
        tv_id = (EditText) findViewById(R.id.txtEmail);
        tv_pwd = (EditText) findViewById(R.id.txtPasswd);

        // Swaps between the active and inactive field backgrounds as focus moves; the password
        // field below does the same.
        tv_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.txt_email_active_background);
                } else {
                    view.setBackgroundResource(R.drawable.txt_email_deactive_background);
                }
            }
        });

        tv_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.txt_email_active_background);
                } else {
                    view.setBackgroundResource(R.drawable.txt_email_deactive_background);
                }
            }
        });

        SharedPreferencesControl spc = SharedPreferencesControl.shared();
        // Writes the autologin flag that init reads on the next launch, true when checked and
        // false when unchecked.
        chk_SaveId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {

                    spc.savePreferences(getString(R.string.spc_login_autologin), true);
                } else {
                    spc.savePreferences(getString(R.string.spc_login_autologin), false);
                }
            }
        });

        // Looks up this package's own info to read its versionName.
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mCurrentAppVersion = pi.versionName;

        // Runs last because init sets text and listeners on the views found above.
        init();
    }

    /**
     * Registers the button clicks and makes sure the preferences singleton has a context before
     * reading it. It then fills the fields from saved values and derives the device token and
     * register id.
     */
    private void init() {
        btn_signin.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        SharedPreferencesControl spc = SharedPreferencesControl.shared();
        if (spc.getContext() == null) {
            spc.init(this);
        }
        // The autologin flag is read with true passed as the default. When it is set, the saved id
        // and password fill the fields and validateLogins runs at once, so login starts without a
        // tap; if either saved value is blank, validateLogins shows the alert instead.
        if (spc.getPreferences(getString(R.string.spc_login_autologin), true)) {
            CharSequence mId = spc.getPreferences(getString(R.string.spc_login_id));
            CharSequence mPwd = spc.getPreferences(getString(R.string.spc_login_pwd));

            tv_id.setText(mId);
            tv_pwd.setText(mPwd);
            chk_SaveId.setChecked(true);
            validateLogins();
        } else {
            // Without autologin only the id is restored and the password field is cleared.
            tv_id.setText(spc.getPreferences(getString(R.string.spc_login_id)));
            tv_pwd.setText("");
            chk_SaveId.setChecked(false);
        }

        //	device_token
        String strID = Build.SERIAL; // The serial number of the device.
        // Build.UNKNOWN is the value the platform reports when no serial is available; ANDROID_ID
        // is used in that case.
        if (strID.equals(Build.UNKNOWN)) {
            strID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID); // Returns a 64-bit number (as a hex string) that is randomly generated on the device's first boot and should remain constant for the lifetime of the device.
        }
        mDeviceId = strID;
        spc.savePreferences(getString(R.string.spc_login_device_token), mDeviceId);
        spc.getPreferences(getString(R.string.spc_login_device_token));

        // In both branches mRegisterId ends up equal to the stored value, and that includes an
        // empty string.
        String registerID = spc.getPreferences(getString(R.string.spc_register_id));
        if (registerID.equals("")) {
            mRegisterId = registerID;
            spc.savePreferences(getString(R.string.spc_register_id), registerID);
        } else {
            mRegisterId = spc.getPreferences(getString(R.string.spc_register_id));
        }

        Log.i("IFALog", "LoginActivity::init-4");
    }

    // *********************************************************
    // Page Management
    // *********************************************************
    public void changePage(String title, int currentPage, int currentMenu) {
        if (currentPage == 0) {
            mPager2.setMenu();
        } else if (currentPage == 1) {
            mPager1.setMenu();
        } else if (currentPage == 2) {
            mPager1.setMenu();
            mPager2.setMenu();
        }

        if (currentPage == 0) {
            mPager1.selectMenu(currentMenu);
            mViewPager.setCurrentItem(0);
        } else if (currentPage == 1) {
            mPager2.selectMenu(currentMenu);
            mViewPager.setCurrentItem(1);

        } else if (currentPage == 2) {
            mPager3.selectMenu(currentMenu);
            mViewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the sign-up address from the string resource in whatever app handles ACTION_VIEW
        // for it.
        if (v.equals(btn_signin)) {
            String strUrl = getString(R.string.login_signin);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            startActivity(intent);

        } else if (v.equals(btn_login)) {
            validateLogins();
        } else if(v.equals(tv_id)){
            // Uses the same active and inactive drawables as the focus listeners, highlighting
            // whichever field was clicked.
            tv_id.setBackgroundResource(R.drawable.txt_email_active_background);
            tv_pwd.setBackgroundResource(R.drawable.txt_email_deactive_background);
        } else if(v.equals(tv_pwd)){
            tv_pwd.setBackgroundResource(R.drawable.txt_email_active_background);
            tv_id.setBackgroundResource(R.drawable.txt_email_deactive_background);
        }
    }

    /**
     * Trims the id and password only for the emptiness check; for example, an id of three spaces
     * shows the one-button alert and returns before any network work. alertDialog is an inherited
     * field.
     */
    private void validateLogins() {
        String mId = tv_id.getText().toString();
        String mPwd = tv_pwd.getText().toString();

        if (mId.trim().length() == 0 || mPwd.trim().length() == 0) {
            alertDialog = new CustomDialogOneButton(LoginActivity.this, getString(R.string.login_alert_id), null);
            alertDialog.show();
            return;
        }

        SharedPreferencesControl spc = SharedPreferencesControl.shared();
        if (spc.getContext() == null) {
            spc.init(this);
        }

        // Refreshes mRegisterId from preferences before the worker thread reads it.
        String registerID = spc.getPreferences(getString(R.string.spc_register_id));
        if (registerID.equals("")) {
            mRegisterId = registerID;
            spc.savePreferences(getString(R.string.spc_register_id), registerID);
        } else {
            mRegisterId = spc.getPreferences(getString(R.string.spc_register_id));
        }

        // Each call starts a new plain Thread running a LoginThread.
        LoginThread loginThread = new LoginThread();
        new Thread(loginThread).start();
    }

    /**
     * The background side of a login: it builds the request, calls the server and reports the
     * response to handler.
     */
    class LoginThread implements Runnable {
        public LoginThread() {
        }

        public void run() {

            // Dialog creation must happen on the UI thread; the task is only posted, so the
            // request can begin before the dialog appears.
            runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog = new ProgressDialog(LoginActivity.this);
                    mProgressDialog.setMessage(getString(R.string.com_alert_text_data_loading));
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();
                }
            });
            String userId = tv_id.getText().toString().trim();
            String userPwd_origin = tv_pwd.getText().toString().trim();
            // The saved password is its SHA-256 hash, which autologin puts in the field as it is.
            String savedPwd = SharedPreferencesControl.shared().getPreferences(getString(R.string.spc_login_pwd));
            // A typed password such as "abc" does not equal the saved value, so sha256("abc") is
            // sent; a field filled by autologin equals the saved value and is sent unchanged.
            mUserPwd = userPwd_origin.equals(savedPwd) ? userPwd_origin : CommonUtils.sha256(userPwd_origin);
            String registerId = mRegisterId;
            // URL-encoding keeps characters such as & or = in the id or register id from splitting
            // parameters, and a space becomes "+". UTF-8 is a charset every Java platform
            // supports.
            try {
                userId = URLEncoder.encode(userId, "utf-8");
                registerId = URLEncoder.encode(registerId, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            CommonDataHelper cdh = new CommonDataHelper(LoginActivity.this);
            String response = null;
            // Builds the form body as ud=id&up=password&dt=1&tn=registerId&ver=version, where dt
            // is always the literal 1.
            StringBuffer getUrl = new StringBuffer();
            getUrl.append("ud").append("=").append(userId);
            getUrl.append("&");
            getUrl.append("up").append("=").append(mUserPwd);
            getUrl.append("&");
            getUrl.append("dt").append("=").append("1");
            getUrl.append("&");
            getUrl.append("tn").append("=").append(registerId);
            getUrl.append("&");
            getUrl.append("ver").append("=").append(mCurrentAppVersion);

            response = cdh.get_post("https://m.appserver.example/mobile/mlogin.ashx", getUrl);

            // handler was created on the main thread with the default looper, so handleMessage
            // runs there and may touch views and start activities.
            Message m = new Message();
            m.what = WHAT_LOGIN;
            m.obj = response;
            handler.sendMessage(m);
        }
    }

    /**
     * Parses the response as JSON and acts on its RESULT string. A JSONException, from malformed
     * text or a missing RESULT key, shows a toast asking for a correct id and password.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_LOGIN) {
                try {
                    String res = (String) msg.obj;
                    JSONObject item = new JSONObject(res);

                    String strResult = item.getString("RESULT");
                    Log.d(">>>", strResult);
                    SharedPreferencesControl spc = SharedPreferencesControl.shared();
                    if (spc.getContext() == null) {
                        spc.init(LoginActivity.this);
                    }

                    // Code "0" means success: the whole JSON object goes to DataShareUtils, and
                    // the ok flag, the trimmed id and mUserPwd are saved. MainActivity then opens
                    // with FLAG_ACTIVITY_CLEAR_TOP and this activity finishes.
                    if (strResult.equals("0")) {
                        customToastShow(LoginActivity.this, "로그인성공", Toast.LENGTH_SHORT);
                        DataShareUtils dsu = DataShareUtils.shared();

                        dsu.jsonObject = item;
                        String userId = tv_id.getText().toString().trim();

                        spc.savePreferences(getString(R.string.spc_login_ok), true);
                        spc.savePreferences(getString(R.string.spc_login_id), userId);
                        spc.savePreferences(getString(R.string.spc_login_pwd), mUserPwd);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (strResult.equals("1")) {
                        customToastShow(LoginActivity.this, "인수오류", Toast.LENGTH_SHORT);
                    } else if (strResult.equals("2")) {
                        customToastShow(LoginActivity.this, "로그인실패", Toast.LENGTH_SHORT);
                    } else if (strResult.equals("3")) {
                        customToastShow(LoginActivity.this, "권한오류", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    customToastShow(LoginActivity.this, "아이디/암호를 정확이 입력하십시요", Toast.LENGTH_SHORT);
                }
            }
            // Runs after the message is handled, whether the login succeeded or failed.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };


    /**
     * Serves the shared fragment list to the ViewPager and updates the arrow indicators when the
     * page changes.
     */
    private class CustomPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        private List<RootFragment> mFragments;
        private ViewPager mPager;
        private int mCurrentPage = 0;
        private int mTempPage = 0;

        public CustomPagerAdapter(FragmentManager fm, ViewPager pager, List<RootFragment> fragments) {
            super(fm);
            this.mFragments = fragments;
            this.mPager = pager;
            this.mPager.setAdapter(this);
            this.mPager.setOnPageChangeListener(this);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed on
         * notifyDataSetChanged, so all pages are rebuilt instead of reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Page 0 hides the previous arrow; page 1 shows it and shows the next arrow only when the
         * list holds more than two pages; page 2 hides the next arrow. With the three pages built
         * in onCreate, position 1 shows both arrows.
         */
        @Override
        public void onPageSelected(int position) {
            Log.d(">>>", "onPageSelected: " + position);
            mCurrentPage = position;

            if (position == 0) {
                iv_prev.setVisibility(View.INVISIBLE);
                iv_next.setVisibility(View.VISIBLE);

            } else if (position == 1) {
                iv_prev.setVisibility(View.VISIBLE);
                if (mFragmets.size() > 2) {
                    iv_next.setVisibility(View.VISIBLE);
                } else {
                    iv_next.setVisibility(View.INVISIBLE);
                }
            } else if (position == 2) {
                iv_prev.setVisibility(View.VISIBLE);
                iv_next.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Appends to the list shared with the activity; as with any PagerAdapter, the pager sees
         * the new page only after notifyDataSetChanged.
         */
        public void addFragment(RootFragment item) {
            mFragments.add(item);
        }

        /**
         * Removes the pager's child views, empties the shared list and detaches this adapter from
         * the pager.
         */
        public void removePages() {
            mPager.removeAllViews();
            mFragments.clear();

            if (mPager != null) {
                mPager.setAdapter(null);
            }
        }
    }

}

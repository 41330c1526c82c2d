/*
 * Shows the splash screen, checks connectivity, prepares Firebase and decides whether to
 * auto-login or open the login screen. onCreate stores the FCM token, any dynamic link and any
 * push URL in the SharedPreferencesControl singleton, then calls checkUpdate. checkUpdate runs
 * ForceUpdateAsync, whose onPostExecute waits one second and then either opens LoginActivity or
 * starts LoginThread. LoginThread posts the server reply to handler as a WHAT_LOGIN message, and
 * handler opens MainActivity or LoginActivity from it. Every route forwards the launch intent's
 * extras (mPushBundle) as the "data" extra.
 */
package com.torbetor.app.android.ifa.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torbetor.app.android.ifa.R;
import com.torbetor.app.android.ifa.RootActivity;
import com.torbetor.app.android.ifa.net.CommonDataHelper;
import com.torbetor.app.android.ifa.popup.CustomDialogOneButton;
import com.torbetor.app.android.ifa.utils.ConnectionDetector;
import com.torbetor.app.android.ifa.utils.DataShareUtils;
import com.torbetor.app.android.ifa.utils.SharedPreferencesControl;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SplashActivity extends RootActivity {
    private String mDeviceId;
    private String mRegisterId;
    /**
     * Extras of the launching intent, captured in onCreate and attached as the "data" extra to
     * whichever activity the splash opens next.
     */
    private Bundle mPushBundle;
    /**
     * Code LoginThread sets on its message and handler switches on; any other code skips
     * navigation but still dismisses the progress dialog.
     */
    private static final int WHAT_LOGIN = 10;
    /**
     * Every use is null-checked, and it is dismissed on destroy, after the version task and after
     * the login reply.
     */
    private ProgressDialog mProgressDialog = null;
    public String mCurrentAppVersion;
    /**
     * Set only by the dynamic link success callback, and read when deciding whether to store the
     * push URL.
     */
    public boolean isDynamicLink = false;
    public Uri deepLink;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(">>>> ", "Splash Activity.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        // When offline, the one-button dialog is shown and the return skips all Firebase,
        // preference and login setup; its button ends the process through okClickListener.
        ConnectionDetector connection = new ConnectionDetector(getApplicationContext());
        if (!connection.isConnectingToInternet()) {
            alertDialog = new CustomDialogOneButton(this, getString(R.string.com_alert_text_network_error), okClickListener);
            alertDialog.show();
            return;
        }

        // The singleton needs a context before any read or write, so it is initialised with this
        // activity only if no earlier screen did it.
        SharedPreferencesControl spc = SharedPreferencesControl.shared();
        if (spc.getContext() == null) {
            spc.init(this);
        }

        spc.getPreferences(getString(R.string.spc_register_id));

        // Clears values from a previous launch so that only a link or push URL from this launch is
        // kept.
        spc.removePreferences("pushUrl");
        spc.removePreferences("dynamicLink");

        FirebaseApp.initializeApp(this);
        // The token arrives asynchronously; on success it overwrites the stored register id, on
        // failure the previously stored id stays, and LoginThread later sends whichever value is
        // stored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String newToken = task.getResult().getToken();
                Log.e("Token", newToken);

                SharedPreferencesControl spc = SharedPreferencesControl.shared();
                spc.savePreferences(getString(R.string.spc_register_id), newToken);
            }
        });

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Passing the activity ties both listeners to its lifecycle; a null result means the
        // intent carried no dynamic link.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                // Get deep link from result (may be null if no link is found)
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.getLink();
                    isDynamicLink = true;
                    SharedPreferencesControl spc = SharedPreferencesControl.shared();
                    spc.savePreferences("dynamicLink", deepLink.toString());
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w("---------------deeplink-------------------", "getDynamicLink:onFailure", e);
            }
        });

        mPushBundle = getIntent().getExtras();

        if (mPushBundle != null) {
            if (!isDynamicLink && mPushBundle != null) {
                // The push payload's "URL" extra is saved under "pushUrl" only when present, so a
                // push without it leaves the key cleared.
                String url = mPushBundle.getString("URL");

                if (url != null) {
                    spc.savePreferences("pushUrl", url);
                    Log.d("pushUrl:", url);
                }
            }
        }

        // The version name is kept in mCurrentAppVersion and sent as the "ver" parameter of the
        // login request.
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mCurrentAppVersion = pi.versionName;
        checkUpdate();
    } // end - onCreate

    /**
     * Sends the task to the back, finishes, and kills the app's own process, so an offline start
     * exits completely.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SplashActivity.this.moveTaskToBack(true);
            SplashActivity.this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Plain alert with the given title and message; its OK button only closes it, and it can also
     * be cancelled with back.
     */
    public void msgbox(String title_lang, String mess_lang){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title_lang);
        dialog.setMessage(mess_lang);
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setCancelable(true);
        dialog.create().show();
    }

    /**
     * Reads the version name again, hands it to ForceUpdateAsync and starts it; everything after
     * onCreate continues from that task.
     */
    public void checkUpdate() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentAppVersion = pi.versionName;
        ForceUpdateAsync forceUpdateAsync = new ForceUpdateAsync(currentAppVersion, this);
        forceUpdateAsync.execute();
    }

    /**
     * Created with no looper argument while the activity is being built on the main thread, so its
     * messages run on the UI thread, where starting activities and showing toasts is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOGIN :
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing RESULT key or unparsable reply throws JSONException and goes
                        // to the catch branch.
                        String resultCode = jsonObject.getString("RESULT");
                        Log.w(">>>", resultCode);

                        SharedPreferencesControl spc = SharedPreferencesControl.shared();
                        if (spc.getContext() == null) {
                            spc.init(SplashActivity.this);
                        }

                        // "0" opens MainActivity; "1", "2" and "3" each show their own toast and
                        // open LoginActivity; any other code matches no branch and leaves the
                        // splash open.
                        if (resultCode.equals("0")) {
                            customToastShow(SplashActivity.this, "로그인성공", Toast.LENGTH_SHORT);
                            // The parsed reply is kept in the DataShareUtils singleton, and
                            // login_ok is stored true so the next launch tries auto-login again if
                            // autologin is also set.
                            DataShareUtils.shared().jsonObject = jsonObject;
                            spc.savePreferences(getString(R.string.spc_login_ok), true);

                            // CLEAR_TOP plus finish() removes the splash from the back stack.
                            Intent intentMain = new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if(mPushBundle != null) { intentMain.putExtra("data", mPushBundle); }
                            startActivity(intentMain);
                            finish();
                        } else if (resultCode.equals("1")) {
                            customToastShow(SplashActivity.this, "인수오류", Toast.LENGTH_SHORT);

                            Intent intentLogin = new Intent(SplashActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if(mPushBundle != null) { intentLogin.putExtra("data", mPushBundle); }
                            startActivity(intentLogin);
                            finish();
                        } else if (resultCode.equals("2")) {
                            customToastShow(SplashActivity.this, "로그인실패", Toast.LENGTH_SHORT);

                            Intent intentLogin = new Intent(SplashActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if(mPushBundle != null) { intentLogin.putExtra("data", mPushBundle); }
                            startActivity(intentLogin);
                            finish();
                        } else if (resultCode.equals("3")) {
                            customToastShow(SplashActivity.this, "권한오류", Toast.LENGTH_SHORT);

                            Intent intentLogin = new Intent(SplashActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if(mPushBundle != null) { intentLogin.putExtra("data", mPushBundle); }
                            startActivity(intentLogin);
                            finish();
                        }
                    } catch (JSONException e) {
                        customToastShow(SplashActivity.this, "아이디/암호를 정확이 입력하십시요", Toast.LENGTH_SHORT);

                        Intent intentLogin = new Intent(SplashActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if(mPushBundle != null) { intentLogin.putExtra("data", mPushBundle); }
                        startActivity(intentLogin);
                        finish();
                    }
            }
            // Runs for every message, whatever its code.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Runs on a worker thread in doInBackground and back on the UI thread in onPostExecute, which
     * drives the rest of the startup; the version it is given is stored but not used in either
     * step.
     */
    class ForceUpdateAsync extends AsyncTask<String, String, JSONObject> {

        private String latestVersion;
        private String currentVersion;
        private Context context;
        public ForceUpdateAsync(String currentVersion, Context context){
            this.currentVersion = currentVersion;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Always non-null, so onPostExecute always schedules the login decision.
            latestVersion = "version";
            Log.e("latestversion","---"+latestVersion);

            return new JSONObject();
        }
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (mProgressDialog != null) { mProgressDialog.dismiss(); }

            if (latestVersion != null) {
                    // A Handler created here, on the UI thread, runs the runnable there after 1000
                    // ms, keeping the splash visible for at least one second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferencesControl spc = SharedPreferencesControl.shared();
                            if (spc.getContext() == null) { spc.init(SplashActivity.this); }

                            boolean isLoggedIn = spc.getPreferences(getString(R.string.spc_login_ok),false);

                            boolean isAutoLoggedIn = spc.getPreferences(getString(R.string.spc_login_autologin),false);

                            // Auto-login needs both the login_ok and autologin flags; for example
                            // login_ok true with autologin false opens LoginActivity.
                            if (isLoggedIn && isAutoLoggedIn) {
                                // Copied into a field before the thread starts, so LoginThread
                                // reads the token as stored at this moment.
                                mRegisterId = spc.getPreferences(getString(R.string.spc_register_id));
                                LoginThread loginThread = new LoginThread();
                                Thread thread = new Thread(loginThread);
                                thread.start();
                            } else {
                                Intent intentLogin = new Intent(SplashActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                if(mPushBundle != null) { intentLogin.putExtra("data", mPushBundle); }
                                startActivity(intentLogin);
                                finish();
                            }
                        }
                    }, 1000);
                }
            super.onPostExecute(jsonObject);
        }

        public void showForceUpdateDialog(){

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            SplashActivity.this.finish();
        }
    }

    /**
     * Runs on its own thread because get_post performs blocking network I/O; the reply goes back
     * through handler since UI work must happen on the main thread.
     */
    class LoginThread implements Runnable {
        public LoginThread() {
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            SharedPreferencesControl spc = SharedPreferencesControl.shared();
            if (spc.getContext() == null) {
                spc.init(SplashActivity.this);
            }

            // Id and password come from values stored by an earlier login.
            String mUserId = spc.getPreferences(getString(R.string.spc_login_id));
            // The stored password is already its SHA-256 hash, which is sent as it is. The plain
            // value is never stored.
            String mUserPwd = spc.getPreferences(getString(R.string.spc_login_pwd));

            // When the platform reports the serial as "unknown", ANDROID_ID is sent as the device
            // identifier instead.
            mDeviceId = Build.SERIAL;
            if (mDeviceId.equals("unknown")) {
                mDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            String registerId = mRegisterId;
            // The id and token are URL-encoded because they go into a form-encoded body; Java
            // guarantees UTF-8, so the catch is not expected to run.
            try {
                mUserId = URLEncoder.encode(mUserId, "utf-8");
                registerId = URLEncoder.encode(registerId, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            CommonDataHelper cdh = new CommonDataHelper(SplashActivity.this);
            // Builds ud=...&up=...&dn=...&dt=1&tn=...&ver=...; for example an id "a@b" is sent as
            // ud=a%40b.
            StringBuffer buffer = new StringBuffer();
            buffer.append("ud").append("=").append(mUserId);                    // 아이디
            buffer.append("&");
            buffer.append("up").append("=").append(mUserPwd);                   // 비밀번호
            buffer.append("&");
            buffer.append("dn").append("=").append(mDeviceId);                  // Build.SERIAL 또는 android_id
            buffer.append("&");
            buffer.append("dt").append("=").append("1");
            buffer.append("&");
            buffer.append("tn").append("=").append(registerId);                // 단말 Token(FCM)
            buffer.append("&");
            buffer.append("ver").append("=").append(mCurrentAppVersion);        // 어플리케이션 버전

            // Blocks until the server replies; the returned string is passed unparsed to handler,
            // which does the JSON parsing on the UI thread.
            String json = cdh.get_post("https://m.login-service.example/mobile/mlogin.ashx", buffer);
            // sendMessage queues the message on the main-thread looper, where handler checks
            // WHAT_LOGIN and navigates.
            final Message msg = new Message();
            msg.what = WHAT_LOGIN;
            msg.obj = json;
            handler.sendMessage(msg);
        }
    }
}

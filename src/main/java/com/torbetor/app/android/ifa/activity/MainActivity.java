/*
 * Runs a login-gated portal screen: a WebView shows server pages, a swipeable pager of menu
 * fragments picks which page to load, and overlay panels hold account and notification settings.
 * onCreate wires the views, the WebView clients, the download listener and the file-chooser hook,
 * then calls init(), which rebuilds the menu from the login JSON in DataShareUtils and loads the
 * first target page with the session key. Link clicks are routed by shouldOverrideUrlLoading to
 * external apps, to changePage, or back to LoginActivity. Login, logout and push-toggle requests
 * run on plain threads and post their JSON replies to the main-thread handler. An accelerometer
 * listener counts shakes and loads a page on the second one; its minimum gap between shakes comes
 * from a JSON fetched at startup.
 */
package com.torbetor.app.android.ifa.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbetor.app.android.ifa.R;
import com.torbetor.app.android.ifa.RootFragmentActivity;
import com.torbetor.app.android.ifa.data.JsInterface;
import com.torbetor.app.android.ifa.data.MenuItemInfo;
import com.torbetor.app.android.ifa.fragment.MenuPagerFragment;
import com.torbetor.app.android.ifa.fragment.RootFragment;
import com.torbetor.app.android.ifa.net.CommonDataHelper;
import com.torbetor.app.android.ifa.popup.CustomDialogOneButton;
import com.torbetor.app.android.ifa.popup.CustomDialogTwoButton;
import com.torbetor.app.android.ifa.popup.CustomDialogWebView;
import com.torbetor.app.android.ifa.utils.CommonUtils;
import com.torbetor.app.android.ifa.utils.DataShareUtils;
import com.torbetor.app.android.ifa.utils.SharedPreferencesControl;
import com.torbetor.app.android.ifa.views.CustomFontableButton;
import com.torbetor.app.android.ifa.views.CustomFontableEditTextView;
import com.torbetor.app.android.ifa.views.CustomFontableTextView;
import com.torbetor.app.android.ifa.views.CustomImageButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Acts as the single click listener for the settings and account rows and buttons; onClick tells
 * them apart by comparing view identity.
 */
public class MainActivity extends RootFragmentActivity implements View.OnClickListener {

	private static String SENT = "SMS_SENT";
	private static String DELIVERED = "SMS_DELIVERED";
	

	/**
	 * Asks the package manager for every MAIN/LAUNCHER activity on the device and returns the
	 * class name of the first one whose package equals this app's package, ignoring case.
	 */
	public static String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();
		//create the intent with default start activity for your application
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo resolveInfo : pkgAppsList) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		// Reached only when no launcher entry belongs to this package; updateIconBadge then puts a
		// null class name into its broadcast.
		return null;
	}
	/**
	 * Sends the badge-count broadcast with this package and launcher class so that a home screen
	 * listening for that action can draw the count; NoticeCountTask calls it with the unread count
	 * parsed from the server.
	 */
	public static void updateIconBadge(Context context, int count) {

		Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		i.putExtra("badge_count", count);
		i.putExtra("badge_count_package_name", context.getPackageName());
		i.putExtra("badge_count_class_name", getLauncherClassName(context));
		context.sendBroadcast(i);
	}


    // =====================================================================
	// 멤버 변수
    private ViewPager mViewPager;
	private ProgressBar mProgressBar;
	/**
	 * Filled from the package versionName in onCreate and appended, unencoded, as the ver
	 * parameter of the first page request in init.
	 */
	public String mCurrentAppVersion;

	private WebView mWebview;

	private CustomFontableTextView tv_id;
	private CustomFontableButton btn_logout, btn_secur, btn_rule;

	private CustomImageButton btn_show_id, btn_show_pwd, btn_check;
	private CustomFontableEditTextView tv_in_id, tv_in_pwd;
	private CustomFontableButton btn_in_login, btn_in_cancel;

	private CustomImageButton btn_check_a1, btn_check_a2, btn_check_a3;

	private RelativeLayout rl_id, rl_pwd, rl_autologin, rl_alarm, rl_vibe, rl_led;

	private LinearLayout ll_setting, ll_account_setting;

	private ImageView iv_prev, iv_next;

    private CustomPagerAdapter mAdapter;

    private MenuPagerFragment mPager1;
    private MenuPagerFragment mPager2;
    private MenuPagerFragment mPager3;
    private MenuPagerFragment mPager4;
    private MenuPagerFragment mPager5;
	/**
	 * Same list object the adapter holds as mFragments; onPageSelected reads its size to decide
	 * whether the next arrow is shown.
	 */
	private List<RootFragment> mFragmets;
	/**
	 * Flat list of every menu item across all pages; each pager fragment gets this same reference,
	 * and changePage turns a page plus in-page id into an index here.
	 */
	private ArrayList<MenuItemInfo> mMenuInfos;
	private ArrayList<MenuItemInfo> mClassInfo = null;

	/**
	 * Absolute index into mMenuInfos of the item last opened by changePage.
	 */
	private int mCurrentMenuIndex = 0;

	/**
	 * Taken from the KEY field of the login JSON in init and sent with the target, alarm and
	 * logout requests.
	 */
	private String mSessionKey;
	/**
	 * Created by LoginThread and dismissed by handler after any message it processes, as well as
	 * in onDestroy.
	 */
	private ProgressDialog mProgressDialog = null;
	private ProgressDialog mProgressDialog2 = null;

	// =====================================================================
	// 파일 다운로드 관련 코드
	private String[] file_extensions = {".pdf",".hwp", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".mov" , ".mp4", ".avi",".ai", ".psd", ".jpg", ".jpeg", ".bmp", ".png", ".tif", ".tiff" , ".ico" };
	//다운로드중인 파일 이름
	private String mName;
	//다운로드중인 파일 URL
	private String mUrl;

	// =====================================================================
	// 흔듬 체크
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	/**
	 * Starts at construction time, so a strong shake in the first SHAKE_MIN_TIME_MS after the
	 * activity is created is ignored by the debounce check.
	 */
	private long mShakeTimestamp = System.currentTimeMillis();
	private int mShakeCount = 0;
	/**
	 * Not final because jsonHandler overwrites it with the server's "min" value; being static, the
	 * new value is shared by every instance of this activity.
	 */
	private static int SHAKE_MIN_TIME_MS = 500;
	private static final int SHAKE_MAX_TIME_MS = 1000;
	private static final int SHAKE_SLOP_TIME_MS = 500;
	/**
	 * If more than this many milliseconds pass between two counted shakes, the count starts over
	 * at zero.
	 */
	private static final int SHAKE_COUNT_RESET_TIME_MS = 1000;
	/**
	 * Threshold on the total acceleration measured in units of Earth gravity, so a phone lying
	 * still (about 1.0) never triggers it.
	 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;

	private SensorManager mSensorManager = null;
	private ValueCallback<Uri[]> mUploadMessages;
	/**
	 * Turns each accelerometer reading into a g-force magnitude and counts the shakes that pass
	 * the threshold; two counted shakes in a row load the shake page.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];

			float netForceX = x/SensorManager.GRAVITY_EARTH;
			float netForceY = y/SensorManager.GRAVITY_EARTH;
			float netForceZ = z/SensorManager.GRAVITY_EARTH;

			// Magnitude of the acceleration vector in g. For example readings of (0, 0, 9.81) give
			// 1.0, while the 2.7 threshold needs roughly 26.5 m/s² in total.
			float gForce = (float) Math.sqrt(netForceX * netForceX + netForceY * netForceY + netForceZ * netForceZ);

			if (gForce > SHAKE_THRESHOLD_GRAVITY) {

				long now = System.currentTimeMillis();
				
				// Debounce: an event less than SHAKE_MIN_TIME_MS after the last counted shake is
				// dropped without touching the count. With 500 ms, a counted shake at t=1000 means
				// an event at t=1300 is ignored and one at t=1600 is considered.
				long chk =  mShakeTimestamp + SHAKE_MIN_TIME_MS;
				if(chk > now)
					return;
					
				// Together with the debounce this means two shakes count as a pair only if they
				// are between SHAKE_MIN_TIME_MS and 1000 ms apart. Example: counted at t=0 and
				// t=700 gives count 2; counted at t=0 and t=1200 resets, so the second becomes
				// count 1.
				if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
					mShakeCount = 0;
				}

				mShakeTimestamp = now;
				mShakeCount++;
				
				// The second counted shake loads the shake page in the main WebView and resets the
				// count, so a third shake starts a new pair.
				if(mShakeCount == 2){
					mWebview.loadUrl("http://m.service.example/mobile/mshake.aspx");
					mShakeCount = 0;					
				}
			
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * main looper. It receives the shake.json text posted by init's thread and takes "min" from
	 * the first array element. When the text does not parse, the old SHAKE_MIN_TIME_MS stays in
	 * force.
	 */
	Handler jsonHandler = new Handler() {

		public void handleMessage(Message msg) {

			try {
				String json = (String) msg.obj;
				JSONArray array = new JSONArray(json);

				JSONObject object = (JSONObject) array.get(0);
				
				SHAKE_MIN_TIME_MS = object.getInt("min");
				 
				 Log.e("SHAKE_MIN_TIME_MS: " , "" + SHAKE_MIN_TIME_MS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

    // =====================================================================
    // 처리 상수
    private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Message codes for handler: login, logout and push-setting replies each post their raw JSON
	 * string under one of these values.
	 */
	private static final int WHAT_LOGIN = 10;
	private static final int WHAT_LOGOUT = 11;
	private static final int WHAT_SET_PUSH = 12;

	/**
	 * Request code that ties requestStoragePermission to the branch in onRequestPermissionsResult.
	 */
	private static final int STORAGE_PERMISSION_CODE = 123;
	private static int MAX_SMS_MESSAGE_LENGTH = 160;

	/**
	 * Progress dialogs still showing when the activity is destroyed are dismissed so their windows
	 * do not outlive it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (mProgressDialog2 != null) {
			mProgressDialog2.dismiss();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// 일반 활성화 루틴
		Log.e(">>>>", "---------------------------------------------");
		Log.e(">>>>", "Main Activity.");
		Log.e(">>>>", "---------------------------------------------");

        setContentView(R.layout.act_main);

		// The version name read here feeds the ver parameter of the first page request built in
		// init.
		PackageManager pm = this.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mCurrentAppVersion = pi.versionName;

		// 기타설정 초기화
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Starts shake detection as soon as the activity is created; onResume registers the same
		// listener again and onPause unregisters it.
		Objects.requireNonNull(mSensorManager).registerListener(mSensorListener,
				mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		// 페이지 이동 설정
        iv_prev = (ImageView) findViewById(R.id.iv_prev);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        // The pager starts on page 0, so only the next arrow is visible; onPageSelected updates
        // both arrows afterwards.
        iv_prev.setVisibility(View.INVISIBLE);
		iv_next.setVisibility(View.VISIBLE);

		// 환경설정 설정
		tv_id = (CustomFontableTextView) findViewById(R.id.tv_id);
		btn_logout = (CustomFontableButton) findViewById(R.id.btn_logout);
		btn_secur = (CustomFontableButton) findViewById(R.id.btn_secur);
		btn_rule = (CustomFontableButton) findViewById(R.id.btn_rule);

		// 알림설정 설정
		btn_check_a1 = (CustomImageButton) findViewById(R.id.btn_check_a1);
		btn_check_a2 = (CustomImageButton) findViewById(R.id.btn_check_a2);
		btn_check_a3 = (CustomImageButton) findViewById(R.id.btn_check_a3);

		// The alarm button gets a listener of its own later in init(), which replaces this one;
		// after that the btn_check_a1 branch of onClick is reached through rl_alarm only.
		btn_check_a1.setOnClickListener(this);
		btn_check_a2.setOnClickListener(this);
		btn_check_a3.setOnClickListener(this);

		// 계정정보 설정
		btn_show_id = (CustomImageButton) findViewById(R.id.btn_show_id);
		btn_show_pwd = (CustomImageButton) findViewById(R.id.btn_show_pwd);
		btn_check = (CustomImageButton) findViewById(R.id.btn_check);

		btn_check.setOnClickListener(this);
		btn_show_id.setOnClickListener(this);
		btn_show_pwd.setOnClickListener(this);

		tv_in_id = (CustomFontableEditTextView) findViewById(R.id.tv_in_id);
		tv_in_pwd = (CustomFontableEditTextView) findViewById(R.id.tv_in_pwd);
		btn_in_login = (CustomFontableButton) findViewById(R.id.btn_in_login);
		btn_in_cancel = (CustomFontableButton) findViewById(R.id.btn_in_cancel);

		btn_in_cancel.setOnClickListener(this);
		btn_in_login.setOnClickListener(this);

		rl_id = (RelativeLayout) findViewById(R.id.rl_id);
		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
		rl_autologin = (RelativeLayout) findViewById(R.id.rl_autologin);
		rl_alarm = (RelativeLayout) findViewById(R.id.rl_alarm);
		rl_vibe = (RelativeLayout) findViewById(R.id.rl_vibe);
		rl_led = (RelativeLayout) findViewById(R.id.rl_led);

		// Each settings row forwards to the same onClick branch as its button, so tapping anywhere
		// on the row toggles that setting or opens the panel.
		rl_id.setOnClickListener(this);
		rl_pwd.setOnClickListener(this);
		rl_autologin.setOnClickListener(this);
		rl_alarm.setOnClickListener(this);
		rl_vibe.setOnClickListener(this);
		rl_led.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.pager);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mWebview = (WebView) findViewById(R.id.wv_container);
        mWebview.setHorizontalScrollBarEnabled(false);
		mWebview.setVerticalScrollBarEnabled(false);

		// Placeholder client; it is replaced by the fuller WebChromeClient set further down in
		// onCreate.
		mWebview.setWebChromeClient(new WebChromeClient());
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(false);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Multiple-window support makes the WebView call onCreateWindow for target=_blank links
		// and window.open calls instead of loading them in place.
		mWebview.getSettings().setSupportMultipleWindows(true);
		mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are always fetched from the network; onPageFinished additionally clears the cache
        // after every load.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebview.getSettings().setAllowFileAccess(true);
		// Pages reach AndroidBridge as window.ifa; onPageFinished relies on this name when it
		// calls setUserId and getNoticeCount.
		mWebview.addJavascriptInterface(new AndroidBridge(), "ifa");
		mWebview.addJavascriptInterface(new JsInterface(), "injectedObject");

		// 다운로드 관리자 활성화
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// Creates one folder named after the package at the root of external storage; mkdir makes
		// only that single level, and DownloadFile writes into the download folder instead.
		File direcotry = new File(Environment.getExternalStorageDirectory(), this.getPackageName());

		if (!direcotry.exists())
			direcotry.mkdir();

        mWebview.setWebViewClient(new WebViewClient() {

// Checks run in a fixed order and the first match wins: map links, #popup links, main.aspx,
// login.aspx, then file extensions, and only then does the page load inside the WebView. Moving a
// check changes which rule catches URLs that match several of them.
@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
	Log.d(">>>url : ", url);

	try    {
		if ((url.startsWith("http:") || url.startsWith("https:")))		{
			// The undecoded form is kept for the final in-WebView load, while the decoded form is
			// used for matching and for the intents.
			String loadUrl = url;

			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Log.d(">>>url >> : ", url);


			// 지도 링크는 외부 앱으로 연다.
			if (url.indexOf("maps") != -1) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}

			// The #popup marker forces an external browser; it is removed first so the target app
			// receives the plain URL.
			if (url.indexOf("#popup") != -1) {
				url = url.replace("#popup", "");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// 페이지 이름이 main.aspx인가?
			if (url.indexOf("/main.aspx") != -1) {
				// changePage does not read its url argument; it resets the pagers and loads the
				// URL of the first menu item of page 0.
				changePage(url, 0, 0);

				return true;
			}

			// 페이지 이름이 login.aspx인가?
			if (url.indexOf("/login.aspx") != -1) {

					// 로그인 정보를 초기화한다.
					SharedPreferencesControl spc = SharedPreferencesControl.shared();
					if (spc.getContext() == null) {
						spc.init(MainActivity.this);
					}

					spc.savePreferences(getString(R.string.spc_login_pwd), "");
					spc.savePreferences(getString(R.string.spc_login_ok), false);
					spc.savePreferences(getString(R.string.spc_login_autologin), false);

					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				return true;
			}
			
			// 파일 확장자 검사
			for(int i=0; i<file_extensions.length; i++){
				
				String ext_caps = file_extensions[i].toUpperCase();
				
				if(url.contains(file_extensions[i]) || url.contains(ext_caps)){
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
			}

			view.loadUrl(loadUrl);
			// Returning true after loading the URL ourselves stops the WebView from loading the
			// same URL a second time.
			return true;
		}
		else if (url.startsWith("market:"))		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			return true;
		}
		else if (url.startsWith("mailto:"))		{
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			startActivity(intent);
			return true;
		}
		else if (url.startsWith("tel:"))		{
			// Dashes are removed from the number, so "tel:12-34" dials "tel:1234". ACTION_CALL
			// places the call directly and needs the CALL_PHONE permission.
			url = url.replaceAll("-", "");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
			startActivity(intent);
			return true;
		}
	} catch (Exception e) { }
	
	// Schemes not matched above go to the default implementation, which returns false and lets the
	// WebView load the URL itself.
	return super.shouldOverrideUrlLoading(view, url);
}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Shown at the start of every load and hidden again in onPageFinished;
				// onProgressChanged fills it in between.
				mProgressBar.setVisibility(View.VISIBLE);
			}

            @Override
            public void onPageFinished(WebView view, String url) {
            	
				super.onPageFinished(view, url);

				Log.e(">>>> ", "onPageFinished");

				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				try {
					if (spc.getContext() == null) {
						spc.init(MainActivity.this);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
            	
				// 캐시를 죽인다.
				view.clearCache(true);

				mProgressBar.setVisibility(View.GONE);

				mWebview.canGoBack();

				// 메인 페이지라면 사용자 아이디와 알림 개수 요청을 Javascript로 넘겨준다.
				if(url.indexOf("/main.aspx") != -1){
					// The stored login id is spliced into a single-quoted JavaScript string; the
					// page's window.ifa.setUserId then reaches AndroidBridge.setUserId, and
					// getNoticeCount triggers the badge update.
					mWebview.loadUrl("javascript:window.ifa.setUserId('" + spc.getPreferences(getString(R.string.spc_login_id)) + "');");
					mWebview.loadUrl("javascript:window.ifa.getNoticeCount();");
				}
				
				// 수신된 푸시가 있으면 알림 페이지로 이동한다.
				try {
					
					DataShareUtils dataShareUtils = DataShareUtils.shared();					


					// A pending push, recorded as push "1" in DataShareUtils, redirects the
					// WebView to the alarm page once; clearPushData runs before the load so the
					// next onPageFinished does not redirect again.
					if(dataShareUtils.push.equals("1") ){

						if (spc.getContext() == null) {
							spc.init(MainActivity.this);
						}

						String id = spc.getPreferences(getString(R.string.spc_register_id));

						// The alarm address carries the session key, the push's an value, the push
						// URL and the registration id; all are URL-encoded except an.
						url = "http://m.service.example/mobile/malarm.aspx?key=" + URLEncoder.encode(mSessionKey, "utf-8");
						url = url + "&an=" + dataShareUtils.an;
						url = url + "&url=" + URLEncoder.encode(dataShareUtils.url, "utf-8");
						url = url + "&tn=" + URLEncoder.encode(id, "utf-8");

						dataShareUtils.clearPushData();

						mWebview.loadUrl(url);
					}
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
            }

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
        });

		// The server-given file name is taken from Content-Disposition before the file is fetched
		// in the background.
		mWebview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Log.d(">>>", "url : "+ url);
				Log.d(">>>", "userAgent : "+ userAgent);
				Log.d(">>>", "contentDisposition : "+ contentDisposition);
				Log.d(">>>", "mimetype : "+ mimetype);
				Log.d(">>>", "contentLength : "+ contentLength);
				//파일명
				String name = "";
				try {
					// Takes the text after "filename=", removes quotes and URL-decodes it. For
					// `attachment; filename="a%20b.pdf"` this gives "a b.pdf". A header without
					// "filename=" throws ArrayIndexOutOfBoundsException and falls back to the
					// fixed default name.
					name = URLDecoder.decode(contentDisposition.split("filename=")[1].replace("\"", ""), "UTF-8");
				} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					name = "ifa_00_temp.pdf";
				}
				// 경로 구분자를 제외한 파일명만 사용한다.
				name = new File(name).getName();

				// DownloadFile reads mName both while writing and in onPostExecute, so these
				// fields carry the name from this listener to that task.
				mName = name;
				mUrl = url;

				//AsyncTask로 처리
				new DownloadFile().execute(mUrl);

			}
		});


        mWebview.setWebChromeClient(new WebChromeClient() {
			//로드 중 프로그래스바 처리

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.w(">>>> ", "ChromeClient");
				mProgressBar.setProgress(newProgress);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
										  boolean isUserGesture, Message resultMsg) {
				Log.w(">>> ", "Popup True");
				// The page's popup gets a fresh WebView handed back through the transport message;
				// this view is never added to a layout.
				WebView newWebView = new WebView(view.getContext());
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();

				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// Returning true means the app must answer filePathCallback itself; the callback
				// is kept until onRequestPermissionsResult or onActivityResult passes a result or
				// null.
				mUploadMessages = filePathCallback;
				requestStoragePermission();
				return true;
			}

        });

		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		// Both settings panels start hidden; onClick and changePage switch between them and the
		// WebView.
		ll_setting.setVisibility(View.GONE);

		ll_account_setting = (LinearLayout) findViewById(R.id.ll_account_setting);
		ll_account_setting.setVisibility(View.GONE);

		// Must come after all findViewById calls, because init touches tv_id, the toggle buttons,
		// mViewPager and mWebview.
		init();
    }

	protected void onResume() {
		// Registered before super.onResume, pairing with the unregister in onPause so the sensor
		// is not read while the screen is in the background.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	protected void onPause() {
		mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
	}

	/**
	 * Shows a cancelable alert whose only button does nothing beyond closing the dialog.
	 */
	public void msgbox(String title, String msg){		
	      AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
	      dialog.setTitle(title);
	      dialog.setMessage(msg);

	      DialogInterface.OnClickListener event = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {							
			}
		};     
	      dialog.setNegativeButton("OK",event);
	      dialog.setCancelable(true);
	      dialog.create().show();
	}

	/**
	 * Fetches the shake setting in the background, restores the toggle states from preferences,
	 * wires the settings buttons, and then, if a login JSON is present, builds the menu pagers and
	 * loads the first page.
	 */
	private void init() {

		// The network call runs on its own thread and hands its string to jsonHandler, which
		// updates SHAKE_MIN_TIME_MS on the main thread.
		new Thread() {
			public void run() {
				String url = "https://ws.service.example/data/json/shake.json";

				String jsonStr =  new CommonDataHelper(MainActivity.this).get_list(url);

				Message msg = new Message();
				msg.obj = jsonStr;

				jsonHandler.sendMessage(msg);
			};
		}.start();
		
        SharedPreferencesControl spc = SharedPreferencesControl.shared();
        // SharedPreferencesControl is a shared object that needs a context before reading or
        // writing; this check-and-init step repeats before every use in the activity.
        if (spc.getContext() == null) {
            spc.init(MainActivity.this);
        }

		tv_id.setText(spc.getPreferences(getString(R.string.spc_login_id)));

        // app_init stays false until the first run finishes the defaults block below.
        boolean appInit = spc.getPreferences(getString(R.string.spc_app_init), false);

        // 알림 설정 상태 복원
		if (spc.getPreferences(getString(R.string.spc_push_enable), false)) {
			btn_check_a1.setSelected(true);
		}

		if (spc.getPreferences(getString(R.string.spc_push_vibe), false)) {
			btn_check_a2.setSelected(true);
		}

		if (spc.getPreferences(getString(R.string.spc_push_led), false)) {
			btn_check_a3.setSelected(true);
		}

		if (spc.getContext() == null) {
			spc.init(MainActivity.this);
		}

        if (spc.getPreferences(getString(R.string.spc_login_autologin), false)) {
            btn_check.setSelected(true);
        } else {
            btn_check.setSelected(false);
        }

		// On the very first run auto-login, push, vibration and LED are all switched on and saved,
		// and app_init is set so later runs keep whatever the user chose.
		if (!appInit) {
			spc.savePreferences(getString(R.string.spc_app_init), true);

			spc.savePreferences(getString(R.string.spc_login_autologin), true);
			btn_check.setSelected(true);

			spc.savePreferences(getString(R.string.spc_push_enable), true);
			btn_check_a1.setSelected(true);

			spc.savePreferences(getString(R.string.spc_push_vibe), true);
			btn_check_a2.setSelected(true);

			spc.savePreferences(getString(R.string.spc_push_led), true);
			btn_check_a3.setSelected(true);
		}

		// Logout asks for confirmation first; okListener starts LogoutThread and cancelListener
		// only closes the dialog.
		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confrimDialog = new CustomDialogTwoButton(MainActivity.this, "로그 아웃을 하시겠습니까?", okListener, cancelListener);
				confrimDialog.show();
			}
		});
		btn_secur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(">>>>", "Setting -> Secur Btn Click");
				CustomDialogWebView dialog = new CustomDialogWebView(MainActivity.this, "http://www.service.example/Rules/user_info_policy.htm", null);
				dialog.show();
			}
		});
		btn_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(">>>>", "Setting -> Rule Btn Click");
				CustomDialogWebView dialog = new CustomDialogWebView(MainActivity.this, "http://www.service.example/Rules/user_clause.htm", null);
				dialog.show();
			}
		});
		// Each tap flips the alarm toggle, saves the new state and tells the server through
		// PushThread, with "0" for off and "1" for on.
		btn_check_a1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (btn_check_a1.isSelected()) {
					btn_check_a1.setSelected(false);
					SharedPreferencesControl spc = SharedPreferencesControl.shared();
					if (spc.getContext() == null) {
						spc.init(MainActivity.this);
					}

					spc.savePreferences(getString(R.string.spc_push_enable), false);

					PushThread pushThread = new PushThread("0");
					new Thread(pushThread).start();

				} else {
					btn_check_a1.setSelected(true);
					SharedPreferencesControl spc = SharedPreferencesControl.shared();
					if (spc.getContext() == null) {
						spc.init(MainActivity.this);
					}

					spc.savePreferences(getString(R.string.spc_push_enable), true);

					PushThread pushThread = new PushThread("1");
					new Thread(pushThread).start();
				}
			}
		});

		// 메뉴아이템 초기화(로그인 페이지 이동 및 초기 로딩을 위한)
        mMenuInfos = new ArrayList<>();

        // 화면 페이지 이동및 초기 로딩을 위해 로그인 페이지를 조회해서, Item을 대체한다.
		// Json 값을 복원한다.
		JSONObject object = DataShareUtils.shared().jsonObject;
		// Default page requested after login; a saved dynamic link or push URL replaces it.
		String nextUrl = "/main.aspx";

		// 다이나믹 링크가 존재하는가?
		if (spc.contain("dynamicLink") == true) {
			String link = spc.getPreferences("dynamicLink");
			nextUrl = link;
		} else {
			// Push URL이 존재하는가?
			if (spc.contain("pushUrl") == true) {
				String link = spc.getPreferences("pushUrl");
				nextUrl = link;

				if ((nextUrl.startsWith("http:") || nextUrl.startsWith("https:")) == false) {
					nextUrl = "https://" + nextUrl;
				}
			}
		}

		// Without a stored login JSON the method stops here: no menu, pagers or adapter are built
		// and no page is loaded.
		if(object == null){
			return;
		}

		try {
			// Every key read here is required; a missing key throws JSONException, which skips the
			// rest of the parsing, the pager setup and the page load.
			mSessionKey = object.getString("KEY");

			JSONArray menu = object.getJSONArray("MENU");
			for (int i = 0; i < menu.length(); i++) {
				JSONObject item = menu.getJSONObject(i);
				MenuItemInfo info = new MenuItemInfo();
				info.idx = item.getString("idx");
				info.name = item.getString("name");
				info.imageidx = item.getString("imageidx");
				info.url = item.getString("url");
				info.target = item.getString("target");
				info.imageUrl = item.getString("imageUrl");
				mMenuInfos.add(info);
			}

			// MenuPagerFragment가 보여주는 범위(0-4, 5-9, 8-11, 12-15, 16-19)에 맞춰 페이지 수를 정한다.
			int pageCount = mMenuInfos.size() <= 5 ? 1 : Math.min(5, 2 + (mMenuInfos.size() - 5) / 4);
			// Always five slots, so pagers beyond pageCount stay null; mPager2 to mPager5 can
			// therefore be null, and changePage checks them before use.
			MenuPagerFragment[] pagers = new MenuPagerFragment[5];
			mFragmets = new ArrayList<RootFragment>();
			for (int page = 0; page < pageCount; page++) {
				pagers[page] = new MenuPagerFragment();
				pagers[page].isreal = true;
				pagers[page].currentPage = page;
				// Every pager gets its page index, the shared menu list and a reference back to
				// this activity.
				pagers[page].mMenuInfos = mMenuInfos;
				pagers[page].mMainActivity = this;
				mFragmets.add(pagers[page]);
			}
			mPager1 = pagers[0];
			mPager2 = pagers[1];
			mPager3 = pagers[2];
			mPager4 = pagers[3];
			mPager5 = pagers[4];
			// changePage는 모든 페이지의 메뉴를 초기화하므로 모든 페이지를 만들어 둔다.
			mViewPager.setOffscreenPageLimit(pageCount);
			// The adapter's constructor attaches itself to mViewPager and registers as its
			// page-change listener, so this line is all the setup the pager needs.
			mAdapter = new CustomPagerAdapter(getSupportFragmentManager(), mViewPager, mFragmets);

			try {

				String sessionKey = mSessionKey;
				String id = spc.getPreferences(getString(R.string.spc_login_id));

				// The first page is loaded through the target page with the session key, the user
				// id, the chosen next URL and the app version; all except the version are
				// URL-encoded.
				String url = "http://m.service.example/mobile/mtarget.aspx?key=" + URLEncoder.encode(sessionKey, "utf-8");
				url = url + "&ud=" + URLEncoder.encode(id, "utf-8");
				url = url + "&target=" + URLEncoder.encode(nextUrl, "utf-8");
				url = url + "&ver=" + mCurrentAppVersion;

				this.mWebview.loadUrl(url);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

    }


	/**
	 * Opens the messaging app with the number and text filled in rather than sending anything;
	 * dashes are stripped first, so "12-34" becomes "1234".
	 */
	public void sendSMS(String p_number, String p_body){

		Log.d(">>>", p_number + "_" + p_body);

		p_number = p_number.replaceAll("-", "");

		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", p_number);
		sendIntent.putExtra("sms_body", p_body);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

    // 해당 화면에서 페이지를 이동한다.
    public void changePage(String url, int page, int id) {

		Log.e(">>>> ", "PAGER : " + page);
		Log.e(">>>> ", "-----------------------");
		Log.e(">>>> ", "mPager1 : " + mPager1);
		Log.e(">>>> ", "mPager2 : " + mPager2);
		Log.e(">>>> ", "mPager3 : " + mPager3);
		Log.e(">>>> ", "mPager4 : " + mPager4);
		Log.e(">>>> ", "mPager5 : " + mPager5);
		Log.e(">>>> ", "-----------------------");

		// 키값이 변경된 페이저는 메뉴를 초기화한다.
        if (page == 0) {
            mPager1.setMenu();

            if (mPager2 != null) {
				mPager2.setMenu();
			}

            if (mPager3 != null) {
				mPager3.setMenu();
			}

            if (mPager4 != null) {
				mPager4.setMenu();
			}

            if (mPager5 != null) {
				mPager5.setMenu();
			}

        } else if (page == 1) {
            mPager1.setMenu();
            mPager2.setMenu();

            if (mPager3 != null) {
				mPager3.setMenu();
			}

            if (mPager4 != null) {
				mPager4.setMenu();
			}

            if (mPager5 != null) {
				mPager5.setMenu();
			}

        } else if (page == 2) {
            mPager1.setMenu();
            mPager2.setMenu();
            mPager3.setMenu();

            if (mPager4 != null) {
				mPager4.setMenu();
			}

            if (mPager5 != null) {
				mPager5.setMenu();
			}

        } else if (page == 3) {
            mPager1.setMenu();
            mPager2.setMenu();
            mPager3.setMenu();
            mPager4.setMenu();

            if (mPager5 != null) {
				mPager5.setMenu();
			}

        } else if (page == 4) {
            mPager1.setMenu();
            mPager2.setMenu();
            mPager3.setMenu();
            mPager4.setMenu();
            mPager5.setMenu();
        }

		// 선택된 메뉴를 표시하고 해당 페이지로 이동한다.
		if (page == 0) {
			mPager1.selectMenu(id);
			mViewPager.setCurrentItem(0);
		} else if (page == 1) {
			mPager2.selectMenu(id);
			mViewPager.setCurrentItem(1);
		} else if (page == 2) {
			mPager3.selectMenu(id);
			mViewPager.setCurrentItem(2);
		} else if (page == 3) {
			mPager4.selectMenu(id);
			mViewPager.setCurrentItem(3);
		} else if (page == 4) {
			mPager5.selectMenu(id);
			mViewPager.setCurrentItem(4);
		}
        try {
			// Converts the in-page slot to an index in mMenuInfos using the page offsets 0, 5, 8,
			// 12 and 16. For example page 2, id 1 gives 1 + 8 = 9.
			id = page != 0 ? ( page == 1 ? ( id + 5 ) : (page == 2 ? ( id + 8 ) : (page == 3 ? ( id + 12 ) : (page == 4 ? ( id + 16 ) : id) ) ) ) : id;
            mCurrentMenuIndex = id;

            // The settings item is recognised by its display name; it shows the settings panel
            // instead of loading a page.
            if (mMenuInfos.get(id).name.equals("설정")) {
                ll_setting.setVisibility(View.VISIBLE);
                mWebview.loadUrl("");

            } else {
                ll_setting.setVisibility(View.GONE);
				ll_account_setting.setVisibility(View.GONE);
                Log.d(">>>", mMenuInfos.get(id).url + "__" + mMenuInfos.get(id).name);


				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				// Items with target _blank open outside the app; all others load in the WebView
				// with "?mapp=yes" appended before the URL is decoded.
				if (mMenuInfos.get(id).target.equals("_blank")) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(URLDecoder.decode(mMenuInfos.get(id).url, "utf-8")));
					startActivity(intent);

				} else {
					mWebview.loadUrl(URLDecoder.decode(mMenuInfos.get(id).url + "?mapp=yes", "utf-8"));
				}
            }
        } catch (UnsupportedEncodingException e) {
			Log.d(">>>", "---error---");
            e.printStackTrace();
        }
    }

    @Override
	public void onBackPressed() {

		// 현재 액티비티의 스태스 갯수를 조사한다.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Counts the activities in the task on top, which is this app's task while it is in front.
        int count = activityManager.getRunningTasks(1).get(0).numActivities;

		// 웹뷰는 이전페이지로 이동한다.
		mWebview.goBack();

		// 페이지 간에 이동 시 앱 종료가 되지 않게 하기 위함.
		if(count == 1) {

			// 2초이내 두번 클릭시 APP 종료
			if (!_closeflag) {
				customToastShow(getBaseContext(), this.getString(R.string.app_close), Toast.LENGTH_SHORT);
				_closeflag = true;
				_close_handler.sendEmptyMessageDelayed(0, 2000);

			}else{
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		} else {
			finish();
		}
    }

	@Override
	public void onClick(View view) {
		
		// Opening the id editor shows the account panel with both fields empty; opening the
		// password editor fills in the stored id.
		if (view.equals(btn_show_id) || view.equals(rl_id)) {
			
			Log.d(">>>", "--id--");
			ll_account_setting.setVisibility(View.VISIBLE);
			ll_setting.setVisibility(View.GONE);

			tv_in_id.setText("");
			tv_in_pwd.setText("");
			
		} else if (view.equals(btn_show_pwd) || view.equals(rl_pwd)) {
			
			Log.d(">>>", "--pwd--");
			ll_account_setting.setVisibility(View.VISIBLE);
			ll_setting.setVisibility(View.GONE);
			
	        SharedPreferencesControl spc = SharedPreferencesControl.shared();
	        if (spc.getContext() == null) {
	            spc.init(this);
	        }

	        tv_in_id.setText(spc.getPreferences(getString(R.string.spc_login_id)));
			
		} else if (view.equals(btn_in_login)) {
			
			validateLogins();

		} else if (view.equals(btn_in_cancel)) {

			ll_account_setting.setVisibility(View.GONE);
			ll_setting.setVisibility(View.VISIBLE);

		} else if (view.equals(btn_check) || view.equals(rl_autologin)) {
			if (btn_check.isSelected()) {
				btn_check.setSelected(false);
				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				spc.savePreferences(getString(R.string.spc_login_autologin), false);

			} else {
				btn_check.setSelected(true);
				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				spc.savePreferences(getString(R.string.spc_login_autologin), true);
			}
		} else if (view.equals(btn_check_a1) || view.equals(rl_alarm)) {
			if (btn_check_a1.isSelected()) {
				btn_check_a1.setSelected(false);
				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				spc.savePreferences(getString(R.string.spc_push_enable), false);

				new Thread(new PushThread("0")).start();

			} else {
				btn_check_a1.setSelected(true);
				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				spc.savePreferences(getString(R.string.spc_push_enable), true);

				new Thread(new PushThread("1")).start();
			}
		} else if (view.equals(btn_check_a2) || view.equals(rl_vibe)) {
			if (btn_check_a2.isSelected()) {
				btn_check_a2.setSelected(false);
				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				spc.savePreferences(getString(R.string.spc_push_vibe), false);

			} else {
				btn_check_a2.setSelected(true);
				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				spc.savePreferences(getString(R.string.spc_push_vibe), true);
			}
		} else if (view.equals(btn_check_a3) || view.equals(rl_led)) {
			if (btn_check_a3.isSelected()) {
				btn_check_a3.setSelected(false);
				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				spc.savePreferences(getString(R.string.spc_push_led), false);

			} else {
				btn_check_a3.setSelected(true);
				SharedPreferencesControl spc = SharedPreferencesControl.shared();
				if (spc.getContext() == null) {
					spc.init(this);
				}

				spc.savePreferences(getString(R.string.spc_push_led), true);
			}
		}
	}

	// 로그인 요청
	private void validateLogins() {

		// 입력 사항에 대한 검증
		String id = tv_in_id.getText().toString();
		String pwd = tv_in_pwd.getText().toString();

		if((id.trim().length() == 0) || (pwd.trim().length() == 0)){
			alertDialog = new CustomDialogOneButton(MainActivity.this, getString(R.string.login_alert_id), null);
			alertDialog.show();

		} else {
			// 로그인 요청
			LoginThread thread = new LoginThread();
			new Thread(thread).start();
		}
	}
	
	
	// 로그인 요청
	class LoginThread implements Runnable{

		public LoginThread(){
		}

		public void run() {

			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					mProgressDialog = new ProgressDialog(MainActivity.this);
					mProgressDialog.setMessage(getString(R.string.com_alert_text_data_loading));
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
				}
			});

			// 입력 사항에 대한 검증
			String id = tv_in_id.getText().toString();
			String pwd = tv_in_pwd.getText().toString();

			// The password is sent as CommonUtils.md52 of the typed text, while a successful login
			// stores CommonUtils.sha256 of it instead.
			pwd = CommonUtils.md52(pwd);

			SharedPreferencesControl spc = SharedPreferencesControl.shared();
			if (spc.getContext() == null) {
				spc.init(MainActivity.this);
			}

			//   device token get
            String deviceToken = spc.getPreferences(getString(R.string.spc_login_device_token));
            String register_id = spc.getPreferences(getString(R.string.spc_register_id));
            try {
                register_id = URLEncoder.encode(register_id, "utf-8");
                id = URLEncoder.encode(id, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            CommonDataHelper helper = new CommonDataHelper(MainActivity.this);
            StringBuffer params = new StringBuffer();

            // Form body: ud is the encoded id, up the converted password, dn the device token, dt
            // the fixed value "1", and tn the encoded registration id.
            params.append("ud").append("=").append(id);
            params.append("&");
            params.append("up").append("=").append(pwd);
            params.append("&");
            params.append("dn").append("=").append(deviceToken);
            params.append("&");
            params.append("dt").append("=").append("1");
			params.append("&");
			params.append("tn").append("=").append(register_id);

            String url = "https://m.service.example/mobile/mlogin.ashx";
            // get_post blocks until the server answers, which is why this runs on a plain thread
            // instead of the UI thread.
            String jsonStr = helper.get_post(url, params);

            Message msg = new Message();
            msg.what = WHAT_LOGIN;
            msg.obj = jsonStr;

            handler.sendMessage(msg);
		}
	}
	

	// -------------------------------------------------------------
	// 서버 응답을 처리한다.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_LOGIN:
				try {
					String tempJson = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(tempJson);
					String result = jsonObject.getString("RESULT");
					Log.w(">>>", result);

					SharedPreferencesControl spc = SharedPreferencesControl
							.shared();
					if (spc.getContext() == null) {
						spc.init(MainActivity.this);
					}

					// RESULT "0" is success: the reply JSON is stored, the id and the sha256 form
					// of the password are saved, and the first menu page is loaded again.
					// changePage uses the menu parsed in init; the new JSON is only kept in
					// DataShareUtils. Codes 1 to 3 show their own toasts, and any other code shows
					// nothing.
					if(	 result.equals("0")){
						customToastShow(MainActivity.this, "로그인성공", Toast.LENGTH_SHORT);

						DataShareUtils dataShareUtils = DataShareUtils.shared();
						dataShareUtils.jsonObject = jsonObject;

						//	Preference를 기록한다.
						String user_id = tv_in_id.getText().toString();
						String pwd = tv_in_pwd.getText().toString();

						spc.savePreferences(getString(R.string.spc_login_id), user_id);
						spc.savePreferences(getString(R.string.spc_login_pwd), CommonUtils.sha256(pwd));

						tv_id.setText(user_id);

						changePage("", 0, 0);

					}
					else if (result.equals("1")) {
						customToastShow(MainActivity.this, "인수오류", Toast.LENGTH_SHORT);

					} else if (result.equals("2")) {
						customToastShow(MainActivity.this, "로그인실패", Toast.LENGTH_SHORT);

					} else if (result.equals("3")) {
						customToastShow(MainActivity.this, "권한오류", Toast.LENGTH_SHORT);

					}
				} catch (JSONException e) {
					// Also reached when the reply is not JSON or lacks RESULT, so a failed request
					// ends with this toast.
					customToastShow(MainActivity.this, "아이디/암호를 정확이 입력하십시요", Toast.LENGTH_SHORT);


				}

				break;

			case WHAT_LOGOUT:
				try {
					String json = (String)msg.obj;
					JSONObject jsonObject = new JSONObject(json);
					Log.d(">>>", json);
					
					// RESULT is compared case-insensitively with "ok". Unlike the login.aspx
					// route, auto-login is left unchanged, and only the password and login state
					// are cleared before LoginActivity opens.
					if(jsonObject.getString("RESULT").toLowerCase().equals("ok")){
						SharedPreferencesControl spc = SharedPreferencesControl.shared();
						if (spc.getContext() == null) {
							spc.init(MainActivity.this);
						}
			
						spc.savePreferences(getString(R.string.spc_login_pwd), "");
                        spc.savePreferences(getString(R.string.spc_login_ok), false);
			
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					customToastShow(MainActivity.this, "데이터오류", Toast.LENGTH_SHORT);

				}				
				
				break;
			case WHAT_SET_PUSH:
				try {
					String json = (String)msg.obj;
					// The push reply is only parsed to check that it is JSON; its content is not
					// used beyond logging.
					new JSONObject(json);
					Log.d(">>>", json);

				} catch (JSONException e) {
					customToastShow(MainActivity.this, "데이터오류", Toast.LENGTH_SHORT);

				}

				break;
			}
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	};

    /**
     * Confirming logout starts the server request on a worker thread; the reply is handled under
     * WHAT_LOGOUT.
     */
    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			LogoutThread thread = new LogoutThread();
			new Thread(thread).start();
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confrimDialog != null) {
                confrimDialog.dismiss();
            }
        }
    };

	// 로그아웃 요청
    class LogoutThread implements Runnable{

		public LogoutThread(){
		}

		public void run() {
			SharedPreferencesControl spc = SharedPreferencesControl.shared();
			if (spc.getContext() == null) {
				spc.init(MainActivity.this);
			}

			String register_id = spc.getPreferences(getString(R.string.spc_register_id));

			CommonDataHelper helper = new CommonDataHelper(MainActivity.this);
			StringBuffer params = new StringBuffer();

			params.append("key").append("=").append(mSessionKey);
			params.append("&");
			params.append("mapp").append("=").append("yes");
			params.append("&");
			try {
				register_id = URLEncoder.encode(register_id, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.append("tn").append("=").append(register_id);

			String url = "https://m.service.example/mobile/mlogout.ashx";
			String jsonStr = helper.get_post(url, params);

			Message msg = new Message();
			msg.what = WHAT_LOGOUT;
			msg.obj = jsonStr;

			handler.sendMessage(msg);
		}
	}

    /**
     * mFlag is sent as the at parameter: "1" switches server push on and "0" switches it off; the
     * registration id identifies the device.
     */
    class PushThread implements Runnable {

		private String mFlag = "1";

		public PushThread(String flag) {
			mFlag = flag;
		}

		public void run() {
			SharedPreferencesControl spc = SharedPreferencesControl.shared();
			if (spc.getContext() == null) {
				spc.init(MainActivity.this);
			}

			String register_id = spc.getPreferences(getString(R.string.spc_register_id));
			try {
				register_id = URLEncoder.encode(register_id, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			CommonDataHelper helper = new CommonDataHelper(MainActivity.this);
			StringBuffer params = new StringBuffer();

			params.append("tn").append("=").append(register_id);
			params.append("&");
			params.append("at").append("=").append(mFlag);

			String url = "http://m.service.example/mobile/mpush.ashx";
			String jsonStr = helper.get_post(url, params);

			Message msg = new Message();
			msg.what = WHAT_SET_PUSH;
			msg.obj = jsonStr;

			handler.sendMessage(msg);
		}
	}

	// Javascript에서 호출하는 인터페이스
	class AndroidBridge {

		@JavascriptInterface
		public void call(String param) {
			Log.d(">>>", "agrument: "+ param);

			String url = "http://m.service.example" + param;

			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}

		@JavascriptInterface
		public void setUserId(String param) {

			Log.e(">>>> ", "[setUserID] user_id : " + param);
			SharedPreferences pref = getSharedPreferences("pref_user_id", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("user_id", param);
			editor.commit();

		}

		@JavascriptInterface
		public void getNoticeCount() {

			SharedPreferences pref = getSharedPreferences("pref_user_id", MODE_PRIVATE);

			String user_id = pref.getString("user_id", "");
			Log.e(">>>> ", "[getNoticeCount] user_id : " + user_id);

			try {
				if (!"".equals(user_id)) {
					new NoticeCountTask().execute(user_id);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void getNoticeCountOnce() {
			SharedPreferences pref = getSharedPreferences("pref_user_id", MODE_PRIVATE);
			String user_id = pref.getString("user_id", "");

			// 한번호출 여부
			SharedPreferences prefOnce = getSharedPreferences("pref_once_call", MODE_PRIVATE);
			String onceYn = prefOnce.getString("once_call","");

			try {
				if (!"".equals(user_id)) {
					if ("".equals(onceYn)) { //값이 처음일때 호출하고 그이후부터는 호출하지 않음
						new NoticeCountTask().execute(user_id);

						SharedPreferences.Editor editor = prefOnce.edit();
						editor.putString("once_call", "true");
						editor.commit();
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads mUrl into external storage's download folder under mName, then opens the file in a
	 * viewer. It returns null on success and the exception text on IOException, and onPostExecute
	 * uses that to pick the toast.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
	
		@Override
		protected String doInBackground(String... sUrl) {
			try {
				// The length comes from one connection and the bytes from a second stream opened
				// by openStream on the same URL.
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// getting file length
				int lenghtOfFile = connection.getContentLength();
	
				// input stream to read file - with 8k buffer
				BufferedInputStream input = new BufferedInputStream(url.openStream());
				FileOutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/download/" + mName);
				// Reads 1024 bytes at a time; the percentage is total * 100 / length, for example
				// 512 of 2048 bytes gives 25.
				byte data[] = new byte[1024];
	
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// 프로그래스바의 퍼센테이지를 표시합니다.
					publishProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}
	
				output.flush();
				output.close();
				input.close();
			} catch (IOException e) {
				Log.d(">>>", "----error----");
				e.printStackTrace();
				return e.toString();
			}
			return null;
		}
	
		/**
		 * Progress values reach this method, but it only calls super, so no progress is shown on
		 * screen.
		 */
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	
		@Override
		protected void onPostExecute(String result) {
			if(mProgressDialog2 != null){
				mProgressDialog2.dismiss();				
			}
			if (result != null) {
				Toast.makeText(getApplicationContext(), "다운로드 실패", Toast.LENGTH_LONG).show();
				return;
			}
			String dirPath = Environment.getExternalStorageDirectory().getPath()+ "/download/";
			Toast.makeText(getApplicationContext(), "다운로드 완료 \n " + dirPath +" 폴더에  저장되었습니다." , Toast.LENGTH_LONG).show();
	
			File file = new File(dirPath + mName);
			String type = URLConnection.guessContentTypeFromName(mName.toLowerCase());
	
			if (type == null){
			    type = "*/*"; // fallback type
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", file), type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}

	}
	
	// Adapter
    private class CustomPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        private List<RootFragment> mFragments;
        private ViewPager mPager;
        private int mCurrentPage = 0;
        private int mTempPage = 0;

        public CustomPagerAdapter(FragmentManager fm, ViewPager pager, List<RootFragment> fragments) {
            super(fm);
            mFragments = fragments;
            mPager = pager;
            mPager.setAdapter(this);
            mPager.setOnPageChangeListener(this);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(">>>", "onPageSelected: " + position);

            mCurrentPage = position;

            // The arrows follow the page position and the number of fragments. With 3 fragments,
            // position 2 shows prev and hides next because the size is not above 3.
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
                if (mFragmets.size() > 3) {
                    iv_next.setVisibility(View.VISIBLE);
                } else {
                    iv_next.setVisibility(View.INVISIBLE);
                }
            } else if (position == 3) {
                iv_prev.setVisibility(View.VISIBLE);
                if (mFragmets.size() > 4) {
                    iv_next.setVisibility(View.VISIBLE);
                } else {
                    iv_next.setVisibility(View.INVISIBLE);
                }
            } else if (position == 4) {
                iv_prev.setVisibility(View.VISIBLE);
                iv_next.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
        public void addFragment(RootFragment fragment) {
            mFragments.add(fragment);
        }

        /**
         * Clears the pager's views and fragments and then detaches the adapter from the pager.
         */
        public void removePages() {
            mPager.removeAllViews();
            mFragments.clear();

            if (mPager != null) {
                mPager.setAdapter(null);
            }
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every fragment as unchanged means a data-set change never makes the pager
            // recreate or move existing pages.
            return POSITION_UNCHANGED;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

	/**
	 * With read access already granted the chooser opens at once; otherwise the request is made
	 * and onRequestPermissionsResult continues the upload flow.
	 */
	private void requestStoragePermission() {

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {

			openFileExplorer();
			return;
		}

		//And finally ask for the permission

		ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
	}

	/**
	 * This method is called when the storage permission is already granted.
	 */
	private void openFileExplorer() {
		// Only images can be picked; the result comes back to onActivityResult under
		// FILECHOOSER_RESULTCODE.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		MainActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Acts only while a WebView file request is pending. A denial answers it with null so the
		// page can ask for a file again later.
		if (requestCode == STORAGE_PERMISSION_CODE && mUploadMessages != null) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openFileExplorer();
			} else {
				mUploadMessages.onReceiveValue(null);
				mUploadMessages = null;
			}
		}
	}

	//Checking the results
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == this.mUploadMessages) {
				return;
			}
			// Cancelling or returning no data gives null; otherwise the single picked Uri is
			// wrapped in a one-element array.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if (result == null) {
				mUploadMessages.onReceiveValue(null);
			} else {
				mUploadMessages.onReceiveValue(new Uri[]{result});
			}
			// The callback is cleared after answering, so each file request gets exactly one
			// reply.
			mUploadMessages = null;
		}
	}

	/**
	 * Requests the unread count for a user id as XML in the background and pushes it to the
	 * launcher badge; it always returns "", and onPostExecute does nothing.
	 */
	public class NoticeCountTask extends AsyncTask<String, String, String> {

		protected void onPreExecute(){
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {

			try {
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = db.parse(new URL("http://ws.service.example/webservice.asmx/ExecOpenCmd?sReqMsg=<Request%20target='Alarm'%20cmd='Check'><Item%20name='fa_id'>" + params[0] + "</Item></Request>").openStream());
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				StringWriter stringWriter = new StringWriter();
				transformer.transform(new DOMSource(doc), new StreamResult(stringWriter));

				// Parsing and serialising again turns the reply into one string; the inner payload
				// appears with its tags escaped as &lt; and &gt;, which the search below relies
				// on.
				String return_value = stringWriter.getBuffer().toString().replaceAll("\n|\r", "");

				// 23 is the length of the escaped opening marker, so the substring starts right
				// after it and ends at the first escaped closing tag. For "&lt;Item
				// name="cnt"&gt;7&lt;/Item&gt;" this gives "7"; the cnt item must come before any
				// other item.
				String cnt = return_value.substring(return_value.indexOf("&lt;Item name=\"cnt\"&gt;")+23, return_value.indexOf("&lt;/Item&gt;"));

				Log.w(">>>>", "BageCount : " + cnt);

				// A count that is not a number or a missing marker throws, is caught below, and
				// leaves the badge unchanged.
				MainActivity.updateIconBadge(getApplicationContext(), Integer.parseInt(cnt));

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		protected void onPostExecute(String result){

		}
	}
}

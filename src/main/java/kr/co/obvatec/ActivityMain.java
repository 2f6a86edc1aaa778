/*
 * Runs the app's main screen: a DWebView showing the server's pages, a top bar that switches
 * between a default and a sub layout, and a slide-in side menu built from the app-init response.
 * onCreate wires every view and web callback in setLayout, which also starts loading the home
 * page. It then fetches init data with Volley (initData), which drives the update and notice
 * popups and fills the side menu, and refreshes the menu's login header. Navigation runs through
 * the move* helpers, which close the side menu and load a URL. The login and delivery screens
 * report back through onActivityResult, and logout clears cookies and sets flags that
 * onPageFinished uses to wipe the back history.
 */
package kr.co.Obvatec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.Obvatec.data.data.AppInitData;
import kr.co.Obvatec.data.data.LoginData;
import kr.co.Obvatec.data.data.MainPopupData;
import kr.co.Obvatec.data.data.SideBannerData;
import kr.co.Obvatec.data.data.SideMenuData;
import kr.co.Obvatec.data.data.SubMenuData;
import kr.co.Obvatec.data.data.UserInfoData;
import kr.co.Obvatec.data.json.AppInitJSON;
import kr.co.Obvatec.data.json.LogoutJSON;
import kr.co.Obvatec.delivery.ActivityDelivery;
import kr.co.Obvatec.delivery.Logger;
import kr.co.Obvatec.delivery.SharedPrefData;
import kr.co.Obvatec.network.ServerApis;
import kr.co.Obvatec.util.BackPressCloseHandler;
import kr.co.Obvatec.util.CommonUtil;
import kr.co.Obvatec.util.PermissionUtil;
import kr.co.Obvatec.util.SharedPreferencesUtil;
import kr.co.Obvatec.view.adapter.SideMenuListAdapter;
import kr.co.Obvatec.web.DWebInterface;
import kr.co.Obvatec.web.DWebView;
import kr.co.Obvatec.web.DWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends Activity {

	private final static String TAG = "ActivityMain";

	/**
	 * Request codes that onActivityResult uses to tell a login result from a delivery result; each
	 * must stay distinct.
	 */
	private static final int LOGIN_REQ_CODE = 8282;
	private static final int DELIVERY_REQ_CODE = 8283;

	// history is cleared on the next page loads after the webview was reset
	private boolean clearHistory1 = false;
	/**
	 * onPageFinished clears at most one of these flags per finished page, clearHistory1 first.
	 * After a reset, the next two page finishes each wipe the WebView's back history, which also
	 * covers a page that redirects once.
	 */
	private boolean clearHistory2 = false;

	private RelativeLayout rlLoading;
	private DWebView mWvMain;
	private View mainView;
	private RelativeLayout rlTopDefault;
	private RelativeLayout rlTopSub;
	private Button btnBack;
	private ImageView ivLogo;
	private ImageView ivLogo2;

	private Button btnSideMenu;
	private Button btnSideMenu2;

	private View sideMenu;
	private RelativeLayout rlNonLoginTop;
	private RelativeLayout rlLoggedInTop;

	private ImageView ivProfile;
	private LinearLayout llLoginMsg;
	private LinearLayout llLogoutMsg;
	private TextView tvLoginName;
	private TextView tvLoginGrade;
	private ImageView ivBanner;

	private ExpandableListView elvSide;
	private SideMenuListAdapter sideMenuListAdapter;

	private AppInitData appInitData;

	private BackPressCloseHandler backPressCloseHandler;

	/**
	 * Shared by every optional update popup this activity shows. When it is true on close, the
	 * server version is stored so the same version is not offered again. It starts true and is
	 * toggled by the popup's check icon.
	 */
	private boolean updateCheck = true;

	/**
	 * Holds {latitude, longitude} and stays {0, 0} until the first GPS fix arrives. getLocation in
	 * the JavaScript bridge hands out this same array object, so later fixes show up in it.
	 */
	private double[] currentLocation = { 0, 0 };

	/**
	 * Set only after a successful parse in initData. setSideMenu retries the init request only
	 * when this is true and the menu came back empty, so a failed first request is never retried
	 * from there.
	 */
	private boolean appFirstLoadFinished = false; // true once the app init data has been loaded

	/**
	 * Holds a path relative to ServerApis.getMainPageUrl(). It is consumed once, either by the
	 * delayed task in onPageFinished or by onNewIntent, and then set back to null.
	 */
	private String pushUrl; // url received from a push message

	// keeps currentLocation up to date
	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Index 0 is latitude and index 1 is longitude; the bridge's getLocation returns them
			// in that order.
			currentLocation[0] = location.getLatitude();
			currentLocation[1] = location.getLongitude();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setLayout must run first, because initData, setLoginMenu and the listeners all use view
		// fields it assigns. It also calls moveHome, so the home page starts loading before the
		// init data arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setLayout();

		initData();

		setLoginMenu();

		initFCM();

		// Location updates start only if the permission was already granted, since nothing is
		// requested here. The GPS provider is polled at a 1000 ms minimum interval with a 0 m
		// minimum distance.
		if (PermissionUtil.hasSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
		}

		// Kakao Ad Tracker init
		if (!KakaoAdTracker.isInitialized()) {
			// The isInitialized guard keeps a recreated activity from initializing the tracker a
			// second time in the same process.
			KakaoAdTracker.getInstance().init(getApplicationContext(), getString(R.string.kakao_ad_track_id));
		}
		// This is read after setLayout has already started loading the home page. The delayed task
		// in onPageFinished picks the URL up once that page has finished.
		pushUrl = getIntent().getStringExtra("PUSH_URL");
	}

	private void logout() {
		// Sends a GET to the logout API. On any response the local login is cleared. A body that
		// fails to parse leaves returnUrl null, which sends the user home. On a network error only
		// the error popup appears and the local login data is kept.
		RequestQueue requestQueue = CommonUtil.newRequestQueue(this);
		StringRequest request = new StringRequest(Method.GET, ServerApis.OutbackAPI.LOGOUT.getUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "logout response : " + response);

						String returnUrl = null;
						try {
							LogoutJSON json = new LogoutJSON(response);
							returnUrl = json.returnUrl;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The login data must be cleared before setLoginMenu runs, because that
						// method reads it to choose the logged-out header.
						OutbackApplication.setLoginData(getApplicationContext(), null);
						clearWebview();
						setLoginMenu();

						// Resetting the start URL keeps onPageFinished from treating the previous
						// start page as a default-top-bar page. An empty page URL returns early
						// there, so nothing matches the empty value.
						OutbackApplication.setWebviewStartUrl("");

						if (!TextUtils.isEmpty(returnUrl)) {
							moveUrl(returnUrl);
						} else {
							moveHome();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtil.showNetworkErrPopup(ActivityMain.this);
					}
				});
		requestQueue.add(request);
	}

	private void clearWebview() {
		// Both history flags are set before any new load, so the next page finishes wipe the back
		// history. clearCache(true) also deletes cached files on disk.
		clearHistory1 = true;
		clearHistory2 = true;
		mWvMain.clearCache(true);

		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);

		// drop session cookies
		cookieManager.removeSessionCookie();
		cookieSyncManager.sync();
	}

	private void checkData() {
		// The update popup is built first, then each notice in list order. Each notice is still
		// filtered by audience and by stored dismissals inside showMainPopup.
		if (appInitData.checkData != null) {
			showUpdatePopup();
		}
		for (MainPopupData data : appInitData.mainPopupData) {
			showMainPopup(data);
		}
	}

	private void moveBoomerang() {
		// There are three outcomes: with no login or user info, a login prompt appears; with a
		// login but an empty grade, a registration prompt appears; otherwise ActivityBoomerang
		// opens with the slide animation.
		LoginData loginData = OutbackApplication.getLoginData(getApplicationContext());
		if (loginData == null || loginData.userInfoData == null) {
			showLoginPopup();
		} else {
			if (TextUtils.isEmpty(loginData.userInfoData.memGrade)) {
				showBoomerangPopup();
			} else {
				startActivity(new Intent(getApplication(), ActivityBoomerang.class));
				overridePendingTransition(R.anim.slide_in, R.anim.step_in);
			}
		}
	}

	private void moveSetting() {
		Intent intent = new Intent(getApplicationContext(), ActivitySetting.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.step_in);
	}

	private void moveLogin(String returnUrl) {
		Intent intent = new Intent(getApplication(), ActivityLogin.class);
		if (TextUtils.isEmpty(returnUrl)) {
			intent.putExtra(ActivityLogin.RETURN_URL, returnUrl);
		}
		// The result comes back to onActivityResult under LOGIN_REQ_CODE.
		startActivityForResult(intent, LOGIN_REQ_CODE);
	}

	private void moveJoinBoomerang() {
		// Every move* helper closes the side menu before loading, so the menu never stays over the
		// new page.
		setSideMenu(false);
		mWvMain.loadUrl(ServerApis.getBoomerangJoinUrl());
	}

	private void moveHome() {
		Log.i(TAG, "MOVE_URL : " + ServerApis.getWebviewMainUrl());
		setSideMenu(false);
		mWvMain.loadUrl(ServerApis.getWebviewMainUrl());
	}

	private void moveUrl(String url) {
		setSideMenu(false);
		mWvMain.loadUrl(url);
	}

	private void moveSetmenu() {
		setSideMenu(false);
		mWvMain.loadUrl(ServerApis.getWebviewSetmenuUrl());
	}

	private void moveStore() {
		setSideMenu(false);
		mWvMain.loadUrl(ServerApis.getWebviewStoreUrl());
	}

	private void moveJoin() {
		setSideMenu(false);
		mWvMain.loadUrl(ServerApis.getWebviewJoinUrl());
	}

	private void moveMypage() {
		// My-page needs a logged-in user with user info; without one, the login prompt appears and
		// nothing loads.
		LoginData loginData = OutbackApplication.getLoginData(getApplicationContext());
		if (loginData == null || loginData.userInfoData == null) {
			showLoginPopup();
		} else {
			setSideMenu(false);
			mWvMain.loadUrl(ServerApis.getWebviewMypageUrl());
		}
	}

	private void moveDelivery() {
		Intent intent = new Intent(this, ActivityDelivery.class);
		// Only a RESULT_CANCELED result carrying a MOVE_URL extra is acted on in onActivityResult.
		startActivityForResult(intent, DELIVERY_REQ_CODE);
	}

	private void moveDelivery(String url) {
		Intent intent = new Intent(this, ActivityDelivery.class);
		// Unlike the no-argument overload, this one passes the target page to ActivityDelivery
		// under the "dUrl" extra.
		intent.putExtra("dUrl", url);
		startActivityForResult(intent, DELIVERY_REQ_CODE);
	}

	private void showLoginPopup() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage(R.string.go_login);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the login screen with no return URL.
				moveLogin(null);
			}
		});
		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void showBoomerangPopup() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage(R.string.no_boomerang);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.regist, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				moveJoinBoomerang();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void showUpdatePopup() {
		// The current version comes from a fixed literal and is compared with the server's version
		// as floats. A server value that is not a number, or a missing checkData field, returns
		// without any popup.
		float currentVer = 0;
		float updateVer = 0;
		try {
			currentVer = Float.parseFloat("5.15");
			updateVer = Float.parseFloat(appInitData.checkData.version);
		} catch (Exception e) {
			return;
		}

		Log.i(TAG, "currentVer : " + currentVer);
		Log.i(TAG, "updateVer : " + updateVer);

		// no popup unless the server version is newer
		if (currentVer >= updateVer) {
			return;
		}

		final Dialog dialog = new Dialog(this);

		View v = null;
		// Type "A" is a forced update and cannot be cancelled. Type "B" is optional and can be
		// skipped per version. Any other type returns without a popup.
		if (appInitData.checkData.type.equals("A")) {
			v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.force_update, null);
			dialog.setCancelable(false);
		} else if (appInitData.checkData.type.equals("B")) {
			String versionStr = SharedPreferencesUtil.getStringSharedPreference(getApplicationContext(),
					"pref_name_update", "pref_key_version");
			// The popup is skipped when this exact server version was stored earlier through the
			// close button. A newer version string does not match, so it is offered again.
			if (appInitData.checkData.version.equals(versionStr)) {
				return;
			}
			v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_update, null);
			dialog.setCancelable(true);
		} else {
			return;
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);

		TextView tvMsg = v.findViewById(R.id.tv_msg);

		tvMsg.setText(appInitData.checkData.message);
		// Only the "B" layout has the check icon and close button. The "A" dialog has only the
		// confirm button, which opens the store without dismissing the dialog, so it stays up.
		if (appInitData.checkData.type.equals("B")) {
			final ImageView ivCheck = v.findViewById(R.id.iv_check);

			ivCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This toggles the activity-wide updateCheck field, not a per-dialog value, so
					// its state carries into any later update popup in this activity.
					updateCheck = !updateCheck;
					if (updateCheck) {
						ivCheck.setImageResource(R.drawable.check_icon_on);
					} else {
						ivCheck.setImageResource(R.drawable.check_icon_off);
					}
				}
			});

			Button btnClose = v.findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (updateCheck) {
						SharedPreferencesUtil.putSharedPreference(getApplicationContext(), "pref_name_update",
								"pref_key_version", appInitData.checkData.version);
					}

					CommonUtil.dismissDialog(dialog);
				}
			});
		}
		Button btnConfirm = v.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				movePlaystore();
			}
		});
		CommonUtil.showDialog(dialog);
	}

	private void showEmailIdLoginPopup(final String url) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.emial_id_login_title);
		builder.setMessage(R.string.emial_id_login_msg);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.emial_id_login_btn1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The URL from the login result is a path, so it is joined to the main page URL
				// before loading.
				String u = ServerApis.getMainPageUrl() + url;
				moveUrl(u);
			}
		});
		builder.setNegativeButton(R.string.emial_id_login_btn2, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void showPWChangePopup(final String url) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.pw_change_login_title);
		builder.setMessage(R.string.pw_change_login_msg);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.pw_change_login_btn1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// As in the email-ID popup, the path from the login result is joined to the main
				// page URL.
				String u = ServerApis.getMainPageUrl() + url;
				moveUrl(u);
			}
		});
		builder.setNegativeButton(R.string.pw_change_login_btn2, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void movePlaystore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens this app's store listing through the market: URI scheme.
		intent.setData(Uri.parse("market://details?id=kr.co.Obvatec"));
		startActivity(intent);
	}

	private boolean checkMainPopup(MainPopupData mainPopupData) {
		// Returns false for a null popup or an empty display code, and for any code not listed
		// below.
		if (mainPopupData == null || TextUtils.isEmpty(mainPopupData.dispGradeCd)) {
			return false;
		}

		LoginData loginData = OutbackApplication.getLoginData(getApplicationContext());
		String memGrade = null;
		if (loginData != null) {
			memGrade = loginData.userInfoData.memGrade;
		}

		Log.i(TAG, "dispGrade : " + mainPopupData.dispGradeCd);
		Log.i(TAG, "memGrade : " + memGrade);

		// POPG01 shows to everyone and POPG02 to any logged-in user. POPG03 shows only when the
		// grade is empty. POPG04 to POPG07 each show to one exact grade string.
		if (mainPopupData.dispGradeCd.equals("POPG01")) {
			return true;
		} else if (mainPopupData.dispGradeCd.equals("POPG02")) {
			// Login data is read again here rather than reusing loginData above; both come from
			// the same source.
			return (OutbackApplication.getLoginData(getApplicationContext()) != null);
		} else if (mainPopupData.dispGradeCd.equals("POPG03")) {
			return TextUtils.isEmpty(memGrade);
		} else if (mainPopupData.dispGradeCd.equals("POPG04")) {
			return (!TextUtils.isEmpty(memGrade) && memGrade.equals("WELCOME"));
		} else if (mainPopupData.dispGradeCd.equals("POPG05")) {
			return (!TextUtils.isEmpty(memGrade) && memGrade.equals("SILVER"));
		} else if (mainPopupData.dispGradeCd.equals("POPG06")) {
			return (!TextUtils.isEmpty(memGrade) && memGrade.equals("GOLD"));
		} else if (mainPopupData.dispGradeCd.equals("POPG07")) {
			return (!TextUtils.isEmpty(memGrade) && memGrade.equals("PLATINUM"));
		} else {
			return false;
		}
	}

	private void showMainPopup(final MainPopupData mainPopupData) {

		if (!checkMainPopup(mainPopupData)) {
			return;
		}

		final int popIdx = mainPopupData.popIdx;

		// isChecked is forced true before the dialog exists, so the do-not-show-again choice
		// starts on. The close handler persists it unless the user taps the icon to turn it off.
		mainPopupData.isChecked = true;
		// Any popIdx saved earlier through the close button suppresses the popup for good.
		// Example: closing popup 12 while checked stores 12, and on every later launch this check
		// returns early.
		if (SharedPreferencesUtil.isContainData(getApplicationContext(), "pref_name_popup", "pref_key_popidx_list",
				popIdx)) {
			return;
		}

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View noticeView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.notice, null);
		dialog.setContentView(noticeView);

		final ImageView ivNotice = noticeView.findViewById(R.id.iv_notice);
		ivNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the image navigates only when a link is set. It dismisses the dialog
				// without saving the check state.
				if (!TextUtils.isEmpty(mainPopupData.imgLnkUrl)) {
					CommonUtil.dismissDialog(dialog);
					moveUrl(mainPopupData.imgLnkUrl);
				}
			}
		});

		final ImageView ivCheck = noticeView.findViewById(R.id.iv_check);
		ivCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainPopupData.isChecked = !mainPopupData.isChecked;
				if (mainPopupData.isChecked) {
					ivCheck.setImageResource(R.drawable.check_icon_on);
				} else {
					ivCheck.setImageResource(R.drawable.check_icon_off);
				}
			}
		});

		// Glide loads the image asynchronously, so the dialog can appear before the image does.
		Glide.with(this).load(mainPopupData.imgUrl).into(ivNotice);

		TextView tvClose = noticeView.findViewById(R.id.tv_close);
		tvClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mainPopupData.isChecked) {
					// The stored list is read, appended to and written back as a whole. Because
					// popups already in the list return early above, the same index is normally
					// never added twice.
					ArrayList<Integer> popupList = SharedPreferencesUtil.getArrayListSharedPreference(
							getApplicationContext(), "pref_name_popup", "pref_key_popidx_list");
					popupList.add(popIdx);
					SharedPreferencesUtil.putArrayListSharedPreference(getApplicationContext(), "pref_name_popup",
							"pref_key_popidx_list", popupList);
				}
				CommonUtil.dismissDialog(dialog);
			}
		});
		CommonUtil.showDialog(dialog);
	}

	private void initData() {
		// Sends a GET to the app-init API. On success it parses the response into appInitData and
		// drives the popups, side menu and banner from it. A JSONException is only logged, leaving
		// appInitData unchanged and appFirstLoadFinished false. A network error shows the error
		// popup.
		RequestQueue requestQueue = CommonUtil.newRequestQueue(this);
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, ServerApis.OutbackAPI.APP_INIT.getUrl(),
				new JSONObject(), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, response.toString());
						try {
							AppInitJSON json = new AppInitJSON(response.toString());
							appInitData = json.appInitData;

							checkData();

							// The adapter gets the new list and is notified before the height is
							// measured at the end, so the measurement sees the new rows.
							sideMenuListAdapter.setList(appInitData.sideMenuList);
							sideMenuListAdapter.notifyDataSetChanged();

							final SideBannerData sideBannerData = appInitData.sideBannerData;
							// The banner image and its click target are each set only when their
							// URL is present. Without a link, the banner keeps whatever click
							// handling it had before.
							if (sideBannerData != null) {
								if (!TextUtils.isEmpty(sideBannerData.imgUrl)) {
									Glide.with(ActivityMain.this).load(sideBannerData.imgUrl).into(ivBanner);
								}
								if (!TextUtils.isEmpty(sideBannerData.imgLnkUrl)) {
									ivBanner.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											moveUrl(sideBannerData.imgLnkUrl);
										}
									});
								}

							}

							// Passes -1 as the group position, unlike the group-click handler,
							// which passes the tapped group.
							CommonUtil.setExpandableListViewHeight(elvSide, -1);

							// Set last, so the retry in setSideMenu is only possible after every
							// step above has succeeded.
							appFirstLoadFinished = true;
						} catch (JSONException e) {
							Log.e(TAG, "parse err", e);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtil.showNetworkErrPopup(ActivityMain.this);
					}
				});

		requestQueue.add(request);
	}

	private void setLayout() {
		// Finds all views and attaches the shared clickListener to the top bar, bottom bar and
		// side menu controls. It then configures the WebView's clients, JavaScript bridge and
		// downloads, and ends by loading the home page.
		rlLoading = findViewById(R.id.rl_loading);

		mainView = findViewById(R.id.v_main);
		mWvMain = mainView.findViewById(R.id.wv_main);

		rlTopDefault = mainView.findViewById(R.id.rl_top_default);
		rlTopSub = mainView.findViewById(R.id.rl_top_sub);

		btnBack = mainView.findViewById(R.id.btn_back);
		ivLogo = mainView.findViewById(R.id.iv_logo);
		ivLogo2 = mainView.findViewById(R.id.iv_logo2);
		btnSideMenu = mainView.findViewById(R.id.btn_sidemenu);
		btnSideMenu2 = mainView.findViewById(R.id.btn_sidemenu2);

		Button btnHome = mainView.findViewById(R.id.btn_home);
		Button btnMenu = mainView.findViewById(R.id.btn_menu);
		Button btnFindStore = mainView.findViewById(R.id.btn_findstore);
		Button btnMypage = mainView.findViewById(R.id.btn_mypage);
		Button btnBarcode = mainView.findViewById(R.id.btn_barcode);

		btnBack.setOnClickListener(clickListener);
		ivLogo.setOnClickListener(clickListener);
		ivLogo2.setOnClickListener(clickListener);
		btnSideMenu.setOnClickListener(clickListener);
		btnSideMenu2.setOnClickListener(clickListener);

		btnHome.setOnClickListener(clickListener);
		btnMenu.setOnClickListener(clickListener);
		btnFindStore.setOnClickListener(clickListener);
		btnMypage.setOnClickListener(clickListener);
		btnBarcode.setOnClickListener(clickListener);

		// consume clicks so they don't reach the views below the side menu
		sideMenu = findViewById(R.id.v_sidemenu);
		sideMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		rlNonLoginTop = sideMenu.findViewById(R.id.rl_non_login_top);
		Button btnClose1 = sideMenu.findViewById(R.id.btn_close1);
		TextView tvLogin = sideMenu.findViewById(R.id.tv_login);
		TextView tvJoin = sideMenu.findViewById(R.id.tv_join);

		rlLoggedInTop = sideMenu.findViewById(R.id.rl_logged_in_top);
		Button btnClose2 = sideMenu.findViewById(R.id.btn_close2);
		TextView tvLogout = sideMenu.findViewById(R.id.tv_logout);
		TextView tvMypage = sideMenu.findViewById(R.id.tv_mypage);

		ivProfile = sideMenu.findViewById(R.id.iv_profile);
		llLoginMsg = sideMenu.findViewById(R.id.ll_login_msg);
		llLogoutMsg = sideMenu.findViewById(R.id.ll_logout_msg);
		tvLoginName = sideMenu.findViewById(R.id.tv_login_name);
		tvLoginGrade = sideMenu.findViewById(R.id.tv_login_grade);

		Button btnSetting = sideMenu.findViewById(R.id.btn_setting);

		elvSide = sideMenu.findViewById(R.id.elv_side);

		sideMenuListAdapter = new SideMenuListAdapter(getApplicationContext());
		elvSide.setGroupIndicator(null);
		elvSide.setDivider(null);
		elvSide.setChildDivider(null);
		ivBanner = sideMenu.findViewById(R.id.iv_banner);

		ViewCompat.setNestedScrollingEnabled(elvSide, true);

		// Each group tap recomputes the list height for that group. Groups with sub-items or
		// without a link only expand or collapse. A leaf group with a link navigates and closes
		// the menu.
		elvSide.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Positions index appInitData.sideMenuList directly, so they must match the list
				// handed to the adapter in initData.
				CommonUtil.setExpandableListViewHeight(parent, groupPosition);

				SideMenuData data = appInitData.sideMenuList.get(groupPosition);
				boolean hasSubMenu = data.subMenuData != null && data.subMenuData.size() > 0;
				// Empty branch: these groups are handled only by the default expand and collapse
				// that the false return below allows.
				if (hasSubMenu || TextUtils.isEmpty(data.lnkUrl)) {

				} else {
					moveUrl(data.lnkUrl);
					setSideMenu(false);
				}
				// Returning false leaves expand and collapse to ExpandableListView; returning true
				// would block it.
				return false;
			}
		});
		elvSide.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The same group and child positions that the adapter was built from are used to
				// look up the tapped sub-item.
				SubMenuData data = appInitData.sideMenuList.get(groupPosition).subMenuData.get(childPosition);

				// A sub-item without a link does nothing and the menu stays open.
				if (!TextUtils.isEmpty(data.lnkUrl)) {
					moveUrl(data.lnkUrl);
					setSideMenu(false);
				}
				return false;
			}
		});

		elvSide.setAdapter(sideMenuListAdapter);

		btnClose1.setOnClickListener(clickListener);
		btnClose2.setOnClickListener(clickListener);
		btnSetting.setOnClickListener(clickListener);

		tvLogin.setOnClickListener(clickListener);
		tvJoin.setOnClickListener(clickListener);
		tvLogout.setOnClickListener(clickListener);
		tvMypage.setOnClickListener(clickListener);

		// When no one is logged in, session cookies and the cache are cleared before the first
		// page loads, and the history flags are set for the first loads.
		mWvMain.settings();
		if (OutbackApplication.getLoginData(getApplicationContext()) == null) {
			clearWebview();
		}

		// This chrome client handles geolocation prompts, console logging, pop-up windows,
		// JavaScript alert and confirm dialogs, and fullscreen custom views such as video.
		mWvMain.setWebChromeClient(new WebChromeClient() {

			/** Full screen */
			private View mCustomView;
			private CustomViewCallback mCustomViewCallback;
			private FrameLayout fullscreenContainer;
			private int mOriginalOrientation;

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);

				// If the app already holds fine location, the origin is allowed for this request
				// only, since the third argument false means it is not retained. Otherwise a
				// runtime request is made with code 65, and the callback is left uninvoked in that
				// branch.
				if (PermissionUtil.hasSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
					callback.invoke(origin, true, false);
				} else {
					final String[] permissionList = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
					PermissionUtil.requestAllPermissions(ActivityMain.this, permissionList, 65);
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Page console output is logged at error level with its level and source so it
				// shows in logcat.
				Log.e(TAG, "WV :" + consoleMessage.message() + "\n" + consoleMessage.messageLevel() + "\n"
						+ consoleMessage.sourceId());
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

				// The new window is handed back through the transport message and never added to
				// the layout. Its client passes the first URL it would load to an external
				// ACTION_VIEW intent and returns true, so the hidden WebView loads nothing itself.
				WebView newWindow = new WebView(ActivityMain.this);

				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

				transport.setWebView(newWindow);

				resultMsg.sendToTarget();

				newWindow.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// pop-up windows are opened in an external app
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(url));
						startActivity(browserIntent);
						return true;
					}
				});
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning true means the app shows the dialog itself. result.confirm() must run,
				// or the page's script stays blocked, which is why the dialog cannot be cancelled
				// and always ends through the OK button.
				new android.app.AlertDialog.Builder(ActivityMain.this).setTitle("").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();

				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// OK confirms and Cancel cancels the page's confirm(). Any exception while
				// building the dialog is swallowed, yet true is still returned.
				try {
					Logger.debug(String.format("url:%s,message:%s", url, message));
					new android.app.AlertDialog.Builder(ActivityMain.this).setTitle(getString(R.string.app_name)).setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							}).create().show();
				} catch (Exception e) {

				}

				return true;

			}

			@SuppressLint("NewApi")
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Only one custom view can be shown at a time; a second one is rejected at once.
				// The current orientation is saved, the view is wrapped in a full-size container
				// on the window's decor view, and fullscreen mode and sensor rotation are switched
				// on.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// if a view already exists then immediately terminate the new one
					if (mCustomView != null) {
						callback.onCustomViewHidden();
						return;
					}
					mOriginalOrientation = getRequestedOrientation();

					FrameLayout decor = (FrameLayout) getWindow().getDecorView();
					fullscreenContainer = new FrameLayout(getApplicationContext());
					fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
					decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
					mCustomView = view;
					final Window window = getWindow();
					android.view.WindowManager.LayoutParams attrs = window.getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					window.setAttributes(attrs);
					mCustomViewCallback = callback;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {

				// Reverses onShowCustomView: it removes the fullscreen flag and the container,
				// then tells the WebView the view is hidden and restores the saved orientation. It
				// does nothing when no custom view is showing.
				if (mCustomView == null) {
					return;
				}
				final Window window = getWindow();
				android.view.WindowManager.LayoutParams attrs = window.getAttributes();
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				if (mCustomView != null) {
					mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
				window.setAttributes(attrs);

				FrameLayout decor = (FrameLayout) getWindow().getDecorView();
				decor.removeView(fullscreenContainer);
				fullscreenContainer = null;
				mCustomView = null;
				// The WebView must be told the custom view is gone, or it keeps treating the view
				// as still shown.
				mCustomViewCallback.onCustomViewHidden();

				setRequestedOrientation(mOriginalOrientation);
			}

			// Although declared after the methods, this is an instance field, so it is initialized
			// when the anonymous client is constructed, before any callback can use it.
			private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		});

		DWebViewClient webViewClient = new DWebViewClient(this, new DWebViewClient.WebviewProgressListener() {

			@Override
			public void onPageStarted() {
				// The loading overlay is shown for every page start and hidden on every finish.
				rlLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished() {
				Log.d(TAG, "onPageFinished");
				rlLoading.setVisibility(View.GONE);
				if (mWvMain != null) {
					// Only one flag is cleared per page finish, so a reset wipes history on two
					// successive finishes, clearHistory1 first.
					if (clearHistory1) {
						mWvMain.clearHistory();
						clearHistory1 = false;
					} else if (clearHistory2) {
						mWvMain.clearHistory();
						clearHistory2 = false;
					}

					// An empty URL, such as after onError blanks the page, stops here, so the top
					// bar and push handling are skipped.
					if (TextUtils.isEmpty(mWvMain.getUrl())) {
						return;
					}

					// The default top bar appears for the stored start URL, either main web URL,
					// the main page with or without a trailing slash, and any URL containing
					// "?menuIdx=130". Every other page gets the sub bar with its back button.
					if (mWvMain.getUrl().equals(OutbackApplication.getWebviewStartUrl()) || mWvMain.getUrl().equals(ServerApis.getWebviewMainUrl())
							|| mWvMain.getUrl().equals(ServerApis.getWebviewMainUrl2()) || mWvMain.getUrl().contains("?menuIdx=130")
							|| mWvMain.getUrl().equals(ServerApis.getMainPageUrl())
							|| mWvMain.getUrl().equals(ServerApis.getMainPageUrl() + "/")) {
						setTopLayout(true);
					} else {
						setTopLayout(false);
					}

					// A pending push URL is loaded one second after a page finishes. pushUrl is
					// nulled right away, so only one load happens; an empty string is simply
					// discarded.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (pushUrl != null) {
								if (!pushUrl.equals("")) {
									mWvMain.loadUrl(ServerApis.getMainPageUrl() + pushUrl);
								}
								pushUrl = null;
							}
						}
					}, 1000);
				}
			}

			@Override
			public void onError(WebView webView) {
				// Blanks the page before showing the network error popup.
				webView.loadUrl("");
				CommonUtil.showNetworkErrPopup(ActivityMain.this);
			}
		});

		// WebView remote debugging is turned on only for debuggable builds on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			DWebView.setWebContentsDebuggingEnabled(true);
		}

		mWvMain.setWebViewClient(webViewClient);
		// Pages call these methods through the JavaScript object named "OutbackInterface".
		// callLogin ignores the URL it receives and opens the login screen with no return URL.
		mWvMain.addJavascriptInterface(new DWebInterface(ActivityMain.this, new DWebInterface.OnWebviewListener() {
			@Override
			public void callLogin(String url) {
				moveLogin(null);
			}

			@Override
			public void callLogout() {
				Log.d("TEST", ":callLogout");
				// Runs the same server logout as the side menu's logout entry.
				logout();
			}

			@Override
			public double[] getLocation() {
				return currentLocation;
			}

			@Override
			public void moveUrl(String url) {
				ActivityMain.this.moveUrl(url);
			}

			@Override
			public void callDelivery() {
				moveDelivery();
			}
		}), "OutbackInterface");

		mWvMain.setDownloadListener(new DownloadListener() {
			// Without write permission, a toast appears and the permission is requested with code
			// 110; both rationale branches do the same, and this tap starts no download. With
			// permission, data: URLs are decoded locally and all other URLs go to DownloadManager.
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
					final long contentLength) {
				Log.d(TAG, "download url : " + url);

				if (ContextCompat.checkSelfPermission(ActivityMain.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityMain.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Toast.makeText(getBaseContext(), "\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc704\ud574\n\ub3d9\uc758\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
						ActivityCompat.requestPermissions(ActivityMain.this,
								new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
								110);
					} else {
						Toast.makeText(getBaseContext(), "\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc704\ud574\n\ub3d9\uc758\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
						ActivityCompat.requestPermissions(ActivityMain.this,
								new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
								110);
					}
				} else {
					Toast.makeText(ActivityMain.this, "\ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc2dc\uc791\ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
					if(url.startsWith("data:")) {
						createAndSaveFileFromBase64Url(url);
					} else {
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						request.setMimeType(mimeType);
						// The WebView's cookies and user agent are copied onto the request so the
						// server sees the same session as the page.
						String cookies = CookieManager.getInstance().getCookie(url);
						request.addRequestHeader("cookie", cookies);
						request.addRequestHeader("User-Agent", userAgent);
						request.setDescription("downloading...");
						// The file name is guessed from the URL, the Content-Disposition header
						// and the MIME type. The file goes to the public Downloads folder and a
						// notification appears when it completes.
						String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
						request.setTitle(fileName);
						Log.d(TAG, "file name : " + fileName);
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
						DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						dm.enqueue(request);
					}

				}


			}
		});

		backPressCloseHandler = new BackPressCloseHandler(this);
		moveHome();
	}

	public String createAndSaveFileFromBase64Url(String url) {
		// Example: "data:image/png;base64,AAAA" gives file type "png" (between the first "/" and
		// the first ";"), a name of the current milliseconds plus ".png", and a payload of
		// everything after the first ",". The file is decoded into public Downloads and scanned,
		// and a notification is posted that opens it. The path is returned even if writing failed.
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String fileType = url.substring(url.indexOf("/") + 1, url.indexOf(";"));
		String filename = System.currentTimeMillis() + "." + fileType;
		File file = new File(path, filename);

		try {
			if (!path.exists()) {
				// mkdirs creates the Downloads folder and any missing parents. The timestamped
				// name normally makes the file new.
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			String base64EncodedString = url.substring(url.indexOf(",") + 1);
			// Base64.DEFAULT accepts the payload with or without line breaks.
			byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
			OutputStream os = new FileOutputStream(file);
			os.write(decodedBytes);
			os.close();

			//Tell the media scanner about the new file so that it is immediately available to the user.
			MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ActivityMain.this, "\ub2e4\uc6b4\ub85c\ub4dc\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
								}
							});

							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
			});

			// notification that opens the saved file
			String mimeType = url.substring(url.indexOf(":") + 1, url.indexOf("/"));
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = FileProvider.getUriForFile(
					this,
					"kr.co.Obvatec.fileprovider",
					file
			);
			intent.setDataAndType(uri, mimeType + "/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Newer Android releases require an explicit mutability flag on a PendingIntent.
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			Notification notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentText("\ub2e4\uc6b4\ub85c\ub4dc")
					.setContentTitle(filename)
					.setContentIntent(pIntent).build();

			// Auto-cancel removes the notification when it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// The ID is fixed, so each new download's notification replaces the previous one
			// rather than adding another.
			int NOTIFICATION_ID = 85851;
			notificationManager.notify(NOTIFICATION_ID, notification);

		} catch (IOException e) {
			Log.w("ExternalStorage", "Error writing " + file, e);
			Toast.makeText(getApplicationContext(), "\ub2e4\uc6b4\ub85c\ub4dc \uc624\ub958", Toast.LENGTH_LONG).show();
		}
		return file.toString();
	}

	private void setLoginMenu() {
		// The logged-out state shows the login and join header, the default profile icon and the
		// logged-out message. The logged-in state shows the grade icon and a message built from
		// the user's name and grade.
		if (OutbackApplication.getLoginData(getApplicationContext()) == null) {
			rlNonLoginTop.setVisibility(View.VISIBLE);
			rlLoggedInTop.setVisibility(View.GONE);

			ivProfile.setImageDrawable(CommonUtil.getDrawable(getApplicationContext(), R.drawable.profile_icon_01));
			llLogoutMsg.setVisibility(View.VISIBLE);
			llLoginMsg.setVisibility(View.GONE);
		} else {
			rlNonLoginTop.setVisibility(View.GONE);
			rlLoggedInTop.setVisibility(View.VISIBLE);

			int id = getGradeImg(OutbackApplication.getLoginData(getApplicationContext()).userInfoData.memGrade);
			ivProfile.setImageDrawable(CommonUtil.getDrawable(getApplicationContext(), id));
			llLogoutMsg.setVisibility(View.GONE);
			llLoginMsg.setVisibility(View.VISIBLE);

			UserInfoData userInfoData = OutbackApplication.getLoginData(getApplicationContext()).userInfoData;
			String loginNameStr = String.format(getString(R.string.loggedin_msg1), userInfoData.name);
			tvLoginName.setText(loginNameStr);
			// The name text is set but hidden; the name reaches the screen through tvLoginGrade
			// below.
			tvLoginName.setVisibility(View.GONE);

			String gradeStr = userInfoData.getMemGradeStr();

			String msg2 = loginNameStr + " " + gradeStr + "\uc785\ub2c8\ub2e4.";
			// The grade begins just after the name text and one space. Example: a 10-character
			// name text and a 4-character grade underline indices 11 to 15 (exclusive).
			int underbarIndex = loginNameStr.length() + 1;

			// underline the grade part of the message
			SpannableString content = new SpannableString(msg2);
			content.setSpan(new UnderlineSpan(), underbarIndex, underbarIndex + gradeStr.length(), 0);

			tvLoginGrade.setText(content);
		}
	}

	private String getGradeStr(String name, String memGrade) {
		// Empty and unmatched grades get the same fixed label. Only the "RED" and "BLACK" codes
		// prefix the user's name.
		if (TextUtils.isEmpty(memGrade)) {
			return "\uc77c\ubc18\uc6f9\ud68c\uc6d0";
		} else if (memGrade.equals("\uc77c\ubc18")) {
			return "\ubd80\uba54\ub791\ud074\ub7fd";
		} else if (memGrade.equals("RED")) {
			return name + " \ubd80\uba54\ub791\ud074\ub7fd VIP RED";
		} else if (memGrade.equals("BLACK")) {
			return name + " \ubd80\uba54\ub791\ud074\ub7fd VIP BLACK";
		} else {
			return "\uc77c\ubc18\uc6f9\ud68c\uc6d0";
		}
	}

	private int getGradeImg(String memGrade) {
		// Empty and unknown grades fall back to the WELCOME image.
		if (TextUtils.isEmpty(memGrade)) {
			return R.drawable.welcome_circle_wh_1;
		} else if (memGrade.equals("WELCOME")) {
			return R.drawable.welcome_circle_wh_1;
		} else if (memGrade.equals("SILVER")) {
			return R.drawable.silver_circle_wh_2;
		} else if (memGrade.equals("GOLD")) {
			return R.drawable.gold_circle_wh_3;
		} else if (memGrade.equals("PLATINUM")) {
			return R.drawable.platinum_circle_wh_4;
		} else {
			return R.drawable.welcome_circle_wh_1;
		}
	}

	private void setSideMenu(boolean show) {
		// If a successful init returned an empty menu, each open or close of the side menu
		// requests the init data again.
		if (appFirstLoadFinished && appInitData.sideMenuList.size() == 0) {
			initData();
		}

		// Hiding does nothing unless the menu is visible, and showing does nothing unless it is
		// GONE. Both use a 300 ms slide along x by one parent width, from 0 to 1.0 when hiding and
		// from 1.0 to 0 when showing.
		if (!show && sideMenu.getVisibility() == View.VISIBLE) {
			final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f);
			animation.setDuration(300);
			animation.setFillAfter(false);
			animation.setInterpolator(new AccelerateInterpolator());

			sideMenu.startAnimation(animation);

			// Visibility flips only after the 300 ms animation, so the hiding menu stays visible
			// while it slides out.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					sideMenu.setVisibility(View.GONE);
				}
			}, 300);

		} else if (show && sideMenu.getVisibility() == View.GONE) {
			final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setInterpolator(new AccelerateInterpolator());

			sideMenu.startAnimation(animation);

			Handler handler = new Handler();
			// The menu becomes VISIBLE after the same 300 ms delay, and setFillAfter(true) keeps
			// it at its end position.
			handler.postDelayed(new Runnable() {
				public void run() {
					sideMenu.setVisibility(View.VISIBLE);
				}
			}, 300);
		}
	}

	private void setTopLayout(boolean isDefault) {
		// Exactly one of the two top bars is visible at any time.
		if (isDefault) {
			rlTopDefault.setVisibility(View.VISIBLE);
			rlTopSub.setVisibility(View.GONE);
		} else {
			rlTopDefault.setVisibility(View.GONE);
			rlTopSub.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// A push that arrives while this activity exists is loaded immediately. pushUrl is
			// nulled so the delayed task in onPageFinished does not load it a second time.
			pushUrl = intent.getStringExtra("PUSH_URL");
			if (pushUrl != null) {
				if (!pushUrl.equals("")) {
					setSideMenu(false);
					mWvMain.loadUrl(ServerApis.getMainPageUrl() + pushUrl);
				}
				pushUrl = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocationListener);
	}

	/** Hides the loading overlay. */
	public void closeSplash() {
		rlLoading.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (mWvMain != null) {

			// Back presses go, in order, to closing the side menu, then WebView history, then
			// BackPressCloseHandler. super is never called, so the activity is not finished
			// directly here.
			if (sideMenu.getVisibility() == View.VISIBLE) {
				setSideMenu(false);
				return;
			}

			if (mWvMain.canGoBack()) {
				mWvMain.goBack();
			} else {
				backPressCloseHandler.onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult");
		// After a successful login the menu header is refreshed, then the result is routed. An
		// email-ID or password-change login goes home and shows its popup, and an expired login is
		// posted to the web login. Otherwise the page loads MOVE_URL, or home when it is empty. A
		// cancelled login or delivery still follows MOVE_URL when one is given.
		if (requestCode == LOGIN_REQ_CODE) {
			if (resultCode == RESULT_OK) {
				setLoginMenu();
				final String moveUrl = data.getStringExtra(ActivityLogin.MOVE_URL);
				if (data.getBooleanExtra(ActivityLogin.EMAIL_ID_LOGIN, false)) {
					moveHome();
					showEmailIdLoginPopup(moveUrl);
				} else if (data.getBooleanExtra(ActivityLogin.PW_CHANGE_LOGIN, false)) {
					moveHome();
					showPWChangePopup(moveUrl);
				} else if (data.getBooleanExtra(ActivityLogin.EXPIRE_LOGIN, false)) {
					String id = data.getStringExtra(ActivityLogin.MEM_ID);
					String pw = data.getStringExtra(ActivityLogin.MEM_PW);
					String deviceKey = data.getStringExtra(ActivityLogin.DEVICE_KEY);
					String appOsType = data.getStringExtra(ActivityLogin.APP_OS_TYPE);

					String url_ = ServerApis.getMainPageUrl() + "/api/loginWeb.do";
					// The credentials are form-encoded into a POST body so the web session also
					// logs in. Example: an id of "a b&c" becomes "a+b%26c". A null value is sent
					// as the literal text "null".
					String postData = "memId=" + encodeParam(id) + "&pwd=" + encodeParam(pw) + "&deviceKey="
							+ encodeParam(deviceKey) + "&appOsType=" + encodeParam(appOsType);
					// The encoded body is pure ASCII, so getBytes gives the same bytes whatever
					// the platform charset.
					mWvMain.postUrl(url_, postData.getBytes());
				} else {
					if (!TextUtils.isEmpty(moveUrl)) {
						moveUrl(moveUrl);
					} else {
						moveHome();
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					final String moveUrl = data.getStringExtra(ActivityLogin.MOVE_URL);
					if (!TextUtils.isEmpty(moveUrl)) {
						moveUrl(moveUrl);
					}
				}
			}
		} else if (requestCode == DELIVERY_REQ_CODE && resultCode == RESULT_CANCELED) {
			if (data != null) {
				final String moveUrl = data.getStringExtra(ActivityLogin.MOVE_URL);
				if (!TextUtils.isEmpty(moveUrl)) {
					moveUrl(moveUrl);
				}
			}
		}
	}

	// form-encodes a value for a POST body
	private static String encodeParam(String value) {
		// UTF-8 is a charset every Java platform must support, so the catch only guards the
		// checked exception.
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void initFCM() {
		// The token fetch and the topic subscription run asynchronously and independently, with no
		// set order of completion. A non-empty token is saved to SharedPrefData, and the push
		// preference, which defaults to true, decides whether to subscribe or unsubscribe.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Logger.error("Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();
						Logger.debug("FCM Token : " + token);
						if (token != null && !token.isEmpty()) {
							SharedPrefData.putString(ActivityMain.this, SharedPrefData.FCM_TOKEN_S, token);
						}
					}
				});
		if (SharedPrefData.getBoolean(this, SharedPrefData.IS_PUSH, true)) {
			FirebaseMessaging.getInstance().subscribeToTopic(ActivityDelivery.FCM_TOPIC_NAME)
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							if (!task.isSuccessful()) {
								Logger.debug("fail subscribe topic : " + ActivityDelivery.FCM_TOPIC_NAME);
							} else {
								Logger.debug("subscribe topic : " + ActivityDelivery.FCM_TOPIC_NAME);
							}
						}
					});
		} else {
			FirebaseMessaging.getInstance().unsubscribeFromTopic(ActivityDelivery.FCM_TOPIC_NAME)
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							Logger.debug("unsubscribe topic : " + ActivityDelivery.FCM_TOPIC_NAME);
						}
					});
		}
	}

	/**
	 * A single listener serves the top bar, bottom bar and side menu, and dispatches by view ID.
	 * It is a field initializer, so it is assigned at construction, before setLayout attaches it
	 * in onCreate.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				// The top bar's back button only steps back through WebView history; unlike the
				// system back key, it never closes the menu or exits.
				if (mWvMain.canGoBack()) {
					mWvMain.goBack();
				}
			} else if (v.getId() == R.id.iv_logo || v.getId() == R.id.iv_logo2 || v.getId() == R.id.btn_home) {
				moveHome();
			} else if (v.getId() == R.id.btn_sidemenu || v.getId() == R.id.btn_sidemenu2) {
				setSideMenu(true);
			} else if (v.getId() == R.id.btn_menu) {
				moveSetmenu();
			} else if (v.getId() == R.id.btn_findstore) {
				moveStore();
			} else if (v.getId() == R.id.btn_mypage || v.getId() == R.id.tv_mypage) {
				moveMypage();
			} else if (v.getId() == R.id.btn_barcode) {
				moveBoomerang();
			} else if (v.getId() == R.id.btn_close1 || v.getId() == R.id.btn_close2) {
				setSideMenu(false);
			} else if (v.getId() == R.id.tv_login) {
				moveLogin(null);
			} else if (v.getId() == R.id.tv_join) {
				moveJoin();
			} else if (v.getId() == R.id.btn_setting) {
				moveSetting();
			} else if (v.getId() == R.id.tv_logout) {
				logout();
			}
		}
	};
}

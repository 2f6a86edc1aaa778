/*
 * Hosts a web fragment, feeds it the device location and routes incoming intents to pages inside
 * it. onCreate finds the fragment and passes the starting intent to checkIntent, and onNewIntent
 * sends later intents the same way. onResume first takes the last known fix, then requests
 * low-power updates that stop after the first usable fix reaches the fragment, and onPause cancels
 * them. Every page opened from an intent is saved under OPEN_PAGE in SharedPrefData before the
 * fragment opens it. A registered back-press listener, when present, takes over the back key.
 */
package kr.co.Obvatec.delivery;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kr.co.Obvatec.R;
import kr.co.Obvatec.delivery.web.WebFragment;

public class ActivityDelivery extends AppCompatActivity {
    public static final int CONTACT_REQ_CODE = 6284;
    public static final int LOGIN_REQ_CODE = 6283;

    public static final String FCM_TOPIC_NAME = "outback_event";

    public interface OnKeyBackPressedListener {
        void onBack();
    }
    /**
     * Set through setOnKeyBackPressedListener; while non-null, onBackPressed calls it instead of
     * the default handling, so the listener alone decides what back does.
     */
    protected OnKeyBackPressedListener mOnKeyBackPressedListener;

    /**
     * Looked up in onCreate from R.id.contentFrame; the location callbacks check it for null
     * before use.
     */
    WebFragment webFragment;

    /**
     * Last accepted fix, null until one arrives; a fix whose latitude is exactly 0 is never
     * stored. Read through getCurrentLocation.
     */
    Location currentLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);

        // Must come before checkIntent, which opens pages through this fragment.
        webFragment = (WebFragment)getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        checkIntent(getIntent());

        Logger.error("onCreate.....");

    }

    @Override
    public void onBackPressed() {
        if(mOnKeyBackPressedListener != null) {
            mOnKeyBackPressedListener.onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.error("onDestroy...");
        finish();
    }

    public void setOnKeyBackPressedListener(OnKeyBackPressedListener listener) {
        mOnKeyBackPressedListener = listener;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("");
        checkIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The client, request and callback are rebuilt on every resume, pairing with onPause,
        // which removes the updates.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationProviderClient.getLastLocation()
            .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Only the first usable last-known fix is kept here: once currentLocation is
                    // set, later resumes leave it alone, though the update callback below may
                    // still replace it.
                    if(currentLocation == null && location != null && location.getLatitude() != 0) {
                        currentLocation = location;
                        if(webFragment != null) {
                            webFragment.setLocation(currentLocation);
                        }
                    }
                }
            });

        locationRequest = LocationRequest.create();
        // Updates every 2 s, never faster than 1 s, batched for at most 5 s, at low-power
        // priority, so the fix can be coarse.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setMaxWaitTime(5000); //최대 기다리는 시간
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if(locationResult != null) {
                    // A latitude of 0 counts as no fix and is skipped. Once a fix reaches the
                    // fragment, updates are removed, so the fragment gets one location per resume;
                    // if webFragment is null, updates keep running and currentLocation keeps
                    // following them.
                    if(locationResult.getLastLocation().getLatitude() != 0) {
                        currentLocation = locationResult.getLastLocation();
                        if(webFragment != null) {
                            webFragment.setLocation(currentLocation);
                            try {
                                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                if (locationAvailability == null)
                    return;

                locationAvailability.isLocationAvailable();
            }
        };

        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locationCallback is only built in onResume, so it is null if the activity pauses before
        // its first resume.
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Routes an intent to a page. It accepts three shapes: extras holding both contentType and
     * url, as built by OutbackFirebaseMessagingService; no data URI but a dUrl extra; or a data
     * URI with type and item extras. Each in-app path is saved under OPEN_PAGE before
     * webFragment.openPage is called.
     */
    void checkIntent(Intent intent) {
        if(intent == null) return;

        Logger.debug(intent.toString());
        if(intent.getExtras() == null || !intent.getExtras().containsKey("contentType") || !intent.getExtras().containsKey("url")) {
            if(intent.getData() == null) {
                String dUrl = intent.getStringExtra("dUrl");
                if(dUrl != null) {
                    SharedPrefData.putString(this, SharedPrefData.OPEN_PAGE, dUrl);
                    webFragment.openPage(dUrl);
                }
            } else {
                String type = "";
                String item = "";
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if(bundle.containsKey("type"))
                        type = bundle.getString("type");

                    if(bundle.containsKey("item"))
                        item = bundle.getString("item");
                }
                // Both type and item must be non-empty; otherwise nothing is saved or opened.
                if(type == null || type.isEmpty() || item == null || item.isEmpty()) return;

                String url = "";
                // Builds a relative path; for example type C with item 123 gives
                // /member/coupon/regist/123, while S and SM use item unchanged. An unknown type
                // leaves url empty, so nothing opens.
                switch(type) {
                    case "C": //Coupon
                        url = String.format("/member/coupon/regist/%s", item);
                        break;
                    case "G": //Giftshop
                        url = String.format("/member/giftshop/regist/%s", item);
                        break;
                    case "S":
                    case "SM":
                        url = String.format("%s", item);
                        break;
                    case "SGC":
                        url = String.format("/member/giftshop/card/%s", item);
                        break;
                    case "SGM":
                        url = String.format("/member/giftshop/menu/%s", item);
                        break;
                }
                if(url != null && !url.isEmpty()) {
                    SharedPrefData.putString(this, SharedPrefData.OPEN_PAGE, url);
                    webFragment.openPage(url);
                }
            }
        } else {
            String contentType = intent.getStringExtra("contentType");
            String url = intent.getStringExtra("url");
            // Only contentType web is handled; other values do nothing. Urls starting with http in
            // any letter case, which covers https, go to an external viewer through ACTION_VIEW
            // and are not saved; any other url is opened in the fragment.
            if(contentType.equalsIgnoreCase("web")) {
                if (url != null && !url.isEmpty()) {
                    if (url.toLowerCase().startsWith("http")) {
                        Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                        externalIntent.setData(Uri.parse(url));
                        startActivity(externalIntent);
                    } else {
                        SharedPrefData.putString(this, SharedPrefData.OPEN_PAGE, url);
                        webFragment.openPage(url);
                    }
                }
            }
        }
    }

    private void releaseLocation() {
        try {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {}
    }

    /**
     * Returns the Base64 of the SHA (SHA-1) digest of the signing certificate; with several
     * signatures the last one wins, because key is overwritten on each pass. Base64.DEFAULT ends
     * the string with a newline, and key stays empty if the digest algorithm is unavailable.
     */
    public String getKeyHash(){
        PackageInfo packageInfo = null;
        String key = "";
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null)
            Log.e("KeyHash", "KeyHash:null");

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            } catch (NoSuchAlgorithmException e) {
            }
        }

        return key;
    }
}

/*
 * Reports page start, finish and load errors to a WebviewProgressListener and decides how each
 * navigation is handled. tel: links open the dialer, intent: URIs start another app or fall back
 * to its market page, and http(s) links are loaded in the same WebView. The first http(s) URL
 * routed here is stored in the application class as the start URL, and later URLs with the same
 * scheme, host and port get a userLoginToken header. SSL errors are shown in a dialog built from
 * the held context.
 */
package kr.co.Obvatec.web;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import kr.co.Obvatec.OutbackApplication;

/**
 * web page 의 event / status 을 처리한다.
 */
public class DWebViewClient extends WebViewClient {

	private final static String TAG = "DWebViewClient";

	private Context mContext;
	private WebviewProgressListener prgListener;
	private static final String INTENT_PROTOCOL_INTENT = "#Intent;";
	private static final String INTENT_PROTOCOL_START = "intent:";

	public DWebViewClient(Context context, WebviewProgressListener prgListener) {
		this.mContext = context;
		this.prgListener = prgListener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if (prgListener != null) prgListener.onPageStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// Writes cookies set by the page to persistent storage after each load, so session cookies
		// survive the app being closed.
		CookieSyncManager.getInstance().sync();

		if (prgListener != null) prgListener.onPageFinished();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		// 에러 화면을 보여준다.
		errorProcess(view);

		Log.e(TAG, "onReceivedError. errorcCode : " + errorCode + ". description : " + description + ". failingUrl : " + failingUrl);
	}

	/**
	 * 에러화면 처리
	 */
	protected void errorProcess(WebView view) {

		// Protected so a subclass can change error handling; by default the listener decides what
		// to show.
		if (prgListener != null) prgListener.onError(view);
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		// Building and showing an AlertDialog needs mContext to be an Activity context.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(error.toString());
		builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}
		});
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
		// ACTION_DIAL only fills in the number; the user still confirms the call.
		if (urlStr.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlStr));
			mContext.startActivity(intent);
		} else if (!(urlStr.startsWith("http:")) && !(urlStr.startsWith("https:"))) {

			if (urlStr.startsWith(INTENT_PROTOCOL_START)) {
				// An intent: URI without "#Intent;" returns false so the WebView handles it; other
				// non-http schemes fall through to the final return true and are dropped.
				final int customUrlEndIndex = urlStr.indexOf(INTENT_PROTOCOL_INTENT);
				if (customUrlEndIndex < 0)
					return false;

				Intent intent = null;
				try {
					intent = Intent.parseUri(urlStr, Intent.URI_INTENT_SCHEME);
					Uri uri = Uri.parse(intent.getDataString());
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri)
							.putExtra("key", uri.getQueryParameter("key")));
					return true;
				} catch (URISyntaxException ex) {
					return false;
				} catch (ActivityNotFoundException e) {
					if (intent == null)
						return false;

					// 앱이 설치되어 있지 않으면 마켓으로 이동
					String packageName = intent.getPackage();
					if (packageName != null) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						return true;
					}
					return false;
				}
			}
		} else {
			// The start URL is the first http(s) URL that reaches this callback, not necessarily
			// the page the WebView first loaded.
			if (TextUtils.isEmpty(OutbackApplication.getWebviewStartUrl())) {// 처음 진입한걸로 판단
				OutbackApplication.setWebviewStartUrl(urlStr);// store start URL
			}

			Map<String, String> extraheaders = new HashMap<String, String>();
			if (isSameOrigin(urlStr, OutbackApplication.getWebviewStartUrl())) {
				extraheaders.put("userLoginToken", OutbackApplication.getUserLoginToken(mContext));
			}
			// The method returns true after loading the URL itself, so the WebView does not load
			// it a second time without the extra header.
			view.loadUrl(urlStr, extraheaders);
		}
		return true;
	}

	private static boolean isSameOrigin(String url, String baseUrl) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) return false;
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		String host = target.getHost();
		String scheme = target.getScheme();
		return host != null && host.equalsIgnoreCase(base.getHost())
				&& scheme != null && scheme.equalsIgnoreCase(base.getScheme())
				&& target.getPort() == base.getPort();
	}

	public interface WebviewProgressListener {
		void onPageStarted();

		void onPageFinished();

		void onError(WebView view);
	}
}

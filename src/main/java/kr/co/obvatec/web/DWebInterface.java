/*
 * Bridge object whose @JavascriptInterface methods page scripts can call. Location, login,
 * delivery, logout and in-app navigation are forwarded to the OnWebviewListener given by the host;
 * when it is null, calls do nothing or return null. The push token and the notification flag are
 * read and stored through the application class with the held context, and moveUrl opens the
 * external browser itself.
 */
package kr.co.Obvatec.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import kr.co.Obvatec.OutbackApplication;

/**
 * web page script에서 호출할 interface
 */
public class DWebInterface {
	private static final String TAG = "DWebInterface";

	private Context mContext;
	private OnWebviewListener listener;

	public DWebInterface(Context c, OnWebviewListener listener) {
		this.mContext = c;
		this.listener = listener;
	}

	/**
	 * 앱에 있는 현재 위치정보를 리턴한다.
	 * @return double[]
 	 */

	@JavascriptInterface
	public double[] getLocation(){
		// Without a listener the script receives null rather than coordinates.
		if(listener != null){
			return listener.getLocation();
		}
		return null;
	}

	/**
	 * login
	 */
	@JavascriptInterface
	public void callLogin(String mbrId){
		if(listener != null){
			listener.callLogin(mbrId);
		}
	}

	/**
	 * delivery
	 */
	@JavascriptInterface
	public void callDelivery(){
		if(listener != null){
			listener.callDelivery();
		}
	}

	/**
	 * callLogout
	 */
	@JavascriptInterface
	public void callLogout(){
		if(listener != null){
			listener.callLogout();
		}
	}

	@JavascriptInterface
	public String getPushToken() {
		if(mContext != null) {
			return OutbackApplication.getPushToken(mContext);
		}
		return "";
	}

	@JavascriptInterface
	public String setPushNotiYn(String yorn) {
		// Anything but exactly "Y", including null or "y", stores "N"; the argument is returned
		// unchanged, not the value that was stored.
		if(yorn != null && yorn.equals("Y")) {
			OutbackApplication.setPushNoti(mContext, "Y");
		}
		else {
			OutbackApplication.setPushNoti(mContext, "N");
		}
		return yorn;
	}

	@JavascriptInterface
	public String getPushNotiYn() {
		if(OutbackApplication.getPushNoti(mContext)) return "Y";
		else return "N";
	}

	/**
	 * 다른 페이지 호출하기
	 * type == 1  : 즉시 hybrid webview 라인
	 * type == 2  : 외부 web browser 호출
	 */
	@JavascriptInterface
	public void moveUrl(int type, String url){
		Log.d(TAG, "moveUrl. type : " + type + " url : " + url);

		// Type values other than 1 and 2 are only logged.
		if(type == 1){ // hybrid
			if(listener != null && !TextUtils.isEmpty(url)){
				listener.moveUrl(url);
			}
		}else if(type == 2){ // open web browser
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; start failures,
			// such as no app handling the URL, are logged and swallowed.
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
				mContext.startActivity(webIntent);
			}catch(Exception e){
				Log.e(TAG, "moveUrl err.", e);
			}
		}
	}

	/**
	 * Implemented by the host screen; bridge methods run on the WebView's JavaScript thread, so
	 * implementations that touch views must move that work to the UI thread.
	 */
	public interface OnWebviewListener {
		double[] getLocation();
		void callLogin(String data);
		void callDelivery();
		void callLogout();
		void moveUrl(String url);
	}
}

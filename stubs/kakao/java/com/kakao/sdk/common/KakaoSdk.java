/*
 * Stand-in for the Kakao SDK's KakaoSdk (the Kakao SDK is not served by any registry here):
 * only the init call the app makes. It keeps the app key.
 */
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {
    private static String appKey;

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }
}

/*
 * Stand-in for the Kakao ad tracker (an ad service, not served by any registry here): it records
 * the init call the main screen makes and sends nothing.
 */
package com.kakao.ad.tracker;

import android.content.Context;

public class KakaoAdTracker {
    private static final KakaoAdTracker INSTANCE = new KakaoAdTracker();
    private static boolean initialized;

    private String trackId;

    public static boolean isInitialized() {
        return initialized;
    }

    public static KakaoAdTracker getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String trackId) {
        this.trackId = trackId;
        initialized = true;
    }
}

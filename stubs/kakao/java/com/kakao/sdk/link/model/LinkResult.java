/*
 * Stand-in for the Kakao SDK's LinkResult (the Kakao SDK is not served by any registry here):
 * the intent that opens KakaoTalk and the warnings about the template.
 */
package com.kakao.sdk.link.model;

import android.content.Intent;

import java.util.Map;

public class LinkResult {
    private final Intent intent;
    private final Map<String, String> warningMsg;

    public LinkResult(Intent intent, Map<String, String> warningMsg) {
        this.intent = intent;
        this.warningMsg = warningMsg;
    }

    public Intent getIntent() {
        return intent;
    }

    public Map<String, String> getWarningMsg() {
        return warningMsg;
    }

    @Override
    public String toString() {
        return "LinkResult(intent=" + intent + ", warningMsg=" + warningMsg + ")";
    }
}

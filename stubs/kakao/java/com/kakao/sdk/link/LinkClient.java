/*
 * Stand-in for the Kakao SDK's LinkClient (the Kakao SDK is not served by any registry here):
 * the two calls the delivery page's gift share makes. A link is available when KakaoTalk is
 * installed; defaultTemplate hands back a LinkResult whose intent carries the template to
 * KakaoTalk.
 */
package com.kakao.sdk.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.kakao.sdk.link.model.LinkResult;
import com.kakao.sdk.template.model.FeedTemplate;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class LinkClient {
    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    private static final LinkClient INSTANCE = new LinkClient();

    public static LinkClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoLinkAvailable(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(KAKAOTALK_PACKAGE) != null;
    }

    public void defaultTemplate(Context context, FeedTemplate template, Function2<? super LinkResult, ? super Throwable, Unit> callback) {
        String templateJson = new Gson().toJson(template);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(KAKAOTALK_PACKAGE)
                .setType("text/plain")
                .putExtra("template_json", templateJson);
        intent.setData(Uri.parse("kakaolink://send?template_json=" + Uri.encode(templateJson)));
        // The callback runs at once with no warnings and never an error, unlike the Kakao SDK,
        // which first checks the template with Kakao's server.
        callback.invoke(new LinkResult(intent, new HashMap<>()), null);
    }
}

/*
 * Stand-in for the Kakao SDK's FeedTemplate (the Kakao SDK is not served by any registry here):
 * the feed message the delivery page sends as JSON, read by Gson.
 */
package com.kakao.sdk.template.model;

import java.util.List;
import java.util.Map;

/**
 * Nothing here sets these fields, unlike the Kakao SDK's FeedTemplate, whose constructor takes the
 * content and buttons.
 */
public class FeedTemplate {
    private String objectType = "feed";
    private Map<String, Object> content;
    private Map<String, Object> itemContent;
    private Map<String, Object> social;
    private List<Map<String, Object>> buttons;
    private String buttonTitle;
}

/*
 * Stand-in for the Kakao SDK's template link (the Kakao SDK is not served here). Only the members the project calls.
 */
package com.kakao.sdk.template.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Link {

    private final String webUrl;
    private final String mobileWebUrl;

    public Link(String webUrl, String mobileWebUrl) {
        this.webUrl = webUrl;
        this.mobileWebUrl = mobileWebUrl;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("web_url", webUrl).put("mobile_web_url", mobileWebUrl);
    }
}

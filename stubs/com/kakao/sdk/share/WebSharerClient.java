/*
 * Stand-in for the Kakao share SDK's web sharer (the Kakao SDK is not served here): makes the sharer
 * page URL that carries the app key and the message (a feed template, a saved template with its
 * arguments, or a scrap URL), for use when KakaoTalk is not installed. Only the members the project calls.
 */
package com.kakao.sdk.share;

import android.net.Uri;

import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.template.model.FeedTemplate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class WebSharerClient {

    private static final WebSharerClient INSTANCE = new WebSharerClient();

    public static WebSharerClient getInstance() {
        return INSTANCE;
    }

    public Uri makeDefaultUrl(FeedTemplate template) {
        return sharerUrl("default", template.toJson());
    }

    public Uri makeCustomUrl(Long templateId, Map<String, String> templateArgs) {
        return sharerUrl("custom", customParams(templateId, templateArgs));
    }

    public Uri makeScrapUrl(String url) {
        return sharerUrl("scrap", scrapParams(url));
    }

    private Uri sharerUrl(String action, JSONObject params) {
        return Uri.parse("https://sharer.kakao.com/talk/friends/picker/easylink").buildUpon()
                .appendQueryParameter("app_key", KakaoSdk.getAppKey())
                .appendQueryParameter("validation_action", action)
                .appendQueryParameter("validation_params", params.toString())
                .build();
    }

    static JSONObject customParams(long templateId, Map<String, String> templateArgs) {
        try {
            return new JSONObject().put("template_id", templateId).put("template_args", new JSONObject(templateArgs));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject scrapParams(String url) {
        try {
            return new JSONObject().put("request_url", url);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

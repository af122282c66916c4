/*
 * Stand-in for the Kakao share SDK's KakaoTalk client (the Kakao SDK is not served here).
 * KakaoTalk counts as available when its package is installed; a share builds the intent that opens
 * KakaoTalk with the message (kakaolink://send with the app key and the template) and hands it to
 * the callback. Only the members the project calls.
 */
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.template.model.FeedTemplate;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ShareClient {

    static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    private static final ShareClient INSTANCE = new ShareClient();

    public static ShareClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoTalkSharingAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareDefault(Context context, FeedTemplate template, Function2<SharingResult, Throwable, Unit> callback) {
        share("default", template.toJson(), callback);
    }

    public void shareCustom(Context context, long templateId, Map<String, String> templateArgs, Function2<SharingResult, Throwable, Unit> callback) {
        share("custom", WebSharerClient.customParams(templateId, templateArgs), callback);
    }

    public void shareScrap(Context context, String url, Function2<SharingResult, Throwable, Unit> callback) {
        share("scrap", WebSharerClient.scrapParams(url), callback);
    }

    private void share(String action, JSONObject template, Function2<SharingResult, Throwable, Unit> callback) {
        Uri uri = new Uri.Builder().scheme("kakaolink").authority("send")
                .appendQueryParameter("appkey", KakaoSdk.getAppKey())
                .appendQueryParameter("linkver", "4.0")
                .appendQueryParameter("validation_action", action)
                .appendQueryParameter("template_json", template.toString())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .setPackage(KAKAOTALK_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Warnings and argument messages are always empty: no template check with Kakao's server,
        // which the SDK makes first.
        callback.invoke(new SharingResult(intent, Collections.emptyMap(), Collections.emptyMap()), null);
    }
}

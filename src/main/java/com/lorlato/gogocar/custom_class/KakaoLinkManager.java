package com.lorlato.gogocar.custom_class;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

import com.lorlato.gogocar.utils.CommonLog;
import com.kakao.sdk.common.util.KakaoCustomTabsClient;
import com.kakao.sdk.share.ShareClient;
import com.kakao.sdk.share.WebSharerClient;
import com.kakao.sdk.template.model.Button;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps Kakao sharing; each send method prefers the KakaoTalk app and falls back to the web sharer
 * in a browser.
 */
public class KakaoLinkManager {
    private static KakaoLinkManager instance;

    public static KakaoLinkManager getInstance() {
        if (instance == null) {
            instance = new KakaoLinkManager();
        }

        return instance;
    }

    // 1. 기본 템플릿 형식
    // new link share
    public void sendDefaultMessage(Context context, String imageUrl, String title, String description, String buttonTitle, String url) {
        try {
            // 이미지 URL을 통해 외부 이미지 사용, 항상 https으로 등록해주셔야 합니다.
            // Kauth 등록 이후 이미지를 변경하면 해당 이미지로 노출됩니다.
            Link link = new Link(
                    url,    // 이미지를 클릭했을 때 이동할 링크
                    url    // "실행" 버튼을 클릭했을 때 이동할 링크
                    // 실제로는 앱을 실행시키기 때문에 해당 url로는 접속 하지 않음, 그래서 동일한 url 등록
            );

            Content content = new Content(
                    title,  // 피드 제목
                    imageUrl,           // 피드 썸네일 이미지
                    link,
                    description      // 피드 내용
            );

            // 실행하기 버튼
            Button button = new Button(
                    buttonTitle,       // 버튼 이름
                    link                // 버튼을 클릭했을 때 이동할 수 있는 링크(실행하기 버튼은 누락되면 kakaoLink 발송 안됨)
            );

            // 리스트도 같이 등록 가능
            FeedTemplate template = new FeedTemplate(
                    content,
                    null,
                    null,
                    Arrays.asList(button)
            );

            if (ShareClient.getInstance().isKakaoTalkSharingAvailable(context)) {
                // 카카오톡으로 카카오톡 공유 가능
                ShareClient.getInstance().shareDefault(context, template, (sharingResult, error) -> {
                    if (error != null) {
                        CommonLog.e("[ERROR] kakaoLink (sendDefaultMessage) - 카카오링크 보내기 실패 : " + error);
                    }
                    else if (sharingResult != null) {
                        // The result intent must be started here to actually open KakaoTalk;
                        // without it nothing is shown.
                        context.startActivity(sharingResult.getIntent());

                        // 카카오톡 공유 성공
                        CommonLog.d("kakaoLink (sendDefaultMessage) - 카카오링크 보내기 성공 : " + sharingResult.getIntent());

                        // 경고 메시지 존재
                        CommonLog.w("kakaoLink (sendDefaultMessage) - Warning Msg: " + sharingResult.getWarningMsg());

                        // 인자 오류 존재
                        CommonLog.w("kakaoLink (sendDefaultMessage) - Argument Msg: " + sharingResult.getArgumentMsg());

                    }
                    // The Kotlin callback expects Unit, so Java returns null.
                    return null;
                });
            }
            else {
                // 카카오톡 미설치: 웹 공유 사용 권장

                // 웹 공유 예시 코드
                Uri senderUri = WebSharerClient.getInstance().makeDefaultUrl(template);

                sendMessageByWeb(context, senderUri);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 2. 템플릿 형식
    public void sendTemplateMessage(Context context, String templateJson) {
        try {
            JSONObject jsonObject = new JSONObject(templateJson);
            // A missing or non-numeric templateId throws and the whole send is skipped via the
            // catch.
            Long templateId = jsonObject.getLong("templateId");
            Map<String, String> templateArgs = new HashMap<>();

            if (jsonObject.has("templateArgs")) {
                JSONArray args = new JSONArray(jsonObject.getString("templateArgs"));
                for (int i = 0; i < args.length(); i++) {
                    // Non-object entries are ignored; later duplicate keys overwrite earlier ones.
                    if (args.get(i) instanceof JSONObject) {
                        JSONObject arg = args.getJSONObject(i);

                        // A non-string key or val throws ClassCastException and aborts the send.
                        String key = (String) arg.get("key");
                        String val = (String) arg.get("val");

                        templateArgs.put(key, val);
                    }
                }
            }

            if (ShareClient.getInstance().isKakaoTalkSharingAvailable(context)) {
                // 카카오톡으로 카카오톡 공유 가능
                ShareClient.getInstance().shareCustom(context, templateId, templateArgs, (sharingResult, error) -> {
                    if (error != null) {
                        CommonLog.e("[ERROR] kakaoLink (sendTemplateMessage) - 카카오링크 보내기 실패 : " + error);
                    }
                    else if (sharingResult != null) {
                        context.startActivity(sharingResult.getIntent());

                        // 카카오톡 공유 성공
                        CommonLog.d("kakaoLink (sendTemplateMessage) - 카카오링크 보내기 성공 : " + sharingResult.getIntent());

                        // 경고 메시지 존재
                        CommonLog.w("kakaoLink (sendTemplateMessage) - Warning Msg: " + sharingResult.getWarningMsg());

                        // 인자 오류 존재
                        CommonLog.w("kakaoLink (sendTemplateMessage) - Argument Msg: " + sharingResult.getArgumentMsg());

                    }
                    return null;
                });
            }
            else {
                // 카카오톡 미설치: 웹 공유 사용 권장

                // 웹 공유 예시 코드
                Uri senderUri = WebSharerClient.getInstance().makeCustomUrl(templateId, templateArgs);

                sendMessageByWeb(context, senderUri);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 3. 스크랩 메시지 형식
    public void sendScrapMessage(Context context, String url) {
        try {
            if (ShareClient.getInstance().isKakaoTalkSharingAvailable(context)) {
                // 카카오톡으로 카카오톡 공유 가능
                ShareClient.getInstance().shareScrap(context, url, (sharingResult, error) -> {
                    if (error != null) {
                        CommonLog.e("[ERROR] kakaoLink (sendScrapMessage) - 카카오링크 보내기 실패 : " + error);
                    }
                    else if (sharingResult != null) {
                        context.startActivity(sharingResult.getIntent());

                        // 카카오톡 공유 성공
                        CommonLog.d("kakaoLink (sendScrapMessage) - 카카오링크 보내기 성공 : " + sharingResult.getIntent());

                        // 경고 메시지 존재
                        CommonLog.w("kakaoLink (sendScrapMessage) - Warning Msg: " + sharingResult.getWarningMsg());

                        // 인자 오류 존재
                        CommonLog.w("kakaoLink (sendScrapMessage) - Argument Msg: " + sharingResult.getArgumentMsg());
                    }
                    return null;
                });
            }
            else {
                // 카카오톡 미설치: 웹 공유 사용 권장

                // 웹 공유 예시 코드
                Uri senderUri = WebSharerClient.getInstance().makeScrapUrl(url);

                sendMessageByWeb(context, senderUri);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries a Custom Tab first, then any browser; if neither exists the share silently does
     * nothing.
     */
    private void sendMessageByWeb(Context context, Uri senderUri) {
        try {
            KakaoCustomTabsClient.INSTANCE.openWithDefault(context, senderUri);
        }
        catch(UnsupportedOperationException e) {
            // CustomTabsService를 사용할 수 없는 단말일 경우
            try {
                KakaoCustomTabsClient.INSTANCE.open(context, senderUri);
            }
            catch(ActivityNotFoundException e1) {
                // 공유 화면을 열 수 있는 브라우저가 없는 경우
            }
        }
    }
}

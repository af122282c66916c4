/*
 * Stand-in for the Kakao SDK's feed message template (the Kakao SDK is not served here): content and
 * buttons, written as the template JSON that KakaoTalk and the web sharer take. The item content and
 * social parts are only ever passed as null here. Only the members the project calls.
 */
package com.kakao.sdk.template.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class FeedTemplate {

    private final Content content;
    private final List<Button> buttons;

    /**
     * itemContent and social are dropped; Kakao's template would write them.
     */
    public FeedTemplate(Content content, Object itemContent, Object social, List<Button> buttons) {
        this.content = content;
        this.buttons = buttons;
    }

    public JSONObject toJson() {
        try {
            JSONArray buttonArray = new JSONArray();
            for (Button button : buttons) {
                buttonArray.put(button.toJson());
            }
            return new JSONObject().put("object_type", "feed").put("content", content.toJson()).put("buttons", buttonArray);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

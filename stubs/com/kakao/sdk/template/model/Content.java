/*
 * Stand-in for the Kakao SDK's template content (the Kakao SDK is not served here). Only the members the project calls.
 */
package com.kakao.sdk.template.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Content {

    private final String title;
    private final String imageUrl;
    private final Link link;
    private final String description;

    public Content(String title, String imageUrl, Link link, String description) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
        this.description = description;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("title", title).put("image_url", imageUrl)
                .put("link", link.toJson()).put("description", description);
    }
}

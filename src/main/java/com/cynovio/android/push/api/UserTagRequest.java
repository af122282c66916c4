/*
 * User id and tag set of a tag call: the user id becomes a URL-encoded path segment, and the tags
 * become the JSON body or the DELETE query.
 */
package com.cynovio.android.push.api;

import java.util.Set;

public class UserTagRequest {
    private final String userId;
    private final Set<String> tags;

    /**
     * tags may be null for a read.
     */
    public UserTagRequest(String userId, Set<String> tags) {
        this.userId = userId;
        this.tags = tags;
    }

    public String getUserId() {
        return userId;
    }

    Set<String> getTags() {
        return tags;
    }
}

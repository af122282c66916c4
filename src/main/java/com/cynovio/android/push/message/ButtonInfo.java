/*
 * Parses one object of a message's buttons array into fixed fields; the type text is matched to
 * ButtonType, and NotificationTask adds an action only for types other than UNKNOWN.
 */
package com.cynovio.android.push.message;

import org.json.JSONObject;

/**
 * An action button of a message: {"name", "type" (a ButtonType name), "link" for OPEN_URL, "hint"
 * for REPLY}.
 */
public class ButtonInfo {
    private final String name;
    private final ButtonType buttonType;
    private final String link;
    private final String hint;

    ButtonInfo(JSONObject json) {
        // A missing name reads as an empty string, while a missing link or hint stays null.
        name = json.optString("name");
        buttonType = ButtonType.from(json.optString("type"));
        link = json.optString("link", null);
        hint = json.optString("hint", null);
    }

    public String getName() {
        return name;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public String getLink() {
        return link;
    }

    public String getHint() {
        return hint;
    }

    public enum ButtonType {
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS,
        UNKNOWN;

        static ButtonType from(String name) {
            for (ButtonType type : values()) {
                // Matching is case-sensitive, so "open_url" or an empty type becomes UNKNOWN.
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}

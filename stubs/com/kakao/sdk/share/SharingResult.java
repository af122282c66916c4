/*
 * Stand-in for the Kakao share SDK's result (the Kakao SDK is not served here): the intent that opens
 * KakaoTalk with the message, and the template's warning and argument messages.
 */
package com.kakao.sdk.share;

import android.content.Intent;

import java.util.Map;

public class SharingResult {

    private final Intent intent;
    private final Map<String, String> warningMsg;
    private final Map<String, String> argumentMsg;

    public SharingResult(Intent intent, Map<String, String> warningMsg, Map<String, String> argumentMsg) {
        this.intent = intent;
        this.warningMsg = warningMsg;
        this.argumentMsg = argumentMsg;
    }

    public Intent getIntent() {
        return intent;
    }

    public Map<String, String> getWarningMsg() {
        return warningMsg;
    }

    public Map<String, String> getArgumentMsg() {
        return argumentMsg;
    }
}

package com.cynovio.android.push.listener;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * 사용자가 입력한 답장 메시지를 받는 ReplyActionListener입니다.
 */
@Deprecated
public interface ReplyActionListener extends PushListener {
    /**
     * 사용자가 입력한 답장 메시지를 받도록 동작합니다.
     * <p/>
     * ReplyActionResult 에 실제로 사용자가 입력한 메시지를 가져오는 방법은
     * {@link ReplyActionResult#getUserInput()} 으로 가져오시면 됩니다
     *
     * @param context
     * @param result  사용자가 입력한 메시지와 intent 등을 담고 있습니다.
     */
    @Deprecated
    void onReceiveReplyAction(Context context, ReplyActionResult result);

    /**
     * Plain value holder for the deprecated reply callback. It keeps the given references, so the
     * extras map and intent are shared with the caller, not copied.
     */
    @Deprecated
    class ReplyActionResult {
        private Intent intent;
        private CharSequence userInput;
        private int notificationId;
        private String notificationChannel;
        private Map<String, String> extras;

        /**
         * No argument is checked, so any of them may be null, and getters return what was passed.
         */
        public ReplyActionResult(Intent intent, CharSequence userInput, int notificationId, String notificationChannel, Map<String, String> extras) {
            this.intent = intent;
            this.userInput = userInput;
            this.notificationId = notificationId;
            this.notificationChannel = notificationChannel;
            this.extras = extras;
        }

        @Deprecated
        public Intent getIntent() {
            return intent;
        }

        @Deprecated
        public CharSequence getUserInput() {
            return userInput;
        }

        @Deprecated
        public int getNotificationId() {
            return notificationId;
        }

        @Deprecated
        public String getNotificationChannel() {
            return notificationChannel;
        }

        @Deprecated
        public Map<String, String> getExtras() {
            return extras;
        }
    }

}

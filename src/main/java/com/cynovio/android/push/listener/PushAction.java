/*
 * Carries a user action taken on a notification: its kind, notification id and channel, the push
 * message and any reply text. Instances come only from the nested Builder, whose build step
 * rejects a missing channel or message, and ActionType turns strings and button types into action
 * kinds by matching constant names.
 */
package com.cynovio.android.push.listener;

import android.text.TextUtils;

import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * 노티피케이션에서 발생한 액션 정보를 담는 객체입니다.
 */
public class PushAction {
    private final ActionType type;
    private int notificationId;
    private final String notificationChannel;
    private final CynoVioPushMessage message;
    private CharSequence userText;

    /**
     * Throws IllegalArgumentException when channel or message is null; type and user text may be
     * null, and the notification id stays 0 if never set.
     */
    private PushAction(Builder builder) {
        if (builder.notificationChannel == null || builder.message == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }

        this.type = builder.type;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }

    public ActionType getActionType() {
        return type;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    public CynoVioPushMessage getMessage() {
        return message;
    }

    public CharSequence getUserText() {
        return userText;
    }

    @Override
    public String toString() {
        return "PushAction{" +
                "actionType='" + type.name() + '\'' +
                ", notificationId=" + notificationId +
                ", notificationChannel='" + notificationChannel + '\'' +
                ", message=" + message.toString() +
                ", userText=" + userText +
                '}';
    }

    /**
     * Same as new Builder(type): the type is fixed here and the remaining fields are set through
     * chained setters before build.
     */
    public static Builder newBuilder(ActionType type) {
        return new Builder(type);
    }

    public static class Builder {
        public static final String TAG = "PushAction$Builder";

        private final ActionType type;
        private int notificationId;
        private String notificationChannel;
        private CynoVioPushMessage message;
        private CharSequence userText;

        public Builder(ActionType type) {
            this.type = type;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public Builder setMessage(CynoVioPushMessage message) {
            this.message = message;
            return this;
        }

        public Builder setUserText(CharSequence userText) {
            this.userText = userText;
            return this;
        }

        public PushAction build() {
            return new PushAction(this);
        }
    }

    public enum ActionType {
        REPLY,      // Text Reply Action
        OPEN_APP,   // 앱 실행 Action
        OPEN_URL,   // 웹 URL 열기 Action
        DISMISS;

        /**
         * Null or empty input is rejected up front; any other string goes to valueOf, which also
         * throws IllegalArgumentException unless it matches a constant exactly, so "OPEN_URL" maps
         * but "open_url" throws.
         */
        public static ActionType from(String actionType) {
            if (TextUtils.isEmpty(actionType)) {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            }

            return ActionType.valueOf(actionType);
        }

        /**
         * Maps by name, so only button types whose names equal an ActionType constant succeed;
         * UNKNOWN is rejected first, and any other unmatched name fails inside valueOf.
         */
        public static ActionType from(ButtonInfo.ButtonType buttonType) {
            if (buttonType == ButtonInfo.ButtonType.UNKNOWN) {
                throw new IllegalArgumentException(buttonType.name() + "is not support action type.");
            }

            return from(buttonType.name());
        }
    }
}

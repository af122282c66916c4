package com.cynovio.android.push.message;

/**
 * A received message as an app receiver gets it: the message, its notification channel and sender.
 */
public class CynoVioRemoteMessage {
    private final String channelId;
    private final CynoVioPushMessage message;
    private final String senderId;

    public CynoVioRemoteMessage(String channelId, CynoVioPushMessage message, String senderId) {
        this.channelId = channelId;
        this.message = message;
        this.senderId = senderId;
    }

    public String getChannelId() {
        return channelId;
    }

    public CynoVioPushMessage getMessage() {
        return message;
    }

    public String getSenderId() {
        return senderId;
    }
}

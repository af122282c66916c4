package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A received push message: the data the push server sent, as text pairs. Known keys: "title",
 * "body", "clickAction" (a URL opened on click), "imageUrl", "buttons" (a JSON array, see
 * ButtonInfo) and "messageId" (present when the server tracks the message).
 */
public class CynoVioPushMessage implements Parcelable {
    private static final String TAG = "CynoVioPushMessage";

    private final HashMap<String, String> data;

    public CynoVioPushMessage(Map<String, String> data) {
        // The map is copied, so later changes to the caller's map do not reach the message. A null
        // map is not accepted.
        this.data = new HashMap<>(data);
    }

    public String getMessageId() {
        return data.get("messageId");
    }

    public String getTitle() {
        return data.get("title");
    }

    public String getBody() {
        return data.get("body");
    }

    public String getClickAction() {
        return data.get("clickAction");
    }

    public String getImageUrl() {
        return data.get("imageUrl");
    }

    /**
     * Empty when the message has none or they cannot be read.
     */
    public List<ButtonInfo> getButtons() {
        // A new list on every call. The JSON is parsed again each time.
        List<ButtonInfo> buttons = new ArrayList<>();
        if (!TextUtil.isEmpty(data.get("buttons"))) {
            try {
                JSONArray array = new JSONArray(data.get("buttons"));
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not an object throws and ends the loop. Buttons read
                    // before it are still returned.
                    buttons.add(new ButtonInfo(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                PushLog.e(TAG, "Invalid buttons: " + data.get("buttons"), e);
            }
        }
        return buttons;
    }

    /**
     * All data of the message.
     */
    public Map<String, String> getExtras() {
        // This is a copy, so changes by the caller do not reach the message.
        return new HashMap<>(data);
    }

    /**
     * Received and opened events are sent for messages the server tracks.
     */
    public boolean isAnalyticsEnabled() {
        // A missing id and an empty one both count as untracked.
        return !TextUtil.isEmpty(getMessageId());
    }

    @Override
    public String toString() {
        return "CynoVioPushMessage" + data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size comes first, then each key and its value. createFromParcel reads them in the
        // same order.
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<CynoVioPushMessage> CREATOR = new Creator<CynoVioPushMessage>() {
        @Override
        public CynoVioPushMessage createFromParcel(Parcel source) {
            Map<String, String> data = new HashMap<>();
            // Reads size pairs, each key before its value, as writeToParcel wrote them.
            for (int size = source.readInt(); size > 0; size--) {
                data.put(source.readString(), source.readString());
            }
            return new CynoVioPushMessage(data);
        }

        @Override
        public CynoVioPushMessage[] newArray(int size) {
            return new CynoVioPushMessage[size];
        }
    };
}

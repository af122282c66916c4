/*
 * Unchecked exception carrying a numeric push error code alongside the original message. The
 * constructors feed into the four-argument form. The inherited message becomes "code:message",
 * while getOriginalMessage keeps the unprefixed text. toString renders a JSON object instead of
 * the usual class-and-message form.
 */
package com.cynovio.android.push;

import com.cynovio.android.push.error.PushError;

import org.json.JSONException;
import org.json.JSONObject;

public class CynoVioPushException extends RuntimeException {

    public CynoVioPushException(PushError error) {
        // Takes the code, message and cause from the PushError.
        this(error.getCode(), error.getMessage(), error.getCause());
    }

    public CynoVioPushException(int code, String originalMessage) {
        this(code, originalMessage, null);
    }

    public CynoVioPushException(int code, Throwable cause) {
        // The cause must be non-null because its message is read here.
        this(code, cause.getMessage(), cause);
    }

    public CynoVioPushException(int code, String originalMessage, Throwable cause) {
        // For example, code 500 with "timeout" gives the message "500:timeout". A null message
        // gives "500:null".
        super(code + ":" + originalMessage, cause);

        this.mCode = code;
        this.mOriginalMessage = originalMessage;
    }

    public int getCode() {
        return mCode;
    }

    public String getOriginalMessage() {
        return mOriginalMessage;
    }

    @Override
    public String toString() {
        // The JSON uses an indent of 2. If building it throws JSONException, the standard
        // RuntimeException form is returned.
        try {
            return new JSONObject()
                    .put("code", mCode)
                    .put("message", getOriginalMessage())
                    .put("cause", getCause())
                    .toString(2);
        } catch (JSONException ignored) {
            return super.toString();
        }
    }

    private static final long serialVersionUID = 3729221093592825924L;

    private final int mCode;

    private final String mOriginalMessage;
}

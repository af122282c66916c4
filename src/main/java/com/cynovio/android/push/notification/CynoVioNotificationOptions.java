package com.cynovio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.cynovio.android.util.ObjectUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options to create a {@link Notification} from {@link CynoVioPushMessage} object.
 *
 * use {@link com.cynovio.android.push.notification.CynoVioNotificationOptions.Builder} to create the options and to
 * modify the options using {@link CynoVioNotificationOptions#buildUpon()} method.
 */
public class CynoVioNotificationOptions {
    /**
     * Value of an integer property which is not configured.
     */
    public static final int NOT_CONFIGURED = Integer.MIN_VALUE;

    /**
     * Creates default notification options.
     *
     * @return newly created default notification options
     */
    @NonNull
    public static CynoVioNotificationOptions newDefaultOptions() {
        // Gives the Builder defaults: priority 1, badge on, foreground off, every other int
        // NOT_CONFIGURED and the pattern and sound null.
        return new Builder().build();
    }

    /**
     * Specifies the relative priority for this notification.
     *
     * Priorities above {@link NotificationCompat#PRIORITY_DEFAULT} are more important, and priorities
     * below {@link NotificationCompat#PRIORITY_DEFAULT} are less important.
     *
     * The default value of the {@link Builder} is 1.
     */
    private final int priority;

    /**
     * Sets the small icon to use in the notification layouts.
     *
     * The icon is a resource id for a drawable. The default value is {@link #NOT_CONFIGURED}.
     */
    private final int smallIcon;

    /**
     * Sets the accent color to use behind the small icon in the notification.
     *
     * The color affects the following.
     *
     * <ul>
     * <li>Small icon background</li>
     * <li>Notification badge</li>
     * <li>Notification action button icons that are derived from.</li>
     * </ul>
     *
     * The default value is {@link #NOT_CONFIGURED}.
     */
    private final int color;

    /**
     * Sets the color of the led to flash when the notification appears.
     *
     * The color is specified as an argb color value. The default value is {@link #NOT_CONFIGURED}.
     */
    private final int lightColor;

    /**
     * Sets the number of milliseconds for the LED to be on while it's flashing.
     *
     * The default value is {@link #NOT_CONFIGURED}.
     */
    private final int lightOnMs;

    /**
     * Sets the number of milliseconds for the LED to be off while it's flashing.
     *
     * The default value is {@link #NOT_CONFIGURED}.
     */
    private final int lightOffMs;

    /**
     * The array of longs to specify a vibration pattern.
     *
     * The default value is null.
     */
    @Nullable
    private final long[] vibratePattern;

    /**
     * The sound URI.
     *
     * The default value is null.
     */
    @Nullable
    private final Uri sound;

    /**
     * The flag whether the foreground is enabled or not.
     *
     * The default value is false.
     */
    private final boolean foregroundEnabled;

    /**
     * The flag whether a badge will be shows or not.
     *
     * The default value is true.
     */
    private final boolean badgeEnabled;

    /**
     * Create a new options object from a json object.
     *
     * @param json json object contains options
     * @throws JSONException json exception can be thrown while parsing the json object
     */
    public CynoVioNotificationOptions(@NonNull JSONObject json) throws JSONException {
        // Missing keys fall back to NOT_CONFIGURED. Unlike Builder, a missing priority gives
        // NOT_CONFIGURED rather than 1.
        priority = json.optInt("priority", NOT_CONFIGURED);
        smallIcon = json.optInt("smallIcon", NOT_CONFIGURED);
        color = json.optInt("color", NOT_CONFIGURED);
        lightColor = json.optInt("lightColor", NOT_CONFIGURED);
        lightOnMs = json.optInt("lightOnMs", NOT_CONFIGURED);
        lightOffMs = json.optInt("lightOffMs", NOT_CONFIGURED);

        // Same flag defaults as Builder: foreground off, badge on.
        foregroundEnabled = json.optBoolean("foregroundEnabled", false);
        badgeEnabled = json.optBoolean("badgeEnabled", true);

        // A missing key leaves the pattern null. An empty array gives an empty pattern, not null.
        JSONArray vibrateArray = json.optJSONArray("vibratePattern");
        if (vibrateArray != null) {
            int length = vibrateArray.length();
            long[] vibratePattern = new long[length];
            for (int i = 0; i < length; i++) {
                // getLong throws JSONException on an element that is not a number, and the whole
                // constructor fails with it.
                vibratePattern[i] = vibrateArray.getLong(i);
            }
            this.vibratePattern = vibratePattern;
        } else {
            vibratePattern = null;
        }

        // An absent key gives a null sound rather than an empty Uri.
        String soundUri = json.optString("sound", null);
        sound = soundUri != null ? Uri.parse(soundUri) : null;
    }

    /**
     * Creates new options object from the {@link Builder} object.
     *
     * @param builder options builder
     */
    public CynoVioNotificationOptions(@NonNull Builder builder) {
        // The vibration array is not copied. These options share it with the builder and with
        // whoever passed it to the builder.
        priority = builder.priority;
        smallIcon = builder.smallIcon;
        color = builder.color;
        lightColor = builder.lightColor;
        lightOnMs = builder.lightOnMs;
        lightOffMs = builder.lightOffMs;
        vibratePattern = builder.vibratePattern;
        sound = builder.sound;
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getColor() {
        return color;
    }

    public int getLightColor() {
        return lightColor;
    }

    public int getLightOnMs() {
        return lightOnMs;
    }

    public int getLightOffMs() {
        return lightOffMs;
    }

    @Nullable
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    @Nullable
    public Uri getSound() {
        return sound;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    /**
     * Returns new options builder based on the current options.
     *
     * @return new options builder
     */
    @NonNull
    public Builder buildUpon() {
        // Copies every field, NOT_CONFIGURED values included, so build() on the result gives an
        // object equal to this one. The vibration array is shared, not copied. setLights is the
        // only setter for the three light values, so they are passed together.
        return new Builder()
                .setPriority(getPriority())
                .setColor(getColor())
                .setSmallIcon(getSmallIcon())
                .setSound(getSound())
                .setVibratePattern(getVibratePattern())
                .setLights(getLightColor(), getLightOnMs(), getLightOffMs())
                .enableBadge(isBadgeEnabled())
                .enableForeground(isForegroundEnabled());
    }

    /**
     * Returns the json object of the options.
     *
     * @return json object of the options
     * @throws JSONException json exception can be thrown while creating the json object
     */
    @NonNull
    public JSONObject toJSONObject() throws JSONException {
        // Unconfigured ints are written as Integer.MIN_VALUE (-2147483648). optInt reads that
        // value back unchanged, so a JSON round trip keeps NOT_CONFIGURED.
        JSONObject json = new JSONObject()
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs)
                .put("foregroundEnabled", foregroundEnabled)
                .put("badgeEnabled", badgeEnabled);

        if (vibratePattern != null) {
            // Arrays.toString yields text like "[0, 250, 250]", which JSONArray parses back into
            // the same numbers. An empty pattern becomes "[]" and reads back as an empty array.
            json.putOpt("vibratePattern", new JSONArray(Arrays.toString(vibratePattern)));
        }

        // A null sound or pattern is left out rather than written, so the JSON constructor reads
        // it back as null.
        if (sound != null) {
            json.putOpt("sound", sound.toString());
        }

        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return "ToastNotificationOptions{" +
                "priority=" + priority +
                ", smallIcon=" + smallIcon +
                ", color=" + color +
                ", lightColor=" + lightColor +
                ", lightOnMs=" + lightOnMs +
                ", lightOffMs=" + lightOffMs +
                ", vibratePattern=" + Arrays.toString(vibratePattern) +
                ", sound=" + sound +
                ", foregroundEnabled=" + foregroundEnabled +
                ", badgeEnabled=" + badgeEnabled +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CynoVioNotificationOptions)) {
            return false;
        }

        CynoVioNotificationOptions other = (CynoVioNotificationOptions) obj;
        // Patterns are compared by content, so two options holding distinct but equal arrays are
        // equal. Every field compared here must also feed hashCode.
        return priority == other.priority
                && smallIcon == other.smallIcon
                && color == other.color
                && lightColor == other.lightColor
                && lightOnMs == other.lightOnMs
                && lightOffMs == other.lightOffMs
                && (vibratePattern == null ? other.vibratePattern == null :
                Arrays.equals(vibratePattern, other.vibratePattern))
                && ObjectUtil.equals(sound, other.sound)
                && foregroundEnabled == other.foregroundEnabled
                && badgeEnabled == other.badgeEnabled;
    }

    @Override
    public int hashCode() {
        // Any field added to equals must also be folded in here, or equal objects could hash
        // differently. Overflow while multiplying simply wraps.
        int hashCode = priority;
        hashCode = 31 * hashCode + smallIcon;
        hashCode = 31 * hashCode + color;
        hashCode = 31 * hashCode + lightColor;
        hashCode = 31 * hashCode + lightOnMs;
        hashCode = 31 * hashCode + lightOffMs;
        hashCode = 31 * hashCode + (vibratePattern != null ? Arrays.hashCode(vibratePattern) : 0);
        // the sound and foreground flag share one step
        hashCode = 31 * hashCode + (sound != null ? sound.hashCode() : 0) + (foregroundEnabled ? 1 : 0);
        hashCode = 31 * hashCode + (badgeEnabled ? 1 : 0);

        return 31 * hashCode;
    }

    /**
     * Used to configure a options for notification.
     */
    public static class Builder {
        /**
         * Specifies the relative priority for this notification. The default value is 1.
         */
        private int priority = 1;

        /**
         * Unset ints use NOT_CONFIGURED so "not set" can be told apart from a real 0. A color of
         * 0, for example, is a valid transparent ARGB value.
         */
        private int smallIcon = NOT_CONFIGURED;

        private int color = NOT_CONFIGURED;

        private int lightColor = NOT_CONFIGURED;

        private int lightOnMs = NOT_CONFIGURED;

        private int lightOffMs = NOT_CONFIGURED;

        /**
         * Sets the vibration pattern to use.
         */
        @Nullable
        private long[] vibratePattern;

        /**
         * Sets the sound to play.
         */
        @Nullable
        private Uri sound;

        /**
         * Sets whether the foreground is enabled.
         */
        private boolean foregroundEnabled = false;

        /**
         * Sets whether to show a badge for the notification.
         */
        private boolean badgeEnabled = true;

        /**
         * Sets the priority for this notification.
         *
         * @param priority Priorities above {@link NotificationCompat#PRIORITY_DEFAULT} are more important, and
         *                 priorities below {@link NotificationCompat#PRIORITY_DEFAULT} are less important.
         * @return the same Builder
         */
        @NonNull
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Sets the small icon to use in the notification layouts.
         *
         * @param resourceId A resource ID in the application's package of the drawable to use (e.g. {@code R.drawable
         *                   .iv_notification})
         * @return the same Builder
         */
        @NonNull
        public Builder setSmallIcon(@DrawableRes int resourceId) {
            this.smallIcon = resourceId;
            return this;
        }

        /**
         * Sets the accent color to use behind the small icon in the notification.
         *
         * @param color An ARGB color value
         * @return the same Builder
         */
        @NonNull
        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        @NonNull
        public Builder setLights(@ColorInt int argb, int onMs, int offMs) {
            // The three light values are set together; a light color cannot be set without its on
            // and off times.
            this.lightColor = argb;
            this.lightOnMs = onMs;
            this.lightOffMs = offMs;
            return this;
        }

        /**
         * Sets the vibration pattern to use.
         *
         * @param pattern an array of longs of times for which to turn the vibrator on or off.
         * @return the same Builder
         */
        @NonNull
        public Builder setVibratePattern(@Nullable long[] pattern) {
            // The array is stored as given, not copied.
            this.vibratePattern = pattern;
            return this;
        }

        /**
         * Sets the sound to play.
         *
         * @param soundUri the URI of a sound
         * @return the same Builder
         */
        @NonNull
        public Builder setSound(@Nullable Uri soundUri) {
            this.sound = soundUri;
            return this;
        }

        /**
         * Sets whether the foreground is enabled.
         *
         * @param foregroundEnabled a flag whether the foreground is enabled
         * @return the same Builder
         */
        @NonNull
        public Builder enableForeground(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        /**
         * Sets whether to show a badge for the notification.
         *
         * @param badgeEnabled a flag whether to show a badge for this notification
         * @return the same Builder
         */
        @NonNull
        public Builder enableBadge(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        /**
         * Sets the sound to play from resource id.
         *
         * @param resourceId A resource id of a sound
         * @return the same Builder
         */
        @NonNull
        public Builder setSound(@NonNull Context applicationContext, @RawRes int resourceId) {
            return setSound(new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(applicationContext.getPackageName())
                    .appendPath(String.valueOf(resourceId))
                    .build());
        }

        /**
         * Builds the options with Builder.
         *
         * @return new options object
         */
        @NonNull
        public CynoVioNotificationOptions build() {
            return new CynoVioNotificationOptions(this);
        }
    }
}

/*
 * Wraps an explicit intent for an activity class, so a caller names the next screen and then
 * starts it from the same context.
 */
package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    public static IntentBuilder setNextActivity(Context context, Class<? extends Activity> activity) {
        // The intent names the activity class directly, so no intent filter is consulted.
        return new IntentBuilder(context, new Intent(context, activity));
    }

    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public void startActivity() {
            context.startActivity(intent);
        }
    }
}

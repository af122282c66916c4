/*
 * Converts dp to pixels by the system display density, e.g. 16 dp at density 2.0 gives 32.0.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.res.Resources;

public class Utils {

    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}

/*
 * Gives the plug-in's texts and colors. Texts are loaded once from a properties asset into a
 * static cache, and the application from ChannelIO is used when no context is passed.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.dordavel.channel.plugin.android.ChannelIO;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ResUtils {

    private static final String TEXTS = "ch_texts.properties";
    private static Properties texts;

    /**
     * The plug-in's text for a key, from the texts file it ships in its assets.
     */
    public static String getString(Context context, String key) {
        // The first call loads the file, and later calls with any context reuse the same
        // Properties.
        if (texts == null) {
            Properties properties = new Properties();
            // The file is read through a UTF-8 reader so non-ASCII texts load intact, since
            // Properties.load on a raw stream assumes ISO-8859-1.
            try (Reader reader = new InputStreamReader(context.getAssets().open(TEXTS), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("Can't read " + TEXTS, e);
            }
            // The cache is assigned only after a full load, so a failed read leaves texts null and
            // the next call tries again.
            texts = properties;
        }
        // A key missing from the file gives null.
        return texts.getProperty(key);
    }

    public static String getString(String key) {
        return getString(ChannelIO.getApplication(), key);
    }

    public static int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(ChannelIO.getApplication(), colorRes);
    }
}

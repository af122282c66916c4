package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Future;

/**
 * Loads an image from one kind of source.
 */
public interface BitmapFetcher {
    /**
     * The image comes through the Future, and callers may block on get().
     */
    Future<Bitmap> load(Context context, String url);
}

/*
 * Loads a notification bitmap from a URL string by choosing a fetcher once, in the constructor,
 * and handing every later load call to it. Web URLs go to a network fetcher with retries, and
 * everything else goes to a local asset or resource fetcher.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cynovio.android.push.concurrent.Futures;

import java.util.concurrent.Future;

/**
 * 이미지를 로딩하는 클래스
 */
public class BitmapLoader {
    private static final int DEFAULT_RETRY_COUNT = 2;
    private final String url;
    private BitmapFetcher fetcher;

    /**
     * Image Url Loader 생성자
     *
     * @param url 이미지 Url
     */
    public BitmapLoader(String url) {
        this.url = url;
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            fetcher = new UrlBitmapFetcher(DEFAULT_RETRY_COUNT);
        } else {
            fetcher = new LocalBitmapFetcher();
        }
    }

    /**
     * 이미지를 로딩하는 메소드
     *
     * @param context Application context.
     * @return Bitmap
     */
    public Future<Bitmap> load(Context context) {
        try {
            return fetcher.load(context, url);
        } catch (Exception e) {
            // Anything thrown while starting the load is turned into an immediate null result, so
            // callers get a null bitmap instead of an exception.
            return Futures.immediate(null);
        }
    }
}

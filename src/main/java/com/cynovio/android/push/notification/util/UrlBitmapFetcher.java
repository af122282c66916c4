/*
 * Downloads a bitmap from a web URL as a task submitted to the shared DefaultExecutor, so load
 * returns at once with a pending Future. Inside the task, the download is tried up to retryCount +
 * 1 times, with a 500 ms pause after each failure. A failure is either an IOException or data that
 * BitmapFactory cannot decode.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.DefaultExecutor;
import com.cynovio.android.push.util.CloseableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 이미지를 URL 에서 로딩하는 클래스
 */
public class UrlBitmapFetcher implements BitmapFetcher {
    private static final String LOG_TAG = "UrlBitmapFetcher";
    /**
     * Number of extra attempts after the first one: 0 for the no-arg constructor, and 2 when
     * created by BitmapLoader.
     */
    private final int retryCount;

    /**
     * Bitmap Fetcher 생성자(재시도 없음)
     */
    public UrlBitmapFetcher() {
        this.retryCount = 0;
    }

    /**
     * Bitmap Fetcher 생성자
     *
     * @param retryCount image retry count
     */
    public UrlBitmapFetcher(int retryCount) {
        this.retryCount = retryCount;
    }


    /**
     * 이미지를 로딩하는 메소드
     *
     * @param context  Application context
     * @param imageUrl Image Url
     * @return Async Tasks
     */
    @Override
    public Future<Bitmap> load(Context context, final String imageUrl) {
        return DefaultExecutor.getExecutor().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return loadWithRetries();
            }

            public Bitmap loadWithRetries() throws Exception {
                // Going through URI.toASCIIString percent-encodes non-ASCII characters before the
                // URL is opened. A malformed URL throws inside the task, so the caller sees it
                // from Future.get as an ExecutionException.
                URL url = new URL(new URI(imageUrl).toASCIIString());
                int count = 0;
                Bitmap bitmap;
                do {
                    // With retryCount 2, count takes the values 1, 2 and 3. After the third
                    // failure count is 3, which is greater than 2, so the loop ends and returns
                    // null. The 500 ms sleep also runs after that last failed attempt.
                    count++;
                    bitmap = downloadBitmap(url);
                    if (bitmap != null) {
                        return bitmap;
                    }
                    try {
                        // An interrupt is swallowed here, which clears the thread's interrupted
                        // flag, and the retries continue.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Do nothing.
                    }
                } while (count <= retryCount);
                return bitmap;
            }
        });
    }

    private Bitmap downloadBitmap(URL url) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = url.openStream();
            // decodeStream returns null for data that is not an image, and that counts as a failed
            // attempt just like an IOException.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            PushLog.e(LOG_TAG, "Failed to get image from url", e);
        } finally {
            // The stream is closed in finally on every path. in is still null if openStream threw.
            CloseableUtils.closeSafety(in);
        }
        return bitmap;
    }
}

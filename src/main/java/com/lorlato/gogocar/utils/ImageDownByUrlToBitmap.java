/*
 * Opens a stream to the first URL argument off the main thread and decodes it with BitmapFactory.
 * The Bitmap, or null after any exception, goes to the callback in onPostExecute on the main
 * thread.
 */
package com.lorlato.gogocar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * url 이미지를 background 에서 받아 Bitmap 으로 전달 (실패시 null)
 */
public class ImageDownByUrlToBitmap extends AsyncTask<String, Void, Bitmap> {

    public interface Callback {
        void onDownload(Bitmap bitmap);
    }

    private final Callback mCallback;

    public ImageDownByUrlToBitmap(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is read; try-with-resources closes the stream on both success and failure.
        try (InputStream in = new URL(urls[0]).openStream()) {
            // decodeStream returns null for data it cannot decode, which reaches the callback the
            // same way as a failure.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            CommonLog.e("[ERROR] ImageDownByUrlToBitmap : " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        mCallback.onDownload(bitmap);
    }
}

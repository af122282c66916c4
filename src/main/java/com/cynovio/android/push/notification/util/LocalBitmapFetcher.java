package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.Futures;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * 이미지를 Local 에서 로딩하는 클래스
 */
public class LocalBitmapFetcher implements BitmapFetcher {
    private static final String LOG_TAG = "LocalBitmapFetcher";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * 이미지를 로딩하는 메소드
     *
     * @param context  Application context
     * @param imageUrl Image Url
     * @return Async Tasks
     */
    @Override
    public Future<Bitmap> load(Context context, String imageUrl) {
        // loadBitmap runs before the Future is built, so the decoding happens synchronously on the
        // caller's thread, unlike UrlBitmapFetcher.
        return Futures.immediate(loadBitmap(context, imageUrl));
    }

    private Bitmap loadBitmap(Context context, String imageUrl) {
        if (imageUrl.startsWith(ASSET_PREFIX)) {
            String assetPath = imageUrl.replace(ASSET_PREFIX, "");
            return loadAssetBitmap(context, assetPath);
        } else {
            return loadResourceBitmap(context, imageUrl);
        }
    }

    private Bitmap loadResourceBitmap(Context context, String imageUrl) {
        // getResourceId keeps only the part after the last separator and drops the extension, so
        // "icons/logo.png" looks up drawable "logo". A name that isn't found gives id 0, and
        // getDrawable then throws Resources.NotFoundException, which BitmapLoader.load catches.
        int resourceId = NotificationUtils.getResourceId(context, imageUrl, "drawable");

        Bitmap bitmap = null;
        Drawable drawable = context.getResources().getDrawable(resourceId, null);
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            // A vector drawable has no backing bitmap, so it is drawn at its intrinsic size onto a
            // new ARGB_8888 bitmap. setBounds is required because a drawable's bounds start out
            // empty, and without it nothing would be drawn.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // Other drawable types, such as shape or layer drawables, leave bitmap null.
        return bitmap;
    }

    private Bitmap loadAssetBitmap(Context context, String url) {
        Bitmap bitmap = null;
        // try-with-resources closes the asset stream. A missing asset raises IOException, which is
        // logged, and null is returned.
        try (InputStream inputStream = context.getAssets().open(url)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            PushLog.e(LOG_TAG, "Failed to create image from assets", e);
        }
        return bitmap;
    }
}

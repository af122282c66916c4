/*
 * Shows a full-screen splash image, picked at random from the setting's URL list, until hideSplash
 * runs once the web main page is ready. The image is cached in internal storage under a name
 * derived from its URL. If it isn't cached yet, a download starts, and the callback shows the
 * image only if that URL is still current and the splash hasn't been hidden.
 */
package com.lorlato.gogocar.custom_class;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cynovio.android.util.UiThreadHelper;
import com.lorlato.gogocar.custom_interface.IImgDownCallbackListener;
import com.lorlato.gogocar.custom_interface.ISplashCallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * 앱 셋팅값(splashInfo)의 스플래시 이미지를 메인 페이지 준비 전까지 보여줌
 * - splashInfo : { "images": [ "이미지 url", ... ] } 중 하나를 이번 실행의 스플래시로 사용
 * - 이미지는 내부 저장소에 캐시 (다음 실행부터 바로 표시)
 */
public class SplashManagerForUrl implements IImgDownCallbackListener {

    static SplashManagerForUrl instance;
    public static SplashManagerForUrl getInstance() {
        if (instance == null) {
            instance = new SplashManagerForUrl();
        }

        return instance;
    }

    private ISplashCallbackListener mICallbackListener;
    private String mCurrSplashUrl = "";
    private boolean mIsShowingSplash = false;
    private Dialog mSplashDialog;

    public void setICallbackListener(ISplashCallbackListener listener) {
        mICallbackListener = listener;
    }

    public void setSplashImages(Context context, JSONObject splashInfo) throws JSONException {
        JSONArray images = splashInfo.getJSONArray("images");
        // An empty list shows no splash and returns before the showing flag is set.
        if (images.length() == 0) return;

        // nextInt(n) gives 0 to n-1, so three images pick index 0, 1 or 2.
        mCurrSplashUrl = images.getString(new Random().nextInt(images.length()));
        // The flag is set before the image is ready, so a hideSplash that comes first keeps the
        // splash from ever showing.
        mIsShowingSplash = true;

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A cached file shows at once; otherwise the image is downloaded and shown from
                // the callback.
                if (context.getFileStreamPath(getFileName(mCurrSplashUrl)).exists()) {
                    showSplash(context, ImageDownloadManager.getInstance().getInternalStorageBitmap(context, getFileName(mCurrSplashUrl)));
                } else {
                    ImageDownloadManager.getInstance().setICallbackListener(SplashManagerForUrl.this);
                    ImageDownloadManager.getInstance().saveToInternalStorage(context, mCurrSplashUrl, getFileName(mCurrSplashUrl));
                }
            }
        });
    }

    @Override
    public void onCallbackSaveToInternalStorage(boolean isSuccess, Context context, String imgUrl) {
        // A late download is ignored if the splash was hidden meanwhile or its URL is no longer
        // the current one.
        if (isSuccess && mIsShowingSplash && imgUrl.equals(mCurrSplashUrl)) {
            showSplash(context, ImageDownloadManager.getInstance().getInternalStorageBitmap(context, getFileName(imgUrl)));
        }
    }

    private void showSplash(Context context, Bitmap bitmap) {
        // A null bitmap, a hidden splash or an existing dialog each stop a second dialog from
        // being shown.
        if (!mIsShowingSplash || bitmap == null || mSplashDialog != null) return;

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);

        mSplashDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mSplashDialog.setContentView(imageView);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }

    public void hideSplash() {
        // The body runs once per shown splash, and repeated calls do nothing.
        if (!mIsShowingSplash) return;

        mIsShowingSplash = false;
        if (mSplashDialog != null) {
            mSplashDialog.dismiss();
            mSplashDialog = null;
        }
        if (mICallbackListener != null) {
            // The listener hears of the hide even when no dialog was shown, e.g. when the download
            // hadn't finished yet.
            mICallbackListener.onCallbackHideSplash();
        }
    }

    public String getCurrSplashUrl() {
        return mCurrSplashUrl;
    }

    public boolean isShowingSplash() {
        return mIsShowingSplash;
    }

    private String getFileName(String url) {
        // The same URL gives the same name on every run, so the cache is found next time. For
        // example, a hash of 255 gives "splash_ff".
        return "splash_" + Integer.toHexString(url.hashCode());
    }
}

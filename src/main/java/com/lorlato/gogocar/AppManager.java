/*
 * Sets up the app process: onCreate initializes the SDKs, and the class holds app-wide pieces that
 * activities reach through getApplication(). These include the shared loading-view manager, the
 * remote config and manifest meta-data settings.
 */
package com.lorlato.gogocar;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kakao.ad.app.SdkInitializer;
import com.kakao.sdk.common.KakaoSdk;
import com.lorlato.gogocar.custom_class.LoadingViewManager;

/**
 * 앱 Application : 디버그 모드, 딥링크 형식 체크, Remote Config, 공용 로딩뷰
 */
public class AppManager extends Application {

    public static boolean isDebugMode = false;

    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    // 로딩뷰 표시 상태(GlobalVars.isShowLoadingView)가 전역이므로 모든 화면이 하나의 매니저를 사용
    private LoadingViewManager mLoadingViewManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        KakaoSdk.init(this, getString(R.string.kakao_app_key));
        SdkInitializer.INSTANCE.initialize(this);
        ChannelIO.initialize(this);
    }

    public boolean isCorrectDeeplinkFormat(String uri) {
        return uri.startsWith("carmore://") && uri.contains("carmore_deeplink=1");
    }

    public void setFirebaseRemoteConfig() {
        // This only fetches the instance, and getFirebaseRemoteConfig returns null until it has
        // run.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    public LoadingViewManager getLoadingViewManager() {
        // The manager is created lazily on the first call, without locking.
        if (mLoadingViewManager == null) {
            mLoadingViewManager = new LoadingViewManager();
        }
        return mLoadingViewManager;
    }

    public void showChaneltalkDefaultBtn(boolean isShow) {
        ChannelIO.setChannelButtonVisible(isShow);
    }

    /**
     * 매니페스트 meta-data 설정값 (사용 시점에 읽음)
     */
    public String getSetting(String key) {
        try {
            // The meta-data is read on each call rather than cached, and a key absent from it
            // gives null.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}

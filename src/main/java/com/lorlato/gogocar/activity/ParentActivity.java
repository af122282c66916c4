/*
 * Base activity for the app's web screens. It configures a WebView, calls the page's JavaScript by
 * loading javascript: URLs on the main thread, and exposes a bridge object named gogocarApp whose
 * methods the page calls. Bridge calls arrive on a WebView background thread, so each posts its
 * work to the main-thread handler. Startup, deeplink and logout steps coordinate through
 * GlobalVars flags shared by all screens. Subclasses fill in goIntroPage and handlePayResult.
 */
package com.lorlato.gogocar.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lorlato.gogocar.AppManager;
import com.lorlato.gogocar.R;
import com.lorlato.gogocar.custom_class.CheckReadyToMainManager;
import com.lorlato.gogocar.custom_class.GlobalVars;
import com.lorlato.gogocar.custom_class.ImageDownloadManager;
import com.lorlato.gogocar.custom_class.KakaoLinkManager;
import com.lorlato.gogocar.custom_class.LoadingViewManager;
import com.lorlato.gogocar.custom_class.PermissionChecker;
import com.lorlato.gogocar.custom_class.SplashManagerForUrl;
import com.lorlato.gogocar.utils.CommonLog;
import com.navercorp.nid.NaverIdLoginSDK;

/**
 * 모든 화면의 부모 : webview 설정, web 으로의 javascript 호출, web 에서 호출하는 gogocarApp 브릿지
 */
public class ParentActivity extends AppCompatActivity {

    /**
     * Request code for child screens opened from the bridge, so their results return to
     * onActivityResult with it.
     */
    protected static final int REQUEST_CODE_CHILD = 1000;

    /**
     * Set in onCreate to this activity; the bridge and NaverLogin use it as their context.
     */
    protected Context mContext;
    /**
     * Subclasses set this, and javascript calls are skipped while it is null.
     */
    protected WebView mWebView;
    protected ConstraintLayout mConstraintLayout;
    protected String mCurrWebPage = "";
    protected NaverLogin mNaverLogin = new NaverLogin();

    /**
     * Bound to the main looper, so work posted from bridge threads runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public AppManager getAppManager() {
        return (AppManager) getApplication();
    }

    public LoadingViewManager getLoadingViewManager() {
        return getAppManager().getLoadingViewManager();
    }

    public void setWebviewSetting(WebView webView) {
        // JavaScript must be enabled for both the bridge and the javascript: URLs to work.
        webView.getSettings().setJavaScriptEnabled(true);
        // The page sees this object as window.gogocarApp, and only methods annotated with
        // JavascriptInterface are callable.
        webView.addJavascriptInterface(new JavaScriptInterface(), "gogocarApp");
    }

    /**
     * url (javascript: 포함) 을 메인 스레드에서 mWebView 에 로드
     */
    public void webViewLoadUrlPostHandler(final String url) {
        // The load is posted rather than run directly, since callers may be on bridge threads and
        // WebView methods must run on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check happens when the post runs, so a WebView cleared in the meantime is
                // skipped.
                if (mWebView != null && url != null) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    public void setStatusBarColor(int colorResId) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorResId));
    }

    public void showAlert(int titleResId, int msgResId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(msgResId)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, positiveListener);
        // With no negative listener the alert has only the OK button. Since it can't be cancelled,
        // that button is the only way out.
        if (negativeListener != null) {
            builder.setNegativeButton(R.string.btn_cancel, negativeListener);
        }
        builder.show();
    }

    //-------------------------------------------------------FCM / DEEPLINK-------------------------------------------------------------------------------//
    public void setFcmToken(String fcmToken) {
        GlobalVars.getInstance().fcmKey = fcmToken;
    }

    public void sendFcmKeyToWeb() {
        // Nothing is sent until a token has been stored, e.g. by setFcmToken.
        if (TextUtils.isEmpty(GlobalVars.getInstance().fcmKey)) return;

        webViewLoadUrlPostHandler("javascript:setFcmKey('" + GlobalVars.getInstance().fcmKey + "')");
    }

    /**
     * 저장된 딥링크를 메인 페이지가 준비된 후 web 에 한번 전달
     */
    public void checkSendDeeplink() {
        GlobalVars globalVars = GlobalVars.getInstance();
        // Three things must all be present: a stored deeplink, a ready main page (set by
        // setReadyWebMain) and a WebView. Otherwise the deeplink stays stored for a later call.
        if (globalVars.deeplinkStr == null || !globalVars.isReadyWebMain || mWebView == null) return;

        webViewLoadUrlPostHandler("javascript:onDeeplink('" + globalVars.deeplinkStr + "')");
        // The deeplink is cleared right after posting, so it is delivered only once.
        globalVars.deeplinkStr = null;
    }

    //-------------------------------------------------------READY TO MAIN-------------------------------------------------------------------------------//
    /**
     * 인트로 페이지 로드 후 web 을 메인 페이지로 한번 넘김, 최대 시간이 지나면 타이머만 멈춤
     */
    public void checkReadyGoMainPage() {
        CheckReadyToMainManager manager = CheckReadyToMainManager.getInstance();
        // Once goMainPage has been sent, later calls return at once.
        if (GlobalVars.getInstance().isCallCheckReadyGoMainPage) return;

        // Past the max time only the interval is stopped; the status check below still runs.
        if (manager.isOverMaxTime()) {
            manager.stopCheckReadyToMainInterval();
        }
        // Only the WEB_INTRO status moves the page on. Any other status returns and leaves the
        // flag unset.
        if (manager.getStatus() != CheckReadyToMainManager.STATUS.WEB_INTRO) return;

        // The flag is set and the interval stopped before posting, so a repeated check can't send
        // goMainPage twice.
        GlobalVars.getInstance().isCallCheckReadyGoMainPage = true;
        manager.stopCheckReadyToMainInterval();
        webViewLoadUrlPostHandler("javascript:goMainPage()");
    }

    public void setReadyWebMain() {
        GlobalVars.getInstance().isReadyWebMain = true;
        // A ready main page is also what ends the splash screen.
        SplashManagerForUrl.getInstance().hideSplash();
    }

    //-------------------------------------------------------LOGOUT / LEAVE-------------------------------------------------------------------------------//
    public void setLogOut() {
        finishSession("intentIsLogout");
    }

    public void setLeaveMember() {
        finishSession("intentIsLeaveMember");
    }

    /**
     * 메인 화면 : 쿠키 삭제 후 인트로부터 다시 시작, 하위 화면 : 메인 화면에 결과로 전달
     */
    private void finishSession(String resultExtra) {
        // MainActivity restarts from the intro itself, while any other screen passes the session
        // end up through its result.
        if (this instanceof MainActivity) {
            // Clearing cookies and the global state drops the web session before the intro page
            // loads again.
            CookieManager.getInstance().removeAllCookies(null);
            GlobalVars.getInstance().initForRestartApp();
            goIntroPage();
        } else {
            Intent intent = new Intent();
            // The extra's name says which case ended the session, e.g. intentIsLogout for a
            // logout; its value is 1.
            intent.putExtra(resultExtra, 1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    protected void goIntroPage() {
    }

    /**
     * Empty here; screens that receive payment results override it.
     */
    protected void handlePayResult(String resultCode) {
    }

    //-------------------------------------------------------OTHER APP-------------------------------------------------------------------------------//
    /**
     * 결제 중 network url 이 아닌 주소 : intent:// 는 설치된 앱 (없으면 마켓), 그 외 scheme 은 ACTION_VIEW
     */
    public boolean checkOpenOtherApp(String url) {
        try {
            Intent intent;
            // An intent: URL carries a full Intent, so it is parsed with the intent scheme.
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Component and selector are cleared, so the intent is resolved only by its
                // action, data and package, not by a class named in the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                // A named package with no launch intent is treated as not installed, and its
                // market details page opens instead.
                if (intent.getPackage() != null && getPackageManager().getLaunchIntentForPackage(intent.getPackage()) == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            startActivity(intent);
            return true;
        } catch (Exception e) {
            CommonLog.e("[ERROR] checkOpenOtherApp : " + e);
            return false;
        }
    }

    //-------------------------------------------------------JAVASCRIPT BRIDGE-------------------------------------------------------------------------------//
    private class JavaScriptInterface {

        /**
         * Each bridge method only posts its work to mHandler, since the page calls it on a WebView
         * thread rather than the main thread.
         */
        @JavascriptInterface
        public void onClickBackBtn() {
            mHandler.post(() -> finish());
        }

        @JavascriptInterface
        public void onClickOpenPayPage() {
            mHandler.post(() -> startActivityForResult(new Intent(mContext, PayActivity.class), REQUEST_CODE_CHILD));
        }

        @JavascriptInterface
        public void onPayResult(String resultCode) {
            // The result code is passed on as the page gives it to handlePayResult, which does
            // nothing in this base class.
            mHandler.post(() -> handlePayResult(resultCode));
        }

        @JavascriptInterface
        public void onClickOpenOtherPage(String url) {
            mHandler.post(() -> startActivityForResult(new Intent(mContext, OtherPageActivity.class)
                    .putExtra("other_page_url", url), REQUEST_CODE_CHILD));
        }

        @JavascriptInterface
        public void onClickOpenOtherBrowser(String url, String titleTxt) {
            // This screen is started without a result, unlike the pay and other-page screens.
            mHandler.post(() -> startActivity(new Intent(mContext, OtherBrowserActivity.class)
                    .putExtra("other_browser_url", url)
                    .putExtra("other_browser_title_txt", titleTxt)));
        }

        @JavascriptInterface
        public void onClickOpenPermissionPage() {
            mHandler.post(() -> PermissionChecker.getInstance().startPermissionRequestActivity(mContext));
        }

        @JavascriptInterface
        public void onClickDownloadImage(String imgUrl, String filename) {
            mHandler.post(() -> ImageDownloadManager.getInstance().saveToExternalStorage(mContext, imgUrl, filename));
        }

        @JavascriptInterface
        public void onClickKakaoLinkDefault(String imageUrl, String title, String description, String buttonTitle, String url) {
            mHandler.post(() -> KakaoLinkManager.getInstance().sendDefaultMessage(mContext, imageUrl, title, description, buttonTitle, url));
        }

        @JavascriptInterface
        public void onClickKakaoLinkTemplate(String templateJson) {
            mHandler.post(() -> KakaoLinkManager.getInstance().sendTemplateMessage(mContext, templateJson));
        }

        @JavascriptInterface
        public void onClickKakaoLinkScrap(String url) {
            mHandler.post(() -> KakaoLinkManager.getInstance().sendScrapMessage(mContext, url));
        }

        @JavascriptInterface
        public void onClickLogout() {
            // Logout and leaving both reach finishSession and differ only in the result extra.
            mHandler.post(() -> setLogOut());
        }

        @JavascriptInterface
        public void onClickLeaveMember() {
            mHandler.post(() -> setLeaveMember());
        }
    }

    /**
     * 네이버 로그인 SDK 초기화 (앱 키는 리소스)
     */
    protected class NaverLogin {
        public void initialize() {
            // The client id, the secret and the app name all come from string resources.
            NaverIdLoginSDK.INSTANCE.initialize(mContext, getString(R.string.naver_client_id),
                    getString(R.string.naver_client_secret), getString(R.string.app_name));
        }
    }
}

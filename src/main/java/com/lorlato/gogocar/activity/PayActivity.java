/*
 * Runs the payment flow in a WebView. It loads the pay-ready page, lets the web pages drive
 * navigation, and turns the outcome into an intentPayComplete result for the caller: 1 for card
 * success, 0 otherwise. Every override goes through forPayShouldOverrideUrlLoading, which spots
 * the reservation cancel and complete pages, reloads http and https URLs inside the view, and
 * hands other schemes to external apps. A bank-transfer app is launched for a result, and its
 * returned code either shows a certification error and reloads the pay page, or posts the outcome
 * to the callback URL saved at launch. The shared fields mPayResultCode and mIsIntoPayResultPage
 * decide how back presses behave.
 */
package com.lorlato.gogocar.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lorlato.gogocar.R;
import com.lorlato.gogocar.custom_class.GlobalVars;
import com.lorlato.gogocar.utils.CommonLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayActivity extends ParentActivity {

    /**
     * Result codes are compared as strings; only PAY_SUCCESS_CREDIT_CARD counts as success in
     * isPaySuccess.
     */
    private static final String PAY_SUCCESS_CREDIT_CARD = "3001";
    private static final String PAY_FAIL = "4001";
    private static final String PAY_CANCEL = "0";

    private View mToolbarShadow;

    /**
     * Starts empty, so until a success or fail code is stored, the back key asks for confirmation
     * instead of closing.
     */
    private String mPayResultCode = "";
    /**
     * The callback URL and the transaction id are taken from the bank-transfer app's launch URL,
     * and both are used in onActivityResult when code "000" comes back.
     */
    private String mNiceBankUrl = "";
    private String mBankTid = "";

    /**
     * Set when the reservation complete page is reached. The field is private and is only ever set
     * to true, so once set it stays set, and the back key is ignored from then on.
     */
    private boolean mIsIntoPayResultPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        initViews();
    }

    @Override
    public void onBackPressed() {
        // Once the result page is showing, back does nothing at all.
        if (mIsIntoPayResultPage) return;

        // With a known success or failure the result is returned at once: success gives 1 and
        // failure gives 0.
        if (mPayResultCode.equals(PAY_SUCCESS_CREDIT_CARD) || mPayResultCode.equals(PAY_FAIL)) {
            closePayActivity();
        } else {
            // Any other state, including the empty initial code, asks first. Confirming returns 0
            // through setCancelPay, and dismissing keeps the payment page open.
            showAlert(R.string.dt_alert, R.string.dm_cancel_pay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setCancelPay();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // CookieSyncManager.getInstance throws unless createInstance has run. setKicc calls
        // createInstance during onCreate, which always precedes onResume.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    public void initViews() {
        setTitle(R.string.menu_pay);

        Toolbar mainToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        // The toolbar arrow routes through onBackPressed, so it follows the same result-page and
        // confirmation rules.
        mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbarShadow = findViewById(R.id.v_toolbar_shadow);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        mToolbarShadow.setVisibility(View.GONE);

        mWebView = findViewById(R.id.pay_wv);
        mConstraintLayout = findViewById(R.id.pay_cl);
        setWebviewSetting(mWebView);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies, including third-party ones for this WebView, are accepted, so cookies set by
        // pages on other domains during the payment are kept.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        mWebView.setWebViewClient(new WebViewClientClass());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // setKicc must run here because it creates the CookieSyncManager instance that onResume
        // and onPause use; the pay page is queued afterwards.
        setKicc();
        loadPayPage();
    }

    private void setKicc() {
        CookieSyncManager.createInstance(this);

        PackageManager pm = getPackageManager();
        String packageName;

        // Below Android N the standalone WebView package is checked; from N onward the Chrome
        // package is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            packageName = "com.google.android.webview";
        } else {
            packageName = "com.android.chrome";
        }
        try {
            // The major version is the text before the first dot of versionName, so
            // "53.0.2785.124" gives 53. Only that exact value shows the update dialog.
            int majorVersion = Integer.parseInt(pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName.split("\\.")[0]);
            if (majorVersion == 53) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mWebView.getContext());
                builder.setMessage("웹뷰 최신버전 업데이트가 필요합니다 업데이트가 불가능한 경우 아니오를 눌러주세요");
                // The positive button opens the package's market details page. If no app can
                // handle market links, the failure is only logged.
                builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            startActivity(goMarket);
                        } catch (ActivityNotFoundException e) {
                            CommonLog.e("intent", e.getMessage());
                        }
                    }
                });
                // The negative button only closes the dialog, and the payment page stays loaded.
                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadPayPage() {
        webViewLoadUrlPostHandler(GlobalVars.getInstance().getPayReadyPageUrl());
    }

    /**
     * An empty or null code is ignored. Any other code is stored and the activity closes,
     * including codes outside the three constants, which return 0.
     */
    protected void handlePayResult(String resultCode) {
        if (TextUtils.isEmpty(resultCode)) return;

        mPayResultCode = resultCode;

        if (mPayResultCode.equals(PAY_SUCCESS_CREDIT_CARD)) {
            CommonLog.d("PAY_SUCCESS_CREDIT_CARD");
        }
        else if (mPayResultCode.equals(PAY_FAIL)) {
            CommonLog.d("PAY_FAIL");
        } else if (mPayResultCode.equals(PAY_CANCEL)) {
            CommonLog.d("PAY_CANCEL");
        }

        closePayActivity();
    }

    private boolean isPaySuccess() {
        return mPayResultCode.equals(PAY_SUCCESS_CREDIT_CARD);
    }

    private void closePayActivity() {
        Intent intent = new Intent();
        // RESULT_OK is always sent; the caller can tell success from failure or cancel only by
        // this flag being 1 or 0.
        intent.putExtra("intentPayComplete", isPaySuccess() ? 1 : 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void setCancelPay() {
        Intent intent = new Intent();
        // Returns 0 whatever mPayResultCode holds.
        intent.putExtra("intentPayComplete", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void setIntoPayResultView() {
        mIsIntoPayResultPage = true;
    }

    private void checkIntoPayCompletePage(String url) {
        // Called on page start, on page finish and on override, so the result page is caught at
        // whichever of these comes first. Hiding the up arrow and setting the flag together remove
        // both back routes.
        if (GlobalVars.getInstance().includePageInfo.isIncludeReservationComplete(url)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            setIntoPayResultView();
        }
    }

    private class WebViewClientClass extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            CommonLog.d("[DEBUG] onPageStarted : " + url);

            // The loading view is shown on every page start and hidden in onPageFinished.
            getLoadingViewManager().show(mContext);
            checkIntoPayCompletePage(url);
            getAppManager().showChaneltalkDefaultBtn(false);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            getLoadingViewManager().hide();
            mCurrWebPage = url;
            checkIntoPayCompletePage(url);
            // After each page finishes, a viewport meta tag with user scaling disabled and device
            // width is appended to the head through a javascript: URL.
            view.loadUrl("javascript:" +
                    "var newMeta = document.createElement('meta');" +
                    "newMeta.setAttribute('name', 'viewport');" +
                    "newMeta.setAttribute('content', 'user-scalable=no, width=device-width');" +
                    "document.getElementsByTagName('head')[0].appendChild(newMeta);"
            );

            super.onPageFinished(view, url);
            CommonLog.d("[DEBUG] onPageFinished : " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads go through forPayShouldOverrideUrlLoading, so older and newer API
            // levels share one routing rule.
            return forPayShouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return forPayShouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Pages with an invalid certificate are never loaded
            handler.cancel();
        }
    }

    private boolean forPayShouldOverrideUrlLoading(WebView view, String url) {
        // Checked before any routing, so a result page reached through an override also sets the
        // flag.
        checkIntoPayCompletePage(url);

        // A cancel page finishes the activity with 0. Returning false lets the WebView handle the
        // URL itself.
        if (GlobalVars.getInstance().includePageInfo.isIncludeReservationCancel(url)) {
            handlePayResult(PAY_CANCEL);
            return false;
        }

        if (URLUtil.isNetworkUrl(url)) {
            // This one download URL also opens a market details page, and the URL is still loaded
            // below.
            if (url.equals("http://m.vguard.co.kr/card/vguard_webstandard.apk")) {
                Intent websIntent = new Intent(Intent.ACTION_VIEW);
                websIntent.addCategory(Intent.CATEGORY_DEFAULT);
                websIntent.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
                startActivity(websIntent);
            }

            // The load is posted to the view's queue instead of run inside the callback. Returning
            // true keeps the WebView from loading the URL itself, so each http or https URL is
            // loaded once.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(url);
                }
            });
            return true;
        } else {
            // For non-network schemes, the return value of checkOpenOtherApp decides whether the
            // WebView keeps the URL.
            return checkOpenOtherApp(url);
        }
    }

    @Override
    public boolean checkOpenOtherApp(String url) {
        // 계좌이체 앱 : 결과를 mNiceBankUrl 로 보내기 위해 TID 와 url 을 저장하고 결과를 받음
        if (url.startsWith("kftc-bankpay")) {
            Uri uri = Uri.parse(url);
            mNiceBankUrl = uri.getQueryParameter("callbackparam1");
            mBankTid = uri.getQueryParameter("callbackparam2");
            // Started for a result with request code 1. True is returned even when no app handles
            // the URI, so the WebView never tries to load this scheme itself.
            try {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 1);
            } catch (ActivityNotFoundException e) {
                CommonLog.e("intent", e.getMessage());
            }
            return true;
        }
        // All other non-network URLs use the parent's handling.
        return super.checkOpenOtherApp(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // An app left with back or cancel returns no data: there is no result to handle.
        if (intent == null || intent.getExtras() == null) return;

        // The request code is not checked, so any returning activity whose extras carry these keys
        // is handled here.
        String BANK_VALUE = intent.getExtras().getString("bankpay_value");
        String BANK_CODE = intent.getExtras().getString("bankpay_code");

        // Each of these codes shows its own certification error message and reloads the pay-ready
        // page. Codes not listed here, other than "000", do nothing.
        if ("091".equals(BANK_CODE)) {
            showAlert(R.string.dt_certification_error, R.string.dm_certification_error_1, null, null);
            loadPayPage();
        } else if ("060".equals(BANK_CODE)) {
            showAlert(R.string.dt_certification_error, R.string.dm_certification_error_2, null, null);
            loadPayPage();
        } else if ("050".equals(BANK_CODE)) {
            showAlert(R.string.dt_certification_error, R.string.dm_certification_error_3, null, null);
            loadPayPage();
        } else if ("040".equals(BANK_CODE)) {
            showAlert(R.string.dt_certification_error, R.string.dm_certification_error_4, null, null);
            loadPayPage();
        } else if ("030".equals(BANK_CODE)) {
            showAlert(R.string.dt_certification_error, R.string.dm_certification_error_5, null, null);
            loadPayPage();
        } else if ("000".equals(BANK_CODE)) {
            try {
                // The TID, code and value are URL-encoded as EUC-KR, so a TID of "T1 2" becomes
                // "T1+2". They are posted as a form-style body to the callback URL saved when the
                // bank app was launched.
                String sendData = "callbackparam2=" + URLEncoder.encode(mBankTid, "euc-kr") + "&bankpay_code=" + URLEncoder.encode(BANK_CODE, "euc-kr")
                        + "&bankpay_value=" + URLEncoder.encode(BANK_VALUE, "euc-kr");
                mWebView.postUrl(mNiceBankUrl, sendData.getBytes());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}

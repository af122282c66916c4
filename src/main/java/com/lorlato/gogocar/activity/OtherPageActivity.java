/*
 * Hosts a single web page whose URL arrives in the "other_page_url" intent extra, inside a WebView
 * set up by the parent activity's shared helpers. Lifecycle events are passed to the page as
 * JavaScript calls: a back press runs onClickBackBtn, and every resume runs onComebackPage and
 * resends the FCM key. The nested client keeps all navigation inside the same WebView and shows
 * the loading view when a page starts. It blanks the view when a load error coincides with lost
 * connectivity. When a child activity reports a completed payment, that result is passed up to
 * this activity's own caller and the page closes.
 */
package com.lorlato.gogocar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlato.gogocar.R;
import com.lorlato.gogocar.utils.AndroidBug5497Workaround;
import com.lorlato.gogocar.utils.CommonLog;
import com.lorlato.gogocar.utils.NetworkUtil;

public class OtherPageActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_page);
        String otherPageUrl = getIntent().getStringExtra("other_page_url");
        AndroidBug5497Workaround.assistActivity(this);

        setStatusBarColor(R.color.status_bar_color);
        initViews(otherPageUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this activity directly; the loaded page's
        // onClickBackBtn function decides what happens.
        webViewLoadUrlPostHandler("javascript:" + "onClickBackBtn()");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the page is notified on the first start as
        // well as on every return from another activity or from the background.
        webViewLoadUrlPostHandler("javascript:" + "onComebackPage()");
        sendFcmKeyToWeb();
    }

    public void initViews(String otherPageUrl) {
        mWebView = findViewById(R.id.op_wv);
        mConstraintLayout = findViewById(R.id.op_cl);

        // Settings are applied before the client is attached and before the first URL is queued,
        // so the first page already loads with them.
        setWebviewSetting(mWebView);
        mWebView.setWebViewClient(new webClient());
        webViewLoadUrlPostHandler(otherPageUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK is acted on; canceled and first-user results fall through with no effect.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case REQUEST_CODE_CHILD: {
                        // The child sends 1 for a successful payment; a missing extra reads as -1
                        // and, like 0, keeps this page open. On 1 the same flag is forwarded with
                        // RESULT_OK, so the success reaches whichever activity started this one.
                        int intentPayComplete = intent.getIntExtra("intentPayComplete", -1);
                        if (intentPayComplete == 1) {
                            Intent newIntent = new Intent();
                            newIntent.putExtra("intentPayComplete", 1);
                            setResult(RESULT_OK, newIntent);
                            finish();
                        }
                        break;
                    }
                    // Request code 1001 is handled exactly like REQUEST_CODE_CHILD.
                    case 1001: {
                        int intentPayComplete = intent.getIntExtra("intentPayComplete", -1);
                        if (intentPayComplete == 1) {
                            Intent newIntent = new Intent();
                            newIntent.putExtra("intentPayComplete", 1);
                            setResult(RESULT_OK, newIntent);
                            finish();
                        }
                        break;
                    }
                }
                break;
            }
            case RESULT_CANCELED: {
                break;
            }
            case RESULT_FIRST_USER: {
                break;
            }
        }
    }

    /**
     * Attached in initViews; its callbacks read and write the enclosing activity's shared state,
     * such as mCurrWebPage.
     */
    public class webClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // With no network the loading view and the chat-button change are skipped, and the
            // error callbacks below deal with the failed load.
            if (!NetworkUtil.isNetWorkAvailable(getApplicationContext()))
                return;
            getLoadingViewManager().show(mContext);
            CommonLog.d("[DEBUG] onPageStarted : " + url);
            getAppManager().showChaneltalkDefaultBtn(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!NetworkUtil.isNetWorkAvailable(getApplicationContext()))
                return;
            CommonLog.d("[DEBUG] onPageFinished : " + url);
            // Only pages that finish while online are recorded as the current page.
            mCurrWebPage = url;
            sendFcmKeyToWeb();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation, whatever its URL, is loaded into this same WebView, and true is
            // returned so the WebView does not handle it a second time.
            super.shouldOverrideUrlLoading(view, url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            super.shouldOverrideUrlLoading(view, request);
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The check runs 1000 ms after the error. A network drop that has recovered by then
            // leaves the WebView's error page in place, and only a device that is still offline
            // gets about:blank.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtil.isNetWorkAvailable(getApplicationContext())) {
                        view.loadUrl("about:blank");
                    }
                }
            }, 1000);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The request-based overload is reduced to the older signature, so both paths share
            // the delayed offline check.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }
}

package com.lorlato.gogocar.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lorlato.gogocar.R;
import com.lorlato.gogocar.utils.CommonLog;
import com.lorlato.gogocar.utils.NetworkUtil;

import java.net.URISyntaxException;

public class OtherBrowserActivity  extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String otherBrowserUrl = getIntent().getStringExtra("other_browser_url");
        String otherBrowserTitleTxt = getIntent().getStringExtra("other_browser_title_txt");

        // A missing title extra leaves the toolbar with an empty title.
        if(otherBrowserTitleTxt != null){
            setTitle(otherBrowserTitleTxt);
        }else{
            setTitle("");
        }

        setContentView(R.layout.activity_nav_with_webview);
        getLoadingViewManager().show(mContext);
        // The layout must be set before initViews, which looks up the toolbar and WebView by id.
        initViews(otherBrowserUrl);

    }//end of onCreate



    private void initViews(String url) {


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        // setSupportActionBar has just run, so the action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View shadowView = findViewById(R.id.v_toolbar_shadow);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        shadowView.setVisibility(View.GONE);



        mWebView = findViewById(R.id.nav_wv_with_appbar);
        mConstraintLayout = findViewById(R.id.nav_cl);

        setWebviewSetting(mWebView);


        mWebView.setWebViewClient(new webClient());

        // Web url load
        webViewLoadUrlPostHandler(url);
    }

    private class webClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if(!NetworkUtil.isNetWorkAvailable(getApplicationContext()))    return;  // Network 상태 체크

            CommonLog.d("[DEBUG] onPageStarted : "+url);

        }// end of onPageStarted


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden before the network check, so the loading view also goes away when the device
            // is offline.
            getLoadingViewManager().hide();

            if(!NetworkUtil.isNetWorkAvailable(getApplicationContext()))    return;  // Network 상태 체크


            CommonLog.d("[DEBUG] onPageFinished : "+url);

            mCurrWebPage = url;


        }//end of onPageFinished



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {



            // Both overloads share one helper, so older and newer WebView versions treat links the
            // same way.
            return forOtherBrowserShouldOverrideUrl(view, url);

        }// end of shouldOverrideUrlLoading


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


            return forOtherBrowserShouldOverrideUrl(view, request.getUrl().toString());

        }// end of shouldOverrideUrlLoading


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // When offline, the WebView's error page is replaced with a blank page.
            super.onReceivedError(view, errorCode, description, failingUrl);

            // 네트워크가 끊겨 있으면 빈 페이지로 전환
            if(!NetworkUtil.isNetWorkAvailable(getApplicationContext())){
                view.loadUrl("about:blank");
            }


        }// end of onReceivedError

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer callback is turned into the legacy arguments, so one body handles errors
            // on every API level.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }// end of onReceivedError



    }// end of webClient




    /**
     *  For other browser shouldOverride url
     */
    private boolean forOtherBrowserShouldOverrideUrl(WebView view, String url){

        if (url != null && url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // 웹에서 받은 intent 로 앱 내부 컴포넌트가 지정되지 않도록 제한
                intent.setComponent(null);
                intent.setSelector(null);
                Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                if (existPackage != null) {
                    startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    startActivity(marketIntent);
                }
                return true;
            } catch (Exception e) {
                // The WebView can't show an intent link either, so it is not handed on.
                e.printStackTrace();
                return true;
            }
        }



        if (url != null && url.startsWith("market://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
                return true;
            }
        }


        // The URL is loaded here, so the WebView is told not to load it again.
        view.loadUrl(url);
        return true;

    }// end of forOtherBrowserShouldOverrideUrl


}// end of OtherBrowserActivity

package com.lorlato.gogocar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlato.gogocar.AppManager;
import com.lorlato.gogocar.R;
import com.lorlato.gogocar.custom_class.CheckReadyToMainManager;
import com.lorlato.gogocar.custom_class.GlobalVars;
import com.lorlato.gogocar.custom_class.PermissionChecker;
import com.lorlato.gogocar.custom_class.SplashManagerForUrl;
import com.lorlato.gogocar.custom_interface.ICheckReadyToMainTimerCallbackListener;
import com.lorlato.gogocar.custom_interface.ISplashCallbackListener;
import com.lorlato.gogocar.server.GetAppSettingInfoAPI;
import com.lorlato.gogocar.utils.AndroidBug5497Workaround;
import com.lorlato.gogocar.utils.CommonLog;
import com.lorlato.gogocar.utils.NetworkUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
  * MainActivity 개요 :
  *     - 주로 webview 를 통해서 web 과 interaction 을 한다.
  *     - callback 함수를 받고 있다.  (SplashManagerForUrl, CheckReadyToMainManager)
  *     - 앱 셋팅값(Firebase Remote Config, 실패시 GetAppSettingInfoAPI)을 받아서
  *       splash 이미지, url, 페이지 정보를 셋팅한 후 intro 페이지를 띄운다.
**/
public class MainActivity extends ParentActivity implements ISplashCallbackListener, ICheckReadyToMainTimerCallbackListener {

    // Variables
    public static Context       mMainActivityContext;

    private boolean             mPaySuccess         = false;            // onActivityResult 의 결제 완료 값에 따라서 true or false 로 셋팅됨
    private boolean             mIsRegitReceiver    = false;            // onDestroy() 호출시 unregisterReceiver 사용할때 check 용으로  사용됨

    // For Retrofit
    public Retrofit mRetrofit                       = null;
    public GetAppSettingInfoAPI mGetAppSettingInfoApi   =null;

    // 딥링크 전달용 Broadcast Receiver
    private BroadcastReceiver deeplinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkSendDeeplink();
        }
    };


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Uri uri = intent.getData();
        if (uri != null) {

            if(getAppManager().isCorrectDeeplinkFormat(uri.toString())){
                // Only for DynamicLink
                GlobalVars.getInstance().deeplinkStr = uri.toString();
                checkSendDeeplink();

            }else if(uri.toString().contains("kakaolink?")) {
                // Only for Kakao Link
                String[] splitArray = uri.toString().split("kakaolink\\?");
                // Everything after the first "kakaolink?" becomes the query tail. If the URI ends
                // right after the marker, splitArray has length 1 and this index throws.
                GlobalVars.getInstance().deeplinkStr = "carmore://&carmore_deeplink=1&" + splitArray[1];

                checkSendDeeplink();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mMainActivityContext = this;

        // Dynamic Link  or  Kakao Link
        Uri uri = getIntent().getData();

        if (uri != null) {

            if(getAppManager().isCorrectDeeplinkFormat(uri.toString())){

                // Only for DynamicLink
                GlobalVars.getInstance().deeplinkStr = uri.toString();
                checkSendDeeplink();

            }else if(uri.toString().contains("kakaolink?")) {

                // Only for Kakao Link
                String[] splitArray = uri.toString().split("kakaolink\\?");
                // Same split as in onNewIntent: a URI with nothing after the marker leaves no
                // second element.
                GlobalVars.getInstance().deeplinkStr = "carmore://&carmore_deeplink=1&" + splitArray[1];

                checkSendDeeplink();

            }

        }


        /**
         *  딥 링크 웹페이지 오픈을 위한 Broadcast Receiver
         */
        registerReceiver(deeplinkReceiver, new IntentFilter("INTENT_FILTER"));
        mIsRegitReceiver = true;


        GlobalVars.getInstance().initForRestartApp();


        // keyboard 올라오는 것에 대한 layout 값 셋팅하는 작업
        AndroidBug5497Workaround.assistActivity(this);

        // Screen Resolution
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        GlobalVars.getInstance().resolutionWidth = metrics.widthPixels;
        GlobalVars.getInstance().resolutionHeight = metrics.heightPixels;


        setStatusBarColor(R.color.status_bar_color);

        // Fcm Token Check
        checkFcmToken();


        mWebView = findViewById(R.id.main_wv);
        mConstraintLayout = findViewById(R.id.main_cl);

        setWebviewSetting(mWebView);

        mWebView.setWebViewClient(new webClient());


        /**
         *  앱 셋팅값 가져오기
         */
        getFirebaseRemoteConfigData();


    }// end of onCreate()


    // on back pressed
    @Override
    public void onBackPressed() {

        webViewLoadUrlPostHandler("javascript:onClickBackBtn()");

    }


    // when go to another activity
    @Override
    public void onPause() {
        super.onPause();

    }// end of onPause()


    // when back to activity from another activity (필수)
    @Override
    public void onResume() {

        super.onResume();

        if(null!=mWebView){

            // A deeplink stored while the activity was in the background is delivered on return,
            // before the page callbacks below.
            checkSendDeeplink();

            // A pay result already consumed in onActivityResult has cleared the flag, so
            // onPaySuccess is not sent twice.
            if(mPaySuccess){
               mPaySuccess = false;
                webViewLoadUrlPostHandler("javascript:onPaySuccess()");
            }else{
                webViewLoadUrlPostHandler("javascript:onComebackPage()");

                sendFcmKeyToWeb();
            }


        }


    }// end of onResume()



    // on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mIsRegitReceiver){
            unregisterReceiver(deeplinkReceiver);
        }

        // A later MainActivity sets its own; a destroyed one is not kept.
        if(mMainActivityContext == this) mMainActivityContext = null;
    }// end of onDestroy()


    /**
     *  셋팅값 가져오기
     */
    protected void getFirebaseRemoteConfigData(){

        getAppManager().setFirebaseRemoteConfig();

        getAppManager().getFirebaseRemoteConfig().fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {

                    String carmoreAppSettingInfo = "";
                    // Debug builds read a separate Remote Config key so development settings never
                    // mix with live ones.
                    if(AppManager.isDebugMode)
                        carmoreAppSettingInfo = getAppManager().getFirebaseRemoteConfig().getString("dev_carmoreAppSettingInfo");  // dev
                    else
                        carmoreAppSettingInfo = getAppManager().getFirebaseRemoteConfig().getString("carmoreAppSettingInfo");   // live


                    try {
                        setAppSettingInfo(carmoreAppSettingInfo);
                    } catch (RuntimeException e) {
                        // An empty or malformed value falls back to the settings API, as a failure does.
                        callGetAppSettinginfo();
                    }

                } else {

                    // Remote Config failure falls back to the HTTP settings API; when that fails too,
                    // the user is asked to try it again.
                    callGetAppSettinginfo();

                }
            }

        });


    }// End of getFirebaseRemoteConfigData




    /**
     *   셋팅값 연동하기
     */
    private void setAppSettingInfo(String carmoreAppSettingInfo) {

        try {
            JSONObject jsonObj = new JSONObject(carmoreAppSettingInfo);

            // "splashInfo": {...}
            if(jsonObj.has("splashInfo")){
                JSONObject splashInfo = jsonObj.getJSONObject("splashInfo");

                SplashManagerForUrl.getInstance().setICallbackListener(this);
                SplashManagerForUrl.getInstance().setSplashImages(mContext, splashInfo);

            }// end of if


            // "urlInfo": {...}
            String base = "", cloudfrontCommon="", aosStore="", loadingViewImgUrl="";
            if(jsonObj.has("urlInfo")){

                JSONObject urlInfo = jsonObj.getJSONObject("urlInfo");

                base = urlInfo.has("base")? urlInfo.getString("base"):"";
                cloudfrontCommon = urlInfo.has("cloudfrontCommon")? urlInfo.getString("cloudfrontCommon"):"";
                aosStore = urlInfo.has("aosStore")? urlInfo.getString("aosStore"):"";
                loadingViewImgUrl = urlInfo.has("loading")? urlInfo.getString("loading"):"";


                GlobalVars.getInstance().urlInfo.base = base;
                GlobalVars.getInstance().urlInfo.cloudfrontCommon = cloudfrontCommon;
                GlobalVars.getInstance().urlInfo.aosStore = aosStore;
                getLoadingViewManager().setLoadingImageUrl(mContext, loadingViewImgUrl);


                // if isDebugMode is true, GlobalVars.getInstance().urlInfo.base is dev server base
                if(AppManager.isDebugMode){
                    // Debug builds always override the fetched base URL, but only when urlInfo is
                    // present; without urlInfo the base stays unchanged.
                    GlobalVars.getInstance().urlInfo.base = "https://dev.webapp.example/home/";
                }

            }// end of if



            // "goPageInfo": {...}
            String intro="", payReady = "", devicePermission = "";
            if(jsonObj.has("goPageInfo")){

                JSONObject goPageInfo = jsonObj.getJSONObject("goPageInfo");
                intro = goPageInfo.has("intro")? goPageInfo.getString("intro"):"";
                payReady = goPageInfo.has("payReady")? goPageInfo.getString("payReady"):"";
                devicePermission = goPageInfo.has("devicePermission")?goPageInfo.getString("devicePermission"):"";

                GlobalVars.getInstance().goPageInfo.intro = intro;
                GlobalVars.getInstance().goPageInfo.payReady = payReady;
                GlobalVars.getInstance().goPageInfo.devicePermission = devicePermission;

            } // end of if



            // "includePageInfo": {...}
            if(jsonObj.has("includePageInfo")){

                JSONObject includePageInfo = jsonObj.getJSONObject("includePageInfo");
                // Values are appended, not replaced, so calling setAppSettingInfo twice would
                // duplicate entries in these lists.
                setIncludePageInfoJsonToArraylist(includePageInfo, "intro", GlobalVars.getInstance().includePageInfo.intro);
                setIncludePageInfoJsonToArraylist(includePageInfo, "main", GlobalVars.getInstance().includePageInfo.main);
                setIncludePageInfoJsonToArraylist(includePageInfo, "tutorial", GlobalVars.getInstance().includePageInfo.tutorial);
                setIncludePageInfoJsonToArraylist(includePageInfo, "reservationCancel", GlobalVars.getInstance().includePageInfo.reservationCancel);
                setIncludePageInfoJsonToArraylist(includePageInfo, "reservationComplete", GlobalVars.getInstance().includePageInfo.reservationComplete);

            }// end of if


            // The intro page is loaded only after settings are applied, so the WebView stays empty
            // until either Remote Config or the fallback API succeeds.
            initViews();

        } catch (JSONException e) {
            // Any malformed settings JSON, including an empty Remote Config value, turns into an
            // unchecked exception here; the Remote Config path then falls back to the settings API,
            // and the Retrofit path catches it in onResponse.
            throw new RuntimeException(e);
        }

    }// END OF setAppSettingInfo



    /**
     *   셋팅값 연동하기 util 함수 (json 배열 값을 list 에 추가)
     */
    private void setIncludePageInfoJsonToArraylist(JSONObject includePageInfo, String key, ArrayList<String> arrayList){

        try{

            if(includePageInfo.has(key)){

                JSONArray jsonArray = includePageInfo.getJSONArray(key);
                // Each array element is read with getString, so non-string entries are converted
                // to text; a missing key leaves the list untouched.
                for(int j=0; j<jsonArray.length(); j++){
                    arrayList.add(jsonArray.getString(j));
                }

            }

        }catch (JSONException e){
            throw new RuntimeException(e);
        }

    }//END OF setIncludePageInfoJsonToArraylist




    @Override
    public void onCallbackHideSplash() {

        getLoadingViewManager().onHideSplash(mContext);

    }




    /**
     * 네이버 로그인 초기화, intro 페이지 로드, 메인 진입 체크 타이머 시작
     */
    public void initViews() {
        mNaverLogin.initialize();
        webViewLoadUrlPostHandler(GlobalVars.getInstance().getIntroPageUrl());
        CheckReadyToMainManager.getInstance().setICallbackListener(this);
        CheckReadyToMainManager.getInstance().setCheckReadyToMainInterval();

    }// end of initViews()


    /**
     *  CheckReadyToMainManager 타이머 콜백
     */
    @Override
    public void onCallbackReadyToMainTimerBySec() {

        checkReadyGoMainPage();

    }// end of onCallbackReadyToMainTimerBySec()


    /**
     *  Retrofit 함수 초기화
     */
    protected void setRetrofitInit(){

        // Builds the Retrofit client once; later calls reuse the same instance and API interface.
        if(mRetrofit != null) return;


        /**
         *  retrofit2 를 사용하기 위한 객체 생성
         */
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getAppManager().getSetting("app_settings_url"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();


        // api interface 정의하기
        mGetAppSettingInfoApi = mRetrofit.create(GetAppSettingInfoAPI.class);

    }// end of setRetrofitInit()


    /**
     *  앱 셋팅 API 호출하기 (GetAppSettingInfoAPI)
     */
    protected void callGetAppSettinginfo(){

        setRetrofitInit();


        Call<String> call = mGetAppSettingInfoApi.getAppSettingInfo();
        call.enqueue(CallbackGetAppSettingInfoApi);


    }// end of callGetAppSettinginfo()


    /**
     *  앱 셋팅 API 콜백
     */
    private Callback<String> CallbackGetAppSettingInfoApi = new Callback<String>() {

        @Override
        public void onResponse(Call<String> call, Response< String > response ) {

            try {

                // check response
                if(null != response.body()){

                    // The scalars converter delivers the raw body string, which is passed straight
                    // to the JSON parser.
                    setAppSettingInfo(response.body());

                }else{

                    CommonLog.e("[ERROR] There is no response.body - in onResponse ");
                    showAppSettingInfoError();

                }


            } catch (Exception e) {

                e.printStackTrace();
                showAppSettingInfoError();

            }


        }// end of onResponse


        @Override
        public void onFailure(Call < String > call, Throwable t) {
            t.printStackTrace();
            showAppSettingInfoError();

        }// end of onFailure


    };// end of CallbackGetAppSettingInfoApi


    /**
     *  셋팅값을 받지 못하면 알리고, 확인을 누르면 앱 셋팅 API 를 다시 호출
     */
    private void showAppSettingInfoError(){

        runOnUiThread(() -> showAlert(R.string.dt_alert, R.string.dm_app_setting_error, (dialog, which) -> callGetAppSettinginfo(), null));

    }// end of showAppSettingInfoError()



    /**
     * Goto intro page
     */
    protected void goIntroPage(){

        webViewLoadUrlPostHandler(GlobalVars.getInstance().getIntroPageUrl());

    }// end of goIntroPage()


    /**
     *  FCM 체크
     */
    private void checkFcmToken(){

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                if (!task.isSuccessful()) {
                    return;
                }


                String fcmToken = task.getResult();


                // An empty token triggers re-registration, which deletes and recreates it off the
                // main thread because these calls may block.
                if(TextUtils.isEmpty(fcmToken)){

                    // when fcmToken is empty
                    registFcm();

                }else{

                    // when fcmToken is existed
                    setFcmToken(fcmToken);

                }

            }

        });



    }// end of checkFcmToken()


    /**
     *  FCM 등록 및 토큰 생성
     */
    private void registFcm (){

        new Thread(new Runnable() {
            @Override
            public void run() {

                try{
                    // The new token from getToken is not read here; it is delivered through the
                    // messaging service.
                    FirebaseMessaging.getInstance().deleteToken();

                    FirebaseMessaging.getInstance().subscribeToTopic("news");
                    FirebaseMessaging.getInstance().getToken();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).start();

    }// end of registFcm


//-------------------------------------------------------ON RESULT-------------------------------------------------------------------------------//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK) return;

        if(requestCode == REQUEST_CODE_CHILD) {

            // LOG OUT
            int intentIsLogout = data.getIntExtra("intentIsLogout", -1);
            if( intentIsLogout == 1 ) setLogOut();


            // Leave Member
            int intentIsLeaveMember = data.getIntExtra("intentIsLeaveMember", -1);
            if(intentIsLeaveMember==1)  setLeaveMember();


            // PAY COMPLETE
            int intentPayComplete = data.getIntExtra("intentPayComplete", -1);
            // Any value other than 1, including a missing extra (-1), counts as not paid.
            mPaySuccess = intentPayComplete==1;


            if(mWebView != null){
                if(mPaySuccess){
                    mPaySuccess = false;
                    webViewLoadUrlPostHandler("javascript:onPaySuccess()");
                }
            }else{
                CommonLog.e("[ERROR] onActivityResult - mWebView == null");
            }

        }// end of if
    }// end of onActivityResult






    //-------------------------------------------------------INNER CLASS-------------------------------------------------------------------------------//
    public class webClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            CommonLog.d("[DEBUG] onPageStarted : "+url);
            // When offline the rest of this callback is skipped.
            if(!NetworkUtil.isNetWorkAvailable(getApplicationContext()))    return;  // Network 상태 체크


            getAppManager().showChaneltalkDefaultBtn(false);
        }// end of onPageStarted


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(!NetworkUtil.isNetWorkAvailable(getApplicationContext()))    return;  // Network 상태 체크


            CommonLog.d("[DEBUG] onPageFinished : "+url);

            mCurrWebPage = url;


            //  Intro  =>  checkReadyGoMainPage() 실행
            if(GlobalVars.getInstance().includePageInfo.isIncludeIntro(url)) {


                if(PermissionChecker.getInstance().hasAllPermission(mContext) == false){
                    // if not all permission
                    webViewLoadUrlPostHandler("javascript:onDevicePermissionComplete(false)");

                }else{
                    // if all permission
                    webViewLoadUrlPostHandler("javascript:onDevicePermissionComplete(true)");

                }

                CheckReadyToMainManager.getInstance().setStatus(CheckReadyToMainManager.STATUS.WEB_INTRO);
                checkReadyGoMainPage();


                /**
                 * 현재 스플래시 이미지 url 을 웹에 전달
                 */
                webViewLoadUrlPostHandler("javascript:setAppSplashImg('"+SplashManagerForUrl.getInstance().getCurrSplashUrl()+"')");


            }else if(GlobalVars.getInstance().includePageInfo.isIncludeMain(url)) {

                setReadyWebMain();

            }

            sendFcmKeyToWeb();

            checkSendDeeplink();

        }//end of onPageFinished


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            super.shouldOverrideUrlLoading(view, url);
            // Every navigation is loaded in this same WebView and reported as handled, so no URL
            // leaves the app here.
            view.loadUrl(url);
            return true;

        }// end of shouldOverrideUrlLoading


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            super.shouldOverrideUrlLoading(view, request);
            view.loadUrl(request.getUrl().toString());
            return true;
        }// end of shouldOverrideUrlLoading


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // 1초 후 네트워크가 끊겨 있으면 빈 페이지로 전환
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(!NetworkUtil.isNetWorkAvailable(getApplicationContext())){
                        view.loadUrl("about:blank");
                    }

                }// end of run

            }, 1000);


        } // end of onReceivedError


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer error callback is routed to the older overload so both API levels share
            // the same delayed handling.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }


    }// end of webClient




}// end of MainActivity

package com.lorlato.gogocar.custom_class;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorlato.gogocar.custom_views.CustomProgressDialog;
import com.lorlato.gogocar.utils.CommonLog;
import com.cynovio.android.util.TextUtil;

public class LoadingViewManager {

    private CustomProgressDialog mProgressDialog;

    /**
     * Seconds; converted to milliseconds when scheduling the auto hide.
     */
    private int LIMIT_LOADING_SHOW_SEC = 15;

    private Runnable mLoadingDelayRunnable = null;

    private Handler mHandler = null;
    public LoadingViewManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /* cdn 서버에 변경된 로딩 이미지 url 세팅 */
    public void setLoadingImageUrl(Context context, String url) {
        // Fallback used when the given url is empty or setting it fails.
        String defaultUrl = GlobalVars.getInstance().urlInfo.cloudfrontCommon + "loading/loading.gif";
        try {
            url = TextUtils.isEmpty(url) ? defaultUrl : url;
            GlobalVars.getInstance().urlInfo.loading = url;

        }catch (Exception e) {
            GlobalVars.getInstance().urlInfo.loading = defaultUrl;
            CommonLog.e("[ERROR] setLoadingImageUrl : "+ e);
        } finally {

            // Runs in finally so a show requested while no URL existed is honoured once the URL is
            // set.
            if(GlobalVars.getInstance().isShowLoadingViewForReady) {
                show(context);
            }
        }
    }
    /**
     * @apiNote     [LoadingView 세팅 URL이 있는지]
     * @return
     *
     * true : 세팅 있음
     * false : 세팅 없음
     */
    private boolean hasLoadingUrl() {
        return !TextUtil.isEmpty(GlobalVars.getInstance().urlInfo.loading);// 세팅값 있는지 여부(있으면 true)
    }

    //로딩이미지 띄우는 메소드
    void createCustomProgressDialog(Context context, String url) {
        try {
            // Dismisses any previous dialog first so only one is ever shown.
            dismiss();
            mProgressDialog = new CustomProgressDialog(context, url);
            mProgressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //로딩 show 시키는 메소드
    public void show(Context context) {
        try {
            // - 스플래시 화면 노출 중 이거나
            // - Loading Url이 없다면 -> 로딩 노출막기
            if(SplashManagerForUrl.getInstance().isShowingSplash() || !hasLoadingUrl()) {
                GlobalVars.getInstance().isShowLoadingViewForReady = true;
                return;
            }
            // A held show is done once it gets here, so it is not replayed again.
            GlobalVars.getInstance().isShowLoadingViewForReady = false;

            // context must be an Activity; otherwise the cast throws and the catch skips showing.
            Activity activity = (Activity) context;

            if (activity.isFinishing() ||
                    activity.isDestroyed()) {
                return;
            }

            // 로딩이미지가 대기화면 보여주고 있는 중이면 로딩이미지 삭제 요청 시간 초기화
            if (GlobalVars.getInstance().isShowLoadingView) {
                //기존에 예약된 로딩이미지 자동 삭제를 취소시킴
                mHandler.removeCallbacks(mLoadingDelayRunnable);

                //로딩이미지가 한번 띄워졌다는 뜻인데, 프로그레스 다이얼로그가 NULL인 경우
                //표시 상태를 초기화하고 종료한다.
                if (mProgressDialog == null) {
                    CommonLog.e("[ERROR] show() - mProgressDialog is null");
                    GlobalVars.getInstance().isShowLoadingView = false;
                    return;
                }
            } else {
                // 처음 로딩이미지 띄우려면 프로그레스 다이얼로그를 생성해서 show 시킨다.
                createCustomProgressDialog(context, GlobalVars.getInstance().urlInfo.loading);

                GlobalVars.getInstance().isShowLoadingView = true;
            }
            mLoadingDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            };

            // Auto-hides after 15 seconds (15 * 1000 = 15000 ms) if hide is never called.
            mHandler.postDelayed(mLoadingDelayRunnable, LIMIT_LOADING_SHOW_SEC * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @apiNote hide Loading View
     */
    public void hide() {
        try {
            // 스플래시 화면 노출 중 이거나 URL세팅이 없다면 -> 로딩 노출막기
            if(SplashManagerForUrl.getInstance().isShowingSplash() || !hasLoadingUrl()) {
                // Clears a pending show request so it is not replayed after the splash.
                GlobalVars.getInstance().isShowLoadingViewForReady = false;
                return;
            }
            // 메인 스레드에서 로딩창을 제거한다.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void dismiss() {
        try {
            // 기존에 로딩창을 보여주는 중이였다면
            //기존 로딩창(다이얼로그) 제거
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            //Dismiss 예약 취소
            mHandler.removeCallbacks(mLoadingDelayRunnable);

            GlobalVars.getInstance().isShowLoadingView = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 로딩이미지 대기 중이면 로딩이미지 보여줌
    public void onHideSplash(Context context){

        // Replays a show that was held back while the splash was visible.
        if(GlobalVars.getInstance().isShowLoadingViewForReady) {
            show(context);
        }
    }

}

package com.lorlato.gogocar.custom_class;

import com.lorlato.gogocar.custom_interface.ICheckReadyToMainTimerCallbackListener;
import com.lorlato.gogocar.utils.CommonLog;
import com.cynovio.android.util.UiThreadHelper;

import java.util.Timer;
import java.util.TimerTask;

/*
    웹뷰 이동 전 매니저
 */
public class CheckReadyToMainManager {

    /**
     * Stages run in declaration order; the manager only stores the current one, callers drive
     * transitions.
     */
    public static enum STATUS {
        NONE,
        SET_WEBVIEW,    // 웹뷰 설정 후
        WEB_INTRO,     // 인트로 웹 화면을 받아오면 이용약관에 동의했는지 체크
        LOGIN_CHECK,        // 로그인 체크
        LOGIN_CHECK_COMPLETE     // 로그인 체크 완료, 실제 메인페이지 넘어가기
    }
    private STATUS mStatus = STATUS.NONE;

    public void setStatus(STATUS st) {
        mStatus = st;
    }
    public STATUS getStatus() {
        return mStatus;
    }

    TimerTask mCheckReadyToMainIntervalTimerTask = null;
    Timer mCheckReadyToMainIntervalTimer = null;

    ICheckReadyToMainTimerCallbackListener mICallbackListener;

    /* 메인페이지 이동 체크 시간 */

    int mCheckReadyGoMainPageSecond = 0;

    /**
     * Compared with the tick count, so with one tick per second the limit is reached after five
     * ticks (about five seconds, the first tick fires at once).
     */
    int MAX_CHK_READY_GO_MAIN_SECOND = 5;

    static CheckReadyToMainManager instance;
    public static CheckReadyToMainManager getInstance() {
        if (instance == null) {
            instance = new CheckReadyToMainManager();
        }

        return instance;
    }

    public CheckReadyToMainManager() {

    }

    public void setICallbackListener(ICheckReadyToMainTimerCallbackListener listener) {
        mICallbackListener = listener;
    }

    /**
     * Each call stops a running interval first, so one Timer ticks at a time. Start and stop are
     * synchronized, as a stop may come from another thread while a start sets up its Timer.
     */
    public synchronized void setCheckReadyToMainInterval() {
        stopCheckReadyToMainInterval();
        mCheckReadyToMainIntervalTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The counter and listener are touched on the UI thread so the listener can update
                // views; a null listener throws here on the first tick.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCheckReadyGoMainPageSecond++;
                        mICallbackListener.onCallbackReadyToMainTimerBySec();
                        CommonLog.d("[DEBUG] checkReadyGoMainPage - mCheckReadyGoMainPageSecond : " + mCheckReadyGoMainPageSecond);
                    }
                });
            }
        };

        mCheckReadyToMainIntervalTimer = new Timer();
        // Delay 0 means the first tick runs immediately, then every 1000 ms.
        mCheckReadyToMainIntervalTimer.schedule(mCheckReadyToMainIntervalTimerTask, 0, 1000);
    }

    public synchronized void stopCheckReadyToMainInterval() {
        if (mCheckReadyToMainIntervalTimerTask != null) {
            // Cancelling the Timer stops further ticks and ends its thread.
            mCheckReadyToMainIntervalTimer.cancel();
            mCheckReadyToMainIntervalTimerTask = null;

            // Reset only when a task was running; use initTime to reset without stopping.
            mCheckReadyGoMainPageSecond = 0;
        }
    }

    /**
     * True once the tick count reaches the limit; stays true until the count is reset.
     */
    public boolean isOverMaxTime() {
        return (mCheckReadyGoMainPageSecond >= MAX_CHK_READY_GO_MAIN_SECOND);
    }

    public void initTime() {
        mCheckReadyGoMainPageSecond = 0;
    }
}

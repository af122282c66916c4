/*
 * Watches activity creation for launches that came from a tapped push notification and turns each
 * one into an opened-analytics event plus a listener callback. onActivityCreated looks for the
 * analytics data bundle in the launching Intent. handleLaunchData unwraps the push message from
 * it, trackOpened reports the open, and routeAction sends either an action callback through
 * dispatchAction or a plain click callback. The other lifecycle callbacks do nothing.
 * dispatchAction is public and static, so it can also be driven with a reply text from outside
 * this launch path.
 */
package com.cynovio.android.push.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * 알림으로 실행된 Activity 생성 시점을 추적한다.
 */
public class NotificationLaunchTracker implements ActivityLifecycleTracker.ActivityLifecycleCallbacks {
    public static final String TAG = "NotificationLaunchTracker";

    @Override
    public void onActivityCreated(Activity activity) {
        // Activity 실행 시점에 알림 실행 데이터가 있는지 확인한다.
        Intent receivedIntent = activity.getIntent();
        // An Activity started without extras cannot carry notification data, so it is ignored.
        if (receivedIntent == null || receivedIntent.getExtras() == null) {
            return;
        }

        Bundle extras = receivedIntent.getExtras();
        final Bundle data = extras.getBundle("cynovio.push.analytics.data");

        if (data != null) {
            Log.d(TAG, "launched by notification : " + activity);
            handleLaunchData(activity.getApplicationContext(), data);
            // Removing the extra after handling means the same Intent, if it reaches this callback
            // again, is not reported a second time.
            receivedIntent.removeExtra("cynovio.push.analytics.data");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 알림 실행 시점 데이터를 처리한다.<br>
     * 실행 시점 데이터가 푸시메시지일 경우 Analytics 트래킹을 위해 사용된다.
     *
     * @param context 컨텍스트
     * @param data    실행 시점 데이터
     */
    private void handleLaunchData(Context context, Bundle data) {
        final Parcelable parcelable = data.getParcelable("cynovio.push.message");
        // A missing entry gives null, which also fails this check, so launches whose data holds no
        // push message are dropped without analytics or callbacks.
        if (!(parcelable instanceof CynoVioPushMessage)) {
            return;
        }
        CynoVioPushMessage message = (CynoVioPushMessage) parcelable;

        // Analytics 전송
        trackOpened(context, message);

        // Action callback 전달
        routeAction(context, data, message);
    }

    private void trackOpened(Context context, CynoVioPushMessage message) {
        // Messages with analytics turned off skip reporting, but routeAction still runs for them.
        if (!message.isAnalyticsEnabled()) {
            return;
        }

        Log.d(TAG, "analytics message : " + message);
        AnalyticsEvent analyticsEvent = CynoVioPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
        // An event that fails its own validity check is not sent, and no error is reported.
        if (analyticsEvent.isValid()) {
            CynoVioPushAnalytics.sendEvent(context, analyticsEvent);
        }
    }

    private void routeAction(Context context, Bundle data, CynoVioPushMessage message) {
        // 액션 메시지가 있는 경우 액션 리스너로 전달, 아니면 클릭 리스너로 전달
        final Bundle actionData = data.getBundle("cynovio.push.action.data");
        // The nested action bundle decides the route: an action-button launch goes to the action
        // listener with no user text, and anything else counts as a click on the notification
        // body.
        if (actionData != null) {
            dispatchAction(context, actionData, message, null);
        } else {
            PushListenerManager.getInstance().onClickNotification(message);
        }
    }

    /** Also called by NotificationActionReceiver, with a reply's text. */
    public static void dispatchAction(Context context, Bundle extras, CynoVioPushMessage message, CharSequence userText) {
        // A missing id reads as 0 from getInt, and that id is both cancelled and put into the
        // PushAction.
        final int notificationId = extras.getInt("cynovio.push.action.notification.id");
        final String channelId = extras.getString("cynovio.push.action.notification.channel");
        final String type = extras.getString("cynovio.push.action.type");
        final PushAction.ActionType actionType = PushAction.ActionType.from(type);

        // 알림바 알림 제거
        NotificationManagerCompat.from(context).cancel(notificationId);

        // PushAction 생성
        final PushAction.Builder builder = PushAction.newBuilder(actionType)
                .setNotificationId(notificationId)
                .setNotificationChannel(channelId)
                .setMessage(message)
                .setUserText(userText);

        // 액션 리스너 호출
        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }

}

package com.cynovio.android.push.notification.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.util.TextUtil;

import java.security.SecureRandom;
import java.util.List;

/**
 * Notification 을 제어는 부분에 사용하는 공통 유틸클래스
 */
public final class NotificationUtils {
    /**
     * Log tag
     */
    private static final String LOG_TAG = NotificationUtils.class.getSimpleName();

    /**
     * 생성자
     */
    private NotificationUtils() {
    }

    /**
     * Notification id 를 구하는 메소드
     *
     * @return 새로운 음수가 아닌 id
     */
    public static int createNewId() {
        // Clearing the sign bit keeps the id in 0..Integer.MAX_VALUE. For example, -5 becomes
        // 2147483643.
        return new SecureRandom().nextInt() & Integer.MAX_VALUE;
    }

    /**
     * 애플리케이션 이름을 구하는 메소드
     *
     * @param context Application context.
     * @return Application 이름
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * AndroidManifest.xml 의 <application> 에 설정된 아이콘을 리턴 한다.
     *
     * @param context Application context.
     * @return 애플리케이션 아이콘 id, 없으면 0
     */
    public static int getApplicationIcon(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An icon value of 0 means no icon is set in <application>, so it falls through to the
            // 0 return.
            if (ai.icon > 0) {
                return ai.icon;
            }
        } catch (Exception e) {
            // Any lookup failure is logged and turned into the 0 "no icon" result, not rethrown.
            PushLog.e(LOG_TAG, "getDefaultSmallIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }
        return 0;
    }

    /**
     * 어플리케이션 실행 PendingIntent
     *
     * @param context Application context.
     * @param message Push Notification 메시지
     * @return 애플리케이션 실행 PendingIntent
     */
    public static PendingIntent getApplicationContentIntent(Context context, CynoVioPushMessage message) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        Intent intent;
        // API 31 and above requires PendingIntents to declare mutability, so FLAG_IMMUTABLE is
        // added there. Only this branch attaches the message data to the intent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            intent = createClickIntent(context, message);
            flags |= PendingIntent.FLAG_IMMUTABLE;
        } else {
            intent = getLaunchIntentForPackage(context);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // A fresh random request code keeps each notification's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not replace another notification's extras.
        return PendingIntent.getActivity(context, NotificationUtils.createNewId(), intent, flags);
    }

    /**
     * Notification 선택 시, 수행할 intent.
     *
     * @param context Application context.
     * @param message Push Notification 메시지
     * @return Notification 선택 시, 수행할 intent.
     */
    private static Intent createClickIntent(Context context, CynoVioPushMessage message) {
        Intent clickIntent;

        // A non-empty click action opens that URL with ACTION_VIEW. Otherwise the app's launch
        // activity is started.
        if (!TextUtil.isEmpty(message.getClickAction())) {
            clickIntent = getOpenURLIntent(message.getClickAction());
        } else {
            clickIntent = NotificationUtils.getLaunchIntentForPackage(context);
        }

        // The message is wrapped in a Bundle under "cynovio.push.message" and carried in the
        // "cynovio.push.analytics.data" extra.
        Bundle bundle = new Bundle();
        bundle.putParcelable("cynovio.push.message", message);
        clickIntent.putExtra("cynovio.push.analytics.data", bundle);
        return clickIntent;
    }

    /**
     * 해당 패키지를 실행하는 Intent를 생성한다.
     *
     * @param context Application context.
     * @return 해당 패키지를 실행하는 Intent
     */
    public static Intent getLaunchIntentForPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.e(LOG_TAG, "Context has no PackageManager.");
            // An empty Intent is returned instead of null, so callers can add flags and extras
            // without a null check.
            return new Intent();
        }

        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            PushLog.e(LOG_TAG, "Failed to get launchIntent for package : " + context.getPackageName());
            return new Intent();
        }
        return intent;
    }

    /**
     * 리소스의 id 를 구한다.
     *
     * @param context      Application context.
     * @param name         리소스명
     * @param resourceType - Resource type. Drawable, Raw 등
     * @return 리소스의 id.
     */
    public static int getResourceId(Context context, String name, String resourceType) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        // Strips the directory and then the extension to get a bare resource name. For example,
        // "images/icon.png" becomes "icon". getIdentifier returns 0 when no such resource exists.
        String fileSeparator = System.getProperty("file.separator");
        if (!TextUtil.isEmpty(fileSeparator)) {
            int index = name.lastIndexOf(fileSeparator);
            if (index != -1) {
                name = name.substring(index + 1);
            }
        }

        // Only the last dot is removed, so "a.b.png" becomes "a.b".
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            name = name.substring(0, index);
        }
        return context.getResources().getIdentifier(name, resourceType, context.getPackageName());

    }

    /**
     * 브라우져를 실행 시킨다.
     *
     * @param context Application context.
     * @param url     실행 url
     * @return 브라우져 실행 성공 시, True; 실패 False;
     */
    public static boolean openURL(Context context, String url) {
        if (TextUtil.isEmpty(url)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.e(LOG_TAG, "Context has no PackageManager.");
            return false;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If any broadcast receiver matches the VIEW intent, each one is sent the same intent,
        // addressed by its class. The activity is started only when none match.
        List<ResolveInfo> resInfos = packageManager.queryBroadcastReceivers(intent, 0);
        if (resInfos.size() > 0) {
            for (ResolveInfo resInfo : resInfos) {
                try {
                    Class<?> cls = Class.forName(resInfo.activityInfo.name);
                    context.sendBroadcast(intent.setClass(context, cls).setData(Uri.parse(url)));
                } catch (ClassNotFoundException e) {
                    // Receivers whose class cannot be loaded by this app are skipped. The method
                    // still returns true even if every receiver was skipped.
                    continue;
                }
            }
        } else {
            context.startActivity(intent);
        }

        return true;
    }

    /**
     * Open URL Intent
     *
     * @param url URL 주소
     * @return open URL Intent
     */
    public static Intent getOpenURLIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CLEAR_TASK takes effect only together with NEW_TASK. It starts the URL target in a fresh
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Notification importance
     *
     * @param priority Push Notification priority
     * @return Notification importance
     */
    public static int getNotificationImportance(int priority) {
        // Maps -2, -1, 0 and 2 to MIN, LOW, DEFAULT and MAX. Every other value, including 1, maps
        // to HIGH.
        int importance;
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
            case NotificationCompat.PRIORITY_LOW:
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case NotificationCompat.PRIORITY_DEFAULT:
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            case NotificationCompat.PRIORITY_MAX:
                importance = NotificationManager.IMPORTANCE_MAX;
                break;
            default:
                importance = NotificationManager.IMPORTANCE_HIGH;
        }
        return importance;
    }
}

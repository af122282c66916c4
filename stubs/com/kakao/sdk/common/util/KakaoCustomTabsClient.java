/*
 * Stand-in for the Kakao SDK's Custom Tabs helper (the Kakao SDK is not served here): opens a URL in
 * a browser that offers a Custom Tabs service, or in any browser. Only the members the project calls.
 */
package com.kakao.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class KakaoCustomTabsClient {

    public static final KakaoCustomTabsClient INSTANCE = new KakaoCustomTabsClient();

    private KakaoCustomTabsClient() {
    }

    /** Opens the URL in a browser with a Custom Tabs service; throws UnsupportedOperationException if there is none. */
    public void openWithDefault(Context context, Uri uri) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent("android.support.customtabs.action.CustomTabsService"), 0);
        if (services.isEmpty()) {
            throw new UnsupportedOperationException("No browser supports custom tabs protocol on this device.");
        }
        Intent intent = viewIntent(context, uri);
        // A plain view intent to the first listed package, not a Custom Tab as in the Kakao SDK.
        intent.setPackage(services.get(0).serviceInfo.packageName);
        context.startActivity(intent);
    }

    /** Opens the URL in any browser (startActivity throws ActivityNotFoundException if there is none). */
    public void open(Context context, Uri uri) {
        context.startActivity(viewIntent(context, uri));
    }

    private static Intent viewIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}

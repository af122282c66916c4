/*
 * Shows the permission explanation page in a WebView and, when the page asks, requests the app's
 * runtime permissions. The page calls back through the "gogocarApp" JavaScript object: one method
 * starts the permission check and the other closes the activity, and both hop to the main thread
 * through mHandler. The permissions requested depend on GPS hardware and on whether the device
 * runs Android 13 or later. The result callback closes the activity unless something was denied.
 * In that case a dialog either closes it or sends the user to the app's system settings.
 */
package com.lorlato.gogocar.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lorlato.gogocar.R;
import com.lorlato.gogocar.custom_class.GlobalVars;
import com.lorlato.gogocar.custom_class.PermissionChecker;
import com.lorlato.gogocar.utils.CommonLog;
import com.lorlato.gogocar.utils.NetworkUtil;

import java.util.ArrayList;

public class PermissionActivity extends ParentActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 100; // 권한 요청 코드

    /**
     * Created in onCreate on the main thread, so posted tasks run on the main looper, where
     * activity and permission calls are made.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        mHandler = new Handler();
        // Shown before the page is loaded and hidden in onPageFinished, whether or not the device
        // is online.
        getLoadingViewManager().show(mContext);

        initViews();
    }

    private void initViews() {
        mWebView = findViewById(R.id.pm_wv);
        mConstraintLayout = findViewById(R.id.pm_cl);
        setWebviewSetting(mWebView);

        mWebView.setWebViewClient(new webClient());

        // Exposed to page scripts as gogocarApp, and added before the URL is queued so the first
        // page already has it.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "gogocarApp");

        webViewLoadUrlPostHandler(GlobalVars.getInstance().getPermissionAllowPageUrl());
    }

    private class JavaScriptInterface {

        /**
         * JavascriptInterface methods run on a WebView background thread, so the work is posted to
         * mHandler instead of touching the activity directly.
         */
        @JavascriptInterface
        public void onclickAllowPermission() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkPermission();
                }
            });
        }

        @JavascriptInterface
        public void onClickBackBtn() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    private void checkPermission() {
        // Below Android M permissions are granted at install time, so this method does nothing
        // there and the page stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If everything is already granted there is nothing to ask, so the activity closes.
            if (PermissionChecker.getInstance().hasAllPermission(mContext)) {
                finish();
            } else {
                ArrayList<String> permissionList = new ArrayList<>();

                boolean hasGpsFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                boolean usesMediaPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

                // Without GPS hardware, location is left out and a toast says so; the remaining
                // permissions are still requested.
                if (hasGpsFeature) {
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    Toast.makeText(mContext, R.string.msg_not_support_gps, Toast.LENGTH_LONG).show();
                }

                // From Android 13 (TIRAMISU) notifications and image access are requested; earlier
                // versions ask for external storage read and write instead.
                if (usesMediaPermissions) {
                    permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
                    permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                // For example, a phone with GPS on Android 13 asks for three permissions: fine
                // location, notifications and media images.
                String[] permissions = permissionList.toArray(new String[0]);

                // 권한 요청
                ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The M check mirrors checkPermission, which is the only place that sends this request
        // code.
        if (requestCode == PERMISSIONS_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isDeninedPermission = false;
            boolean isDeninedPermissionNeverAgain = false;

            // A denial where the rationale can still be shown counts as a plain denial, and one
            // where it cannot counts as "never ask again". An empty result array, as when the
            // request is interrupted, sets neither flag and leads to finish().
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        isDeninedPermission = true;
                    } else {
                        isDeninedPermissionNeverAgain = true;
                    }
                }
            }

            if (isDeninedPermission || isDeninedPermissionNeverAgain) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.dt_permission_denined);
                builder.setMessage(isDeninedPermission ? R.string.dm_permission_denined : R.string.dm_permission_denined_never_again);
                builder.setCancelable(true);
                // Copied into a final local so the anonymous listener can read it.
                final boolean isDeninedPermissionNeverAgainFinal = isDeninedPermissionNeverAgain;
                builder.setPositiveButton(isDeninedPermission ? R.string.btn_ok : R.string.btn_move_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // When a denial without rationale was seen, this app's details page in
                        // system settings is opened and this activity stays open behind it;
                        // otherwise the button just closes the activity.
                        if (isDeninedPermissionNeverAgainFinal) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    }
                });
                // Cancel always closes the activity without asking again.
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

                builder.show();
            } else {
                // Every permission was granted, so the activity closes.
                finish();
            }
        }
    }

    public class webClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Page starts while offline are not logged, and the chat button is left as it is.
            if (!NetworkUtil.isNetWorkAvailable(getApplicationContext()))
                return;
            CommonLog.d("[DEBUG] onPageStarted : " + url);
            getAppManager().showChaneltalkDefaultBtn(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden before the network check, so the loading view shown in onCreate is dismissed
            // even when offline.
            getLoadingViewManager().hide();
            if (!NetworkUtil.isNetWorkAvailable(getApplicationContext()))
                return;
            CommonLog.d("[DEBUG] onPageFinished : " + url);
            mCurrWebPage = url;
            sendFcmKeyToWeb();
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // With no connection the failed page is replaced at once by about:blank; errors while
            // online keep the WebView's own error page.
            if (!NetworkUtil.isNetWorkAvailable(getApplicationContext())) {
                view.loadUrl("about:blank");
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer overload is reduced to the older signature, so both paths share the
            // offline check.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }
}

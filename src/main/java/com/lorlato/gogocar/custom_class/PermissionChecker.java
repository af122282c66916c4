/*
 * Checks whether the permissions PermissionActivity asks for are granted, choosing the set by
 * device features and Android version. It also opens that activity on request. One lazily created
 * instance is shared.
 */
package com.lorlato.gogocar.custom_class;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.lorlato.gogocar.activity.PermissionActivity;

/**
 * PermissionActivity 에서 요청하는 권한의 허용 여부 체크
 */
public class PermissionChecker {

    static PermissionChecker instance;
    /**
     * The instance is made on the first call, without locking.
     */
    public static PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }

        return instance;
    }

    public boolean hasAllPermission(Context context) {
        // Location counts only on devices with GPS; without GPS this check is skipped.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
                && !isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }

        // From API 33, notification and media-image permissions replace the storage ones. For
        // example, on API 34 with location granted, both must be granted to return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isGranted(context, Manifest.permission.POST_NOTIFICATIONS) && isGranted(context, Manifest.permission.READ_MEDIA_IMAGES);
        }
        // Below API 33, both read and write external storage must be granted.
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasExternalStoragePermission(Context context) {
        // Uses the same version split, but only the image permission (API 33 and up) or the write
        // permission is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isGranted(context, Manifest.permission.READ_MEDIA_IMAGES);
        }
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void startPermissionRequestActivity(Context context) {
        context.startActivity(new Intent(context, PermissionActivity.class));
    }

    private boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

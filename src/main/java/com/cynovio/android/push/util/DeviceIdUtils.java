/*
 * Provides a device id that is computed once and then cached in PushPreferences. The base id comes
 * from SdkInfo. If the app manifest declares a salt as meta-data, the base id and salt are
 * combined into a name-based UUID. getDeviceId is synchronized on the class, so two first calls at
 * the same time cannot both compute and store an id.
 */
package com.cynovio.android.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cynovio.android.SdkInfo;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtils {
    private static final String TAG = "DeviceId";
    /**
     * Key of the manifest <meta-data> entry under the application element that getSalt reads.
     */
    private static final String SALT_META_DATA_KEY = "com.cynovio.sdk.push.deviceId.salt";

    private DeviceIdUtils() {

    }

    /**
     * 기기 ID를 반환한다.
     * <p>
     * ID를 내부 preference로부터 읽어서 반환하거나, 만일 저장된 것이 없다면
     * 새로 구하여(salt 가 설정되어 있으면 salt 와 조합한 UUID) 저장한 뒤 반환한다.
     *
     * @param context Application context
     * @return 기기 ID
     */
    public synchronized static String getDeviceId(Context context) {
        PushPreferences pref = PushPreferences.getPreferences(context);

        String deviceId = pref.getDeviceId();

        // Only a missing stored value triggers computation. Once an id is saved, it is returned
        // unchanged even if the salt changes later.
        if (deviceId == null) {
            deviceId = SdkInfo.getInstance().getDeviceId(context);
            String salt = DeviceIdUtils.getSalt(context);

            if (salt != null) {
                try {
                    byte[] baseName = (deviceId + "-" + salt).getBytes("UTF-8");
                    // nameUUIDFromBytes builds an MD5-based version 3 UUID, so the same base id
                    // and salt always give the same id. If encoding fails, the unsalted base id is
                    // kept and stored.
                    deviceId = UUID.nameUUIDFromBytes(baseName).toString();
                } catch (UnsupportedEncodingException e) {
                    PushLog.e(TAG, "fail to create deviceId with salt", e);
                }
            }

            pref.putDeviceId(deviceId);
        }
        return deviceId;
    }

    private static String getSalt(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo info = null;

        try {
            info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // An app with no meta-data returns null, and the id stays unsalted. Bundle.getString also
        // returns null when the key is absent or its value is not a string.
        if (info.metaData == null) {
            return null;
        }

        return info.metaData.getString(SALT_META_DATA_KEY);
    }
}

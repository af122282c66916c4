package com.lorlato.gogocar;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Points a manifest meta-data setting somewhere else (a stand-in server on loopback), as PackageManager answers it. */
public final class TestSettings {

    private TestSettings() {
    }

    public static void set(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info PackageManager returns, so only meta-data reads made after this
        // call see the value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }
}

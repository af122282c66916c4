/*
 * Single no-argument callback whose implementer hides a splash screen.
 */
package com.lorlato.gogocar.custom_interface;

public interface ISplashCallbackListener {
    void onCallbackHideSplash();
}

/*
 * Single-method, no-argument callback interface for a per-second timer tick.
 */
package com.lorlato.gogocar.custom_interface;

public interface ICheckReadyToMainTimerCallbackListener {
    void onCallbackReadyToMainTimerBySec();
}

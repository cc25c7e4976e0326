package com.zaldefen.lan.callback;

import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.result.BaseResult;

/**
 * Receives, on the main thread, the result of each request and the events the device sends.
 */
public interface OnEventCallback {
    void onEventResult(LanDevice lanDevice, BaseResult result);

    void onEvent(LanDevice lanDevice, int eventType, int eventSubType, String data);
}

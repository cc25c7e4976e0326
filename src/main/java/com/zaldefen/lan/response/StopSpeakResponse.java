/*
 * Stops speaking to the device on the session's PM channel; run wraps the native return code in a
 * stopSpeak result for onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StopSpeakResponse extends BaseResponse<BaseResult> {
    public StopSpeakResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.stopSpeak, session.NativeStopSpeak(session.checkPmChannel())));
    }
}

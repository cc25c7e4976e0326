/*
 * Starts speaking to the device on the session's PM channel; run wraps the native return code in a
 * startSpeak result for onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StartSpeakResponse extends BaseResponse<BaseResult> {
    public StartSpeakResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.startSpeak, session.NativeStartSpeak(session.checkPmChannel())));
    }
}

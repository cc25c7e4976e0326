/*
 * Starts the device's audio on the session's PM channel; run wraps the native return code in a
 * startAudio result for onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StartAudioResponse extends BaseResponse<BaseResult> {
    public StartAudioResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.startAudio, session.NativeStartAudio(session.checkPmChannel())));
    }
}

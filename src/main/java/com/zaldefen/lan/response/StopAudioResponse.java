/*
 * Stops the device's audio on the session's PM channel; run wraps the native return code in a
 * stopAudio result for onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StopAudioResponse extends BaseResponse<BaseResult> {
    public StopAudioResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.stopAudio, session.NativeStopAudio(session.checkPmChannel())));
    }
}

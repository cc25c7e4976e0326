/*
 * Stops the device's video on the session's PM channel; run wraps the native return code in a
 * stopVideo result for onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StopVideoResponse extends BaseResponse<BaseResult> {
    public StopVideoResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.stopVideo, session.NativeStopVideo(session.checkPmChannel())));
    }
}

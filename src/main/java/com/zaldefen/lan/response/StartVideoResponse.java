/*
 * Starts the device's video on the session's PM channel; run wraps the native return code in a
 * startVideo result for onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StartVideoResponse extends BaseResponse<BaseResult> {
    public StartVideoResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.startVideo, session.NativeStartVideo(session.checkPmChannel())));
    }
}

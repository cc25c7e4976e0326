/*
 * Asks the device, through the session's PM channel, to use a video quality level. The native
 * call's return code goes to onResponseResult as a setVideoQuality result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetVideoQualityResponse extends BaseResponse<BaseResult> {
    private final int videoQuality;

    public SetVideoQualityResponse(LanSession session, int videoQuality) {
        super(session);
        this.videoQuality = videoQuality;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.setVideoQuality, session.NativeSetVideoQuality(session.checkPmChannel(), videoQuality)));
    }
}

/*
 * Calls the session's releaseAmChannel with no arguments and hands its return, tagged
 * releaseAmChannel, to onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class ReleaseAmChannelResponse extends BaseResponse<BaseResult> {
    public ReleaseAmChannelResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.releaseAmChannel, session.releaseAmChannel()));
    }
}

/*
 * Calls releasePmChannel on the session without fetching a channel first, and gives its return,
 * tagged releasePmChannel, to onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class ReleasePmChannelResponse extends BaseResponse<BaseResult> {
    public ReleasePmChannelResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.releasePmChannel, session.releasePmChannel()));
    }
}

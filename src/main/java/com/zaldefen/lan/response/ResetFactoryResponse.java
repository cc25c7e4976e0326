/*
 * Issues the session's factory-reset call on the channel from checkPmChannel and passes its
 * return, tagged resetFactory, to onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class ResetFactoryResponse extends BaseResponse<BaseResult> {
    public ResetFactoryResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.resetFactory, session.NativeResetFactory(session.checkPmChannel())));
    }
}

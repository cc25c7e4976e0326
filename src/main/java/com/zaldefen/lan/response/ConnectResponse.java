/*
 * Runs the session's connect call with no channel argument and passes its return, tagged connect,
 * to onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class ConnectResponse extends BaseResponse<BaseResult> {
    public ConnectResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.connect, session.NativeConnect()));
    }
}

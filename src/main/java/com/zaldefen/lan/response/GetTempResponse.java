/*
 * Creates a GetTempResult and passes it to the session call alongside the channel. It then sets
 * that call's return as the response code and reports the result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.GetTempResult;

public abstract class GetTempResponse extends BaseResponse<GetTempResult> {
    public GetTempResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        GetTempResult result = new GetTempResult();
        result.setResponseCode(session.NativeGetTemp(session.checkPmChannel(), result));
        onResponseResult(result);
    }
}

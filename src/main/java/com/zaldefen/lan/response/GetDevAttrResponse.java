/*
 * A fresh GetDevAttrResult goes into the session call. It then receives that call's return as its
 * response code before onResponseResult gets it.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.GetDevAttrResult;

public abstract class GetDevAttrResponse extends BaseResponse<GetDevAttrResult> {
    public GetDevAttrResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        GetDevAttrResult result = new GetDevAttrResult();
        result.setResponseCode(session.NativeGetDevAttr(session.checkPmChannel(), result));
        onResponseResult(result);
    }
}

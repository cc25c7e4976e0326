/*
 * Queries video brightness by passing a new GetVideoBrightnessResult into the session call. Only
 * after the call returns is the response code set and the result given to onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.GetVideoBrightnessResult;

public abstract class GetVideoBrightnessResponse extends BaseResponse<GetVideoBrightnessResult> {
    public GetVideoBrightnessResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        GetVideoBrightnessResult result = new GetVideoBrightnessResult();
        result.setResponseCode(session.NativeGetVideoBrightness(session.checkPmChannel(), result));
        onResponseResult(result);
    }
}

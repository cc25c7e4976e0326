/*
 * Hands the session the list from a fresh result's getWifiInfoList rather than the result itself.
 * The call's return is then stored as the response code and the result is reported.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.GetDeviceWifiInfoResult;

public abstract class GetDeviceWifiInfoResponse extends BaseResponse<GetDeviceWifiInfoResult> {
    public GetDeviceWifiInfoResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        GetDeviceWifiInfoResult result = new GetDeviceWifiInfoResult();
        result.setResponseCode(session.NativeGetWifiInfo(session.checkPmChannel(), result.getWifiInfoList()));
        onResponseResult(result);
    }
}

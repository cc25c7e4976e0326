/*
 * Asks the device to shut down through the session's PM channel and reports the native return code
 * as a sysReqShutdown result to onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SysReqShutdownResponse extends BaseResponse<BaseResult> {
    public SysReqShutdownResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.sysReqShutdown, session.NativeSysReqShutdown(session.checkPmChannel())));
    }
}

/*
 * Sends an LED mode and power pair to the device over the session's PM channel and reports the
 * native return code as a sysReqLed result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SysReqLedResponse extends BaseResponse<BaseResult> {
    private final int mode, power;

    public SysReqLedResponse(LanSession session, int mode, int power) {
        super(session);
        this.mode = mode;
        this.power = power;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.sysReqLed, session.NativeSysReqLed(session.checkPmChannel(), mode, power)));
    }
}

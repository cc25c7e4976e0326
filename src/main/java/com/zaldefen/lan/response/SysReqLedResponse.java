package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SysReqLedResponse extends BaseResponse<BaseResult> {
    private final int power;

    public SysReqLedResponse(LanSession session, int power) {
        super(session);
        this.power = power;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.sysReqLed, session.NativeSysReqLed(session.checkPmChannel(), power)));
    }
}

/*
 * Sends the electricitySwitch int unchanged to the session's setter, together with the channel
 * from checkPmChannel. The call's return, tagged setElectricitySwitch, goes to onResponseResult on
 * the thread running the request.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetElectricitySwitchResponse extends BaseResponse<BaseResult> {
    private final int electricitySwitch;

    public SetElectricitySwitchResponse(LanSession session, int electricitySwitch) {
        super(session);
        this.electricitySwitch = electricitySwitch;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.setElectricitySwitch, session.NativeSetElectricitySwitch(session.checkPmChannel(), electricitySwitch)));
    }
}

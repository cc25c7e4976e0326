/*
 * Sends the temperature switch and unit switch ints, plus the over and low limits as strings,
 * along with the channel from checkPmChannel. None of these values is parsed or checked here. The
 * call's return is wrapped in a BaseResult tagged setTempSwitch for onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetTempSwitchResponse extends BaseResponse<BaseResult> {
    private final int tempSwitch;
    private final int unitSwitch;
    private final String overTemp;
    private final String lowTemp;

    public SetTempSwitchResponse(LanSession session, int tempSwitch, int unitSwitch, String overTemp, String lowTemp) {
        super(session);
        this.tempSwitch = tempSwitch;
        this.unitSwitch = unitSwitch;
        this.overTemp = overTemp;
        this.lowTemp = lowTemp;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.setTempSwitch, session.NativeSetTempSwitch(session.checkPmChannel(), tempSwitch, unitSwitch, overTemp, lowTemp)));
    }
}

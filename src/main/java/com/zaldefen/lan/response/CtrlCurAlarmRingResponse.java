/*
 * Passes the stored ctrlCmd unchecked, with the channel from checkPmChannel, to the session's
 * alarm-ring control call, then reports its return tagged ctrlCurAlarmRing.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class CtrlCurAlarmRingResponse extends BaseResponse<BaseResult> {
    private final int ctrlCmd;

    public CtrlCurAlarmRingResponse(LanSession session, int ctrlCmd) {
        super(session);
        this.ctrlCmd = ctrlCmd;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.ctrlCurAlarmRing, session.NativeCtrlCurAlarmRing(session.checkPmChannel(), ctrlCmd)));
    }
}

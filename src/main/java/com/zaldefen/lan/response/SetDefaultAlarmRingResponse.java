/*
 * Sets the default alarm ring to the stored alarmRing int, passed unchecked with the channel from
 * checkPmChannel, and reports the call's return tagged setDefaultAlarmRing.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetDefaultAlarmRingResponse extends BaseResponse<BaseResult> {
    private final int alarmRing;

    public SetDefaultAlarmRingResponse(LanSession session, int alarmRing) {
        super(session);
        this.alarmRing = alarmRing;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.setDefaultAlarmRing, session.NativeSetDefaultAlarmRing(session.checkPmChannel(), alarmRing)));
    }
}

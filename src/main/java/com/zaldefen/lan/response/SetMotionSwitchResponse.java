/*
 * Passes switchStatus and then level, both plain ints that nothing here checks, with the channel
 * from checkPmChannel to the motion-switch call. Its return is reported tagged setMotionSwitch.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetMotionSwitchResponse extends BaseResponse<BaseResult> {
    private final int switchStatus;
    private final int level;

    public SetMotionSwitchResponse(LanSession session, int switchStatus, int level) {
        super(session);
        this.switchStatus = switchStatus;
        this.level = level;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.setMotionSwitch, session.NativeSetMotionSwitch(session.checkPmChannel(), switchStatus, level)));
    }
}

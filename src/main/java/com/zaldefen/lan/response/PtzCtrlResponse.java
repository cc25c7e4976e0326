/*
 * Sends the stored ptzCmd int unchecked, with the channel from checkPmChannel, to the session's
 * PTZ call and reports its return tagged ptzCtrl.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class PtzCtrlResponse extends BaseResponse<BaseResult> {
    private final int ptzCmd;

    public PtzCtrlResponse(LanSession session, int ptzCmd) {
        super(session);
        this.ptzCmd = ptzCmd;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.ptzCtrl, session.NativePtzCtrl(session.checkPmChannel(), ptzCmd)));
    }
}

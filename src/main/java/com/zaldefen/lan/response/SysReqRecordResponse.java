/*
 * Sends a recording switch and a recording mode to the device over the session's PM channel. run
 * passes both ints on unchanged and hands the return code on as a sysReqRecord result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SysReqRecordResponse extends BaseResponse<BaseResult> {
    private final int recordSwitch, recordMode;

    public SysReqRecordResponse(LanSession session, int recordSwitch, int recordMode) {
        super(session);
        this.recordSwitch = recordSwitch;
        this.recordMode = recordMode;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.sysReqRecord, session.NativeSysReqRecord(session.checkPmChannel(), recordSwitch, recordMode)));
    }
}

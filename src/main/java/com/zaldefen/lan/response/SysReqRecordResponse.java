package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SysReqRecordResponse extends BaseResponse<BaseResult> {
    private final int recordMode;

    public SysReqRecordResponse(LanSession session, int recordMode) {
        super(session);
        this.recordMode = recordMode;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.sysReqRecord, session.NativeSysReqRecord(session.checkPmChannel(), recordMode)));
    }
}

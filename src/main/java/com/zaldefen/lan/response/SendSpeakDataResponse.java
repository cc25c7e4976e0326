/*
 * Passes data and len with the channel from checkPmChannel to the session and reports the return
 * under sendSpeakData. The array is kept by reference, so changing it before run executes changes
 * what is sent.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SendSpeakDataResponse extends BaseResponse<BaseResult> {
    private final byte[] data;
    private final int len;

    public SendSpeakDataResponse(LanSession session, byte[] data, int len) {
        super(session);
        this.data = data;
        this.len = len;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.sendSpeakData, session.NativeSendSpeakData(session.checkPmChannel(), data, len)));
    }
}

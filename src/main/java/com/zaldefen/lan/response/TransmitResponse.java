/*
 * Sends text to the device on the session's PM channel. It reports both the native return code and
 * the device's reply text in one TransmitResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.DataCarrier;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.TransmitResult;

public abstract class TransmitResponse extends BaseResponse<TransmitResult> {
    private final String data;

    public TransmitResponse(LanSession session, String data) {
        super(session);
        this.data = data;
    }

    @Override
    public void run() {
        // A fresh carrier is made for each run, and its strData is read after the native call as
        // the reply text.
        DataCarrier dataCarrier = new DataCarrier();
        int errorCode = session.NativeTransmit(session.checkPmChannel(), data, dataCarrier);
        onResponseResult(new TransmitResult(errorCode, dataCarrier.strData));
    }
}

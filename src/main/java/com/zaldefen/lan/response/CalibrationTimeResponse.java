/*
 * Sends the date and time strings, unchecked, with the channel from checkPmChannel to the
 * session's calibration call. It then gives onResponseResult a BaseResult tagged calibrationTime
 * that holds the call's return.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class CalibrationTimeResponse extends BaseResponse<BaseResult> {
    private final String date;
    private final String time;

    public CalibrationTimeResponse(LanSession session, String date, String time) {
        super(session);
        this.date = date;
        this.time = time;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.calibrationTime, session.NativeCalibrationTime(session.checkPmChannel(), date, time)));
    }
}

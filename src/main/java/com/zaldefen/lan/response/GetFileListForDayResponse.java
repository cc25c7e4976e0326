/*
 * Requests the file list for a day string and a type int, both passed unchanged, and hands the
 * session a fresh result object. The call's return then becomes that result's response code before
 * onResponseResult receives it.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.GetFileListForDayResult;

public abstract class GetFileListForDayResponse extends BaseResponse<GetFileListForDayResult> {
    private final String day;
    private final int type;

    public GetFileListForDayResponse(LanSession session, String day, int type) {
        super(session);
        this.day = day;
        this.type = type;
    }

    @Override
    public void run() {
        GetFileListForDayResult result = new GetFileListForDayResult();
        result.setResponseCode(session.NativeGetFileListForDay(session.checkPmChannel(), day, type, result));
        onResponseResult(result);
    }
}

/*
 * Passes the channel, the month string and a fresh result object to the session. The result then
 * carries the call's return as its response code to onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.GetFileListForMonthResult;

public abstract class GetFileListForMonthResponse extends BaseResponse<GetFileListForMonthResult> {
    private final String month;

    public GetFileListForMonthResponse(LanSession session, String month) {
        super(session);
        this.month = month;
    }

    @Override
    public void run() {
        GetFileListForMonthResult result = new GetFileListForMonthResult();
        result.setResponseCode(session.NativeGetFileListForMonth(session.checkPmChannel(), month, result));
        onResponseResult(result);
    }
}

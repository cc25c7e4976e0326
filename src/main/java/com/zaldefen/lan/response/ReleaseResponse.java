/*
 * Calls releaseSession with no arguments and reports what it returns, under the release tag, to
 * onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class ReleaseResponse extends BaseResponse<BaseResult> {
    public ReleaseResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.release, session.releaseSession()));
    }
}

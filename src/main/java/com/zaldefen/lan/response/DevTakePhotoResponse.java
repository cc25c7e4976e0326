/*
 * Triggers the session's photo call on the channel from checkPmChannel and hands its return,
 * tagged devTakePhoto, to onResponseResult.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class DevTakePhotoResponse extends BaseResponse<BaseResult> {
    public DevTakePhotoResponse(LanSession session) {
        super(session);
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.devTakePhoto, session.NativeDevTakePhoto(session.checkPmChannel())));
    }
}

/*
 * Sends a brightness value to the device over the session's PM channel and hands the native return
 * code to onResponseResult as a setVideoBrightness result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetVideoBrightnessResponse extends BaseResponse<BaseResult> {
    private final int brightness;

    /**
     * The brightness is passed on unchanged, and no range is checked here.
     */
    public SetVideoBrightnessResponse(LanSession session, int brightness) {
        super(session);
        this.brightness = brightness;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.setVideoBrightness, session.NativeSetVideoBrightness(session.checkPmChannel(), brightness)));
    }
}

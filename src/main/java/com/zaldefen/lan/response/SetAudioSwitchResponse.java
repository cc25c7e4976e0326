/*
 * Passes the audio switch and level ints unchanged, after the channel from checkPmChannel, to the
 * session's audio-switch call, with no range enforced here. The call's return is reported under
 * setAudioSwitch.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetAudioSwitchResponse extends BaseResponse<BaseResult> {
    private final int audioSwitch;
    private final int audioLevel;

    public SetAudioSwitchResponse(LanSession session, int audioSwitch, int audioLevel) {
        super(session);
        this.audioSwitch = audioSwitch;
        this.audioLevel = audioLevel;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.setAudioSwitch, session.NativeSetAudioSwitch(session.checkPmChannel(), audioSwitch, audioLevel)));
    }
}

/*
 * Sends a new Wi-Fi SSID and password to the device over the session's PM channel and passes the
 * native return code on as a setWifiNew result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetWifiNewResponse extends BaseResponse<BaseResult> {
    private final String ssid;
    private final String pwd;

    public SetWifiNewResponse(LanSession session, String ssid, String pwd) {
        super(session);
        this.ssid = ssid;
        this.pwd = pwd;
    }

    @Override
    public void run() {
        onResponseResult(new BaseResult(BaseResult.PlatCmd.setWifiNew, session.NativeSetWifiNew(session.checkPmChannel(), ssid, pwd)));
    }
}

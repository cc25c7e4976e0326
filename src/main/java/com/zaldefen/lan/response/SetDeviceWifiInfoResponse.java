package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Sets the device's Wi-Fi. wifiType 10 sets the device's own access point (setDeviceAp), 11 the
 * network it joins (setDeviceWifi); the result carries the matching PlatCmd.
 */
public abstract class SetDeviceWifiInfoResponse extends BaseResponse<BaseResult> {
    private final WifiInfo wifiInfo = new WifiInfo();
    private final int wifiType;

    public SetDeviceWifiInfoResponse(LanSession session, String ssid, String pwd, int signalLevel, int wifiType) {
        super(session);
        wifiInfo.setWifiSsid(ssid);
        wifiInfo.setPassword(pwd);
        wifiInfo.setSignalLevel(signalLevel);
        this.wifiType = wifiType;
    }

    @Override
    public void run() {
        BaseResult.PlatCmd platCmd = wifiType == 10 ? BaseResult.PlatCmd.setDeviceAp : BaseResult.PlatCmd.setDeviceWifi;
        onResponseResult(new BaseResult(platCmd, session.NativeSetWifiInfo(session.checkPmChannel(), wifiInfo, wifiType)));
    }
}

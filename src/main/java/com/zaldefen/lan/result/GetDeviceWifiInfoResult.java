package com.zaldefen.lan.result;

import com.zaldefen.lan.entity.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's Wi-Fi settings, its own access point first.
 */
public class GetDeviceWifiInfoResult extends BaseResult {
    private final List<WifiInfo> wifiInfoList = new ArrayList<>();

    public GetDeviceWifiInfoResult() {
        super(PlatCmd.getDeviceWifiInfo, -1);
    }

    public List<WifiInfo> getWifiInfoList() {
        return wifiInfoList;
    }
}

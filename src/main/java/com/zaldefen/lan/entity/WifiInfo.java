/*
 * Plain holder of an SSID, a password and a signal level, each read and written through its own
 * getter and setter with no checks. The strings start null and the level 0.
 */
package com.zaldefen.lan.entity;

/**
 * The device's Wi-Fi name and password.
 */
public class WifiInfo {
    private String wifiSsid;
    private String password;
    private int signalLevel;

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }
}

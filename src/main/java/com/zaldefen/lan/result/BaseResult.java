package com.zaldefen.lan.result;

/**
 * The outcome of one request: which request it was and the device's response code, 0 for success.
 */
public class BaseResult {
    /**
     * One constant per request. setDeviceAp and setDeviceWifi share one request type and are told
     * apart by its last argument.
     */
    public enum PlatCmd {
        connect, release, releasePmChannel, releaseAmChannel, startVideo, stopVideo, setVideoQuality,
        startAudio, stopAudio, ptzCtrl, getDeviceWifiInfo, setDeviceWifi, setDeviceAp, getTemp,
        setMotionSwitch, resetFactory, transmit, startDownload, stopDownload, getFileListForDay,
        getFileListForMonth, setAudioSwitch, setTempSwitch, setElectricitySwitch, getDevAttr,
        setDefaultAlarmRing, ctrlCurAlarmRing, startSpeak, stopSpeak, sendSpeakData, deleteFile,
        getVideoBrightness, setVideoBrightness, sysReqLed, sysReqRecord, sysReqShutdown, devTakePhoto,
        calibrationTime, setWifiNew
    }

    private final PlatCmd platCmd;
    private int responseCode;

    public BaseResult(PlatCmd platCmd, int responseCode) {
        this.platCmd = platCmd;
        this.responseCode = responseCode;
    }

    public PlatCmd getPlatCmd() {
        return platCmd;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Get results are filled by the request first and given its code after.
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}

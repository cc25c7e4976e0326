/*
 * Wraps one native LanSession and exposes each device command as a method. The constructor builds
 * the session as an anonymous subclass whose event and stream callbacks are forwarded to this
 * object's eventCallback and streamCallback. Most commands follow one pattern: build a response
 * bound to the session, route its result to postResult, hand it to submit and return true at once,
 * so the boolean never carries the device's answer. releaseSyn, setDeviceWifiSyn and transmitSyn
 * call the session directly and return its outcome instead. sendSpeakData runs its response
 * inline. The video methods also maintain the set of frame callbacks.
 */
package com.zaldefen.lan;

import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.contact.Level;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.contact.SwitchStatus;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.entity.DataCarrier;
import com.zaldefen.lan.entity.DownloadInfo;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.response.BaseResponse;
import com.zaldefen.lan.response.CalibrationTimeResponse;
import com.zaldefen.lan.response.ConnectResponse;
import com.zaldefen.lan.response.CtrlCurAlarmRingResponse;
import com.zaldefen.lan.response.DeleteFileResponse;
import com.zaldefen.lan.response.DevTakePhotoResponse;
import com.zaldefen.lan.response.GetDevAttrResponse;
import com.zaldefen.lan.response.GetDeviceWifiInfoResponse;
import com.zaldefen.lan.response.GetFileListForDayResponse;
import com.zaldefen.lan.response.GetFileListForMonthResponse;
import com.zaldefen.lan.response.GetTempResponse;
import com.zaldefen.lan.response.GetVideoBrightnessResponse;
import com.zaldefen.lan.response.PtzCtrlResponse;
import com.zaldefen.lan.response.ReleaseAmChannelResponse;
import com.zaldefen.lan.response.ReleasePmChannelResponse;
import com.zaldefen.lan.response.ReleaseResponse;
import com.zaldefen.lan.response.ResetFactoryResponse;
import com.zaldefen.lan.response.SendSpeakDataResponse;
import com.zaldefen.lan.response.SetAudioSwitchResponse;
import com.zaldefen.lan.response.SetDefaultAlarmRingResponse;
import com.zaldefen.lan.response.SetDeviceWifiInfoResponse;
import com.zaldefen.lan.response.SetElectricitySwitchResponse;
import com.zaldefen.lan.response.SetMotionSwitchResponse;
import com.zaldefen.lan.response.SetTempSwitchResponse;
import com.zaldefen.lan.response.SetVideoBrightnessResponse;
import com.zaldefen.lan.response.SetVideoQualityResponse;
import com.zaldefen.lan.response.SetWifiNewResponse;
import com.zaldefen.lan.response.StartAudioResponse;
import com.zaldefen.lan.response.StartDownLoadResponse;
import com.zaldefen.lan.response.StartSpeakResponse;
import com.zaldefen.lan.response.StartVideoResponse;
import com.zaldefen.lan.response.StopAudioResponse;
import com.zaldefen.lan.response.StopDownloadResponse;
import com.zaldefen.lan.response.StopSpeakResponse;
import com.zaldefen.lan.response.StopVideoResponse;
import com.zaldefen.lan.response.SysReqLedResponse;
import com.zaldefen.lan.response.SysReqRecordResponse;
import com.zaldefen.lan.response.SysReqShutdownResponse;
import com.zaldefen.lan.response.TransmitResponse;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.GetDevAttrResult;
import com.zaldefen.lan.result.GetDeviceWifiInfoResult;
import com.zaldefen.lan.result.GetFileListForDayResult;
import com.zaldefen.lan.result.GetFileListForMonthResult;
import com.zaldefen.lan.result.GetTempResult;
import com.zaldefen.lan.result.GetVideoBrightnessResult;
import com.zaldefen.lan.result.TransmitResult;

import java.util.ArrayList;
import java.util.List;

public abstract class LanConnection extends Connection {
    private String deviceId;
    /**
     * Shared by every response object and every direct native call below. It is public, so callers
     * can reach it as well.
     */
    public LanSession session;

    public LanConnection(String addr, int port, String devid, String username, String password) {
        // devid is kept in deviceId and is also passed to the session along with the address, port
        // and credentials.
        deviceId = devid;
        session = new LanSession(addr, port, devid, username, password) {

            @Override
            public void eventCallback(int eventType, int eventSubType, final String data) {
                // Both callbacks forward straight to the outer object's methods of the same name,
                // so whatever the connection does with events and frames happens there.
                LanConnection.this.eventCallback(eventType, eventSubType, data);
            }

            @Override
            public void streamCallback(AvFrame avFrame) {
                LanConnection.this.streamCallback(avFrame);
            }

        };
    }


    public boolean connect() {
        // Template for the asynchronous commands below. The anonymous subclass only routes the
        // result to postResult, submit takes the response from there, and the true returned says
        // nothing about success.
        BaseResponse<BaseResult> resp = new ConnectResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean release() {
        // Asynchronous counterpart of releaseSyn: the work is left to ReleaseResponse, and its
        // result is posted like any other command's.
        BaseResponse<BaseResult> resp = new ReleaseResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    /**
     * Tears down synchronously in a fixed order: PM channel, then AM channel, then the session
     * itself. Unlike release(), nothing is submitted and no result is posted.
     */
    public boolean releaseSyn() {
        session.releasePmChannel();
        session.releaseAmChannel();
        session.releaseSession();
        return true;
    }

    public boolean releasePmChannel() {
        BaseResponse<BaseResult> resp = new ReleasePmChannelResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean releaseAmChannel() {
        BaseResponse<BaseResult> resp = new ReleaseAmChannelResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    /**
     * Static search that needs no session. The native call returns a device count, then each index
     * from 0 to count-1 fills its own LanDevice. For example, a count of 3 yields devices 0, 1 and
     * 2 in that order, and a count of zero or less gives an empty list.
     */
    public static List<LanDevice> searchLanDevice(String devType, int timeout) {
        List<LanDevice> lds = new ArrayList<>();
        int count = LanSession.NativeLanSearchDevice(devType, timeout);
        for (int i = 0; i < count; i++) {
            LanDevice lanDevice = new LanDevice();
            // LanGetDeviceBySearch fills the passed object in place, so a new LanDevice is created
            // for each index. Otherwise every list entry would be the same object.
            LanSession.LanGetDeviceBySearch(i, lanDevice);
            lds.add(lanDevice);
        }
        return lds;
    }

    /**
     * 开启视频
     *
     * @param iAvFrameCallback 显示接口
     * @return
     */
    public boolean startVideo(OnAvFrameCallback iAvFrameCallback) {
        // The callback is put into the set before the start request is submitted.
        addStreamCallback(iAvFrameCallback);
        BaseResponse<BaseResult> resp = new StartVideoResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    /**
     * 关闭视频
     *
     * @return
     */
    public boolean stopVideo(OnAvFrameCallback iAvFrameCallback) {
        // The stop request goes out only when removeStreamCallback returns true. Otherwise nothing
        // is sent, and true is returned either way.
        if (removeStreamCallback(iAvFrameCallback)) {
            BaseResponse<BaseResult> resp = new StopVideoResponse(session) {
                @Override
                public void onResponseResult(BaseResult result) {
                    postResult(result);
                }
            };
            submit(resp);
        }
        return true;
    }

    /**
     * 关闭视频
     *
     * @return
     */
    public boolean stopVideo() {
        // Drops every registered frame callback at once, then always submits the stop request. The
        // other overload stops only when removeStreamCallback returns true.
        frameCallbackSet.clear();
        BaseResponse<BaseResult> resp = new StopVideoResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setVideoQuality(int videoQuailty) {
        BaseResponse<BaseResult> resp = new SetVideoQualityResponse(session, videoQuailty) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean startAudio() {
        // Audio is started by its own request, and unlike startVideo no callback is registered
        // here.
        BaseResponse<BaseResult> resp = new StartAudioResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean stopAudio() {
        BaseResponse<BaseResult> resp = new StopAudioResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean ptz(PtzCmd ptzCmd) {
        // The enum is reduced to its int value, which is the form the response takes.
        BaseResponse<BaseResult> resp = new PtzCtrlResponse(session, ptzCmd.value()) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean getDeviceWifiInfo() {
        // The Wi-Fi details come back as a GetDeviceWifiInfoResult through postResult, not as the
        // return value.
        BaseResponse<GetDeviceWifiInfoResult> resp = new GetDeviceWifiInfoResponse(session) {
            @Override
            public void onResponseResult(GetDeviceWifiInfoResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setDeviceWifi(String ssid, String pwd, int signalLevel) {
        // Uses the same response as setDeviceAp, differing only in the last argument: 11 here, 10
        // there. setDeviceWifiSyn also passes 11.
        BaseResponse<BaseResult> resp = new SetDeviceWifiInfoResponse(session, ssid, pwd, signalLevel, 11) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setDeviceWifiSyn(String ssid, String pwd, int signalLevel) {
        // Synchronous variant. It returns false without sending anything when checkPmChannel gives
        // a negative channel, and true only when the native call returns 0; any other code gives
        // false.
        boolean flag = false;
        int channel = session.checkPmChannel();
        if (channel >= 0) {
            // WifiInfo holds only the ssid, password and signal level, and the 11 goes to the
            // native call as a separate argument.
            WifiInfo wifiInfo = new WifiInfo();
            wifiInfo.setWifiSsid(ssid);
            wifiInfo.setPassword(pwd);
            wifiInfo.setSignalLevel(signalLevel);
            // Runs on the caller's thread and holds it for as long as the native call takes.
            int ret = session.NativeSetWifiInfo(channel, wifiInfo, 11);
            if (ret == 0) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean setDeviceAp(String ssid, String pwd, int signalLevel) {
        BaseResponse<BaseResult> resp = new SetDeviceWifiInfoResponse(session, ssid, pwd, signalLevel, 10) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean getTemp() {
        BaseResponse<GetTempResult> resp = new GetTempResponse(session) {
            @Override
            public void onResponseResult(GetTempResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setMotionSwitch(SwitchStatus switchStatus, Level level) {
        // Both enums are reduced to their int values before the response is built.
        BaseResponse<BaseResult> resp = new SetMotionSwitchResponse(session, switchStatus.value(), level.value()) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean resetFactory() {
        BaseResponse<BaseResult> resp = new ResetFactoryResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean transmit(String data) {
        // Asynchronous form of transmitSyn. The device's reply arrives as a TransmitResult through
        // postResult.
        BaseResponse<TransmitResult> resp = new TransmitResponse(session, data) {
            @Override
            public void onResponseResult(TransmitResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public TransmitResult transmitSyn(String data) {
        // An out-parameter that the native call fills with the reply string.
        DataCarrier dataCarrier = new DataCarrier();
        // Synchronous transmit on the caller's thread. The native call gets the channel from
        // checkPmChannel, and its error code is paired with the carrier's strData in the
        // TransmitResult.
        int errorCode = session.NativeTransmit(session.checkPmChannel(), data, dataCarrier);
        return new TransmitResult(errorCode, dataCarrier.strData);
    }

    public boolean startDownload(String remoteFileName, String localPath) {
        // The remote name and the local save path travel together in one DownloadInfo.
        // stopDownload builds the same structure from its own arguments.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFilename(remoteFileName);
        downloadInfo.setSavepath(localPath);
        BaseResponse<BaseResult> resp = new StartDownLoadResponse(session, downloadInfo) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean stopDownload(String name, String savePath) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFilename(name);
        downloadInfo.setSavepath(savePath);
        BaseResponse<BaseResult> resp = new StopDownloadResponse(session, downloadInfo) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean getFileListForDay(String day, int type) {
        // The day and month list requests differ only in the extra type argument, and each result
        // comes back as its own result type through postResult.
        BaseResponse<GetFileListForDayResult> resp = new GetFileListForDayResponse(session,
                day, type) {
            @Override
            public void onResponseResult(GetFileListForDayResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean getFileListForMonth(String day) {
        BaseResponse<GetFileListForMonthResult> resp = new GetFileListForMonthResponse(session,
                day) {
            @Override
            public void onResponseResult(GetFileListForMonthResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }


    public boolean setAudioSwitch(int audioSwitch, int audioLevel) {
        BaseResponse<BaseResult> resp = new SetAudioSwitchResponse(session, audioSwitch, audioLevel) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setTempSwitch(int tempSwitch, int unitSwitch, String overTemp, String lowTemp) {
        // The temperature thresholds are passed as strings, exactly as given, together with the
        // two switch ints.
        BaseResponse<BaseResult> resp = new SetTempSwitchResponse(session, tempSwitch,
                unitSwitch, overTemp, lowTemp) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setElectricitySwitch(int electricitySwitch) {
        BaseResponse<BaseResult> resp = new SetElectricitySwitchResponse(session, electricitySwitch) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean getDevAttr() {
        BaseResponse<GetDevAttrResult> resp = new GetDevAttrResponse(session) {
            @Override
            public void onResponseResult(GetDevAttrResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setDefaultAlarmRing(int alarmRing) {
        // The ring and control values are ints passed through unchanged; this class does not check
        // their range.
        BaseResponse<BaseResult> resp = new SetDefaultAlarmRingResponse(session, alarmRing) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean ctrlCurAlarmRing(int ctrlCmd) {
        BaseResponse<BaseResult> resp = new CtrlCurAlarmRingResponse(session, ctrlCmd) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean startSpeak() {
        BaseResponse<BaseResult> resp = new StartSpeakResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean stopSpeak() {
        BaseResponse<BaseResult> resp = new StopSpeakResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }
    public boolean sendSpeakData(byte[] data,int len) {
        // Unlike the other commands, this response is not submitted. run() is called directly, so
        // its work happens on the caller's thread before this method returns. data and len go to
        // the response unchanged.
        BaseResponse<BaseResult> resp = new SendSpeakDataResponse(session,data,len) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        resp.run();
        return true;
    }


    public boolean deleteFile(String filepath) {
        BaseResponse<BaseResult> resp = new DeleteFileResponse(session,filepath) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean getVideoBrightness() {
        // Reading and writing the brightness are separate requests, and the value read arrives as
        // a GetVideoBrightnessResult through postResult.
        BaseResponse<GetVideoBrightnessResult> resp = new GetVideoBrightnessResponse(session) {
            @Override
            public void onResponseResult(GetVideoBrightnessResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setVideoBrightness(int brightness) {
        BaseResponse<BaseResult> resp = new SetVideoBrightnessResponse(session, brightness) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean sysReqLed(int mode, int power) {
        BaseResponse<BaseResult> resp = new SysReqLedResponse(session, mode, power) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean sysReqRecord(int recordSwitch, int recordMode) {
        BaseResponse<BaseResult> resp = new SysReqRecordResponse(session, recordSwitch, recordMode) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean sysReqShutdown(int poweroffMode) {
        BaseResponse<BaseResult> resp = new SysReqShutdownResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean devTakePhoto(int takePhotoMode) {
        BaseResponse<BaseResult> resp = new DevTakePhotoResponse(session) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean calibrationTime(int timeZone, String date, String time) {
        BaseResponse<BaseResult> resp = new CalibrationTimeResponse(session, date, time) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }

    public boolean setWifiNew(int wifiType, String ssid, String pws) {
        BaseResponse<BaseResult> resp = new SetWifiNewResponse(session, ssid, pws) {
            @Override
            public void onResponseResult(BaseResult result) {
                postResult(result);
            }
        };
        submit(resp);
        return true;
    }




}

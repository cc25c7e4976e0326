/*
 * Declares the callbacks a presenter uses to drive the rear-camera screen: device search and
 * connection state, recording and capture results, settings edit results and decoded video frames.
 */
package com.zaldefen.bikewificam.ui;

public interface IRearView {

    void showLanDeviceUnSearchedView();
    void showLanDeviceSearchedView();
    void changeConnectState(boolean isConnect);
    void checkDateErrorInfo(String msg);
    void showRecordView(boolean isRecord, boolean isSuccess, String videoPath);
    void showCaptureFinishView(String picPath);
    void updateRecordTime(String time);
    void modifySuccess();
    void modifyFailed();
    void pushVideoData(byte[] dataYUV, int width, int height);
    void hasHose(boolean hsaHose);
}

package com.zaldefen.lan.entity;

/**
 * One audio or video frame of the device's stream. data holds exactly the payload, dataLen bytes.
 */
public class AvFrame {
    public int nAVType;
    public boolean nIFrame;
    /** Frames per second for video, the sample rate for audio. */
    public int dwFrameRate;
    /** The device's time stamp in milliseconds. */
    public int dwTimeStamp;
    /** When the frame reached this side, in milliseconds. */
    public long lanTimeStamp;
    public int dwSize;
    public byte[] data;
    public int dataLen;
}

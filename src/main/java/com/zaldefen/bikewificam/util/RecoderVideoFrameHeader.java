/*
 * Builds the 32-byte little-endian header that MainVM's putFrame puts in front of each frame
 * before passing it to the media player. Both parse overloads write the frame type at offset 4, a
 * video or audio marker at 8 and the rate at 12, and the length at 28. The AvFrame overload also
 * writes the timestamp at 16. Bytes that are not written stay zero.
 */
package com.zaldefen.bikewificam.util;

import android.util.Log;

import com.zaldefen.lan.entity.AvFrame;

public class RecoderVideoFrameHeader {
    public int nAVType;//标识是否是音频
    public int dwSize;//帧大小
    public int lTMStamp;    //时间戳
    public int nIFrame;    //标识是否是关键帧	0：不是关键帧，1：i帧 2PB帧,50:g711帧

    public int gs_frameRate_samplingRate;
    public int gs_video_cap;
    public int gs_reserved;

    public static byte[] parse(int fps_smapleRate, int datalen, boolean isVideo, boolean isIFrame) {
        byte[] recordHeader = new byte[32];
        // A video key frame gives 1, any other video frame 2, and audio 50, whatever the frame's
        // bytes hold.
        int nFrameType = isVideo ? (isIFrame ? 1 : 2) : 50;
        System.arraycopy(Packet.intToByteArray_Little(nFrameType), 0, recordHeader, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(isVideo ? 11 : 51), 0, recordHeader, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(fps_smapleRate), 0, recordHeader, 12, 4);
        System.arraycopy(Packet.intToByteArray_Little(datalen), 0, recordHeader, 28, 4);

        return recordHeader;
    }

    public static byte[] parse(AvFrame avFrame, boolean isVideo) {
        byte[] recordHeader = new byte[32];
        int nFrameType = isVideo ? (avFrame.nIFrame ? 1 : 2) : 50;
        System.arraycopy(Packet.intToByteArray_Little(nFrameType), 0, recordHeader, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(isVideo ? 11 : 51), 0, recordHeader, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(avFrame.dwFrameRate), 0, recordHeader, 12, 4);
        System.arraycopy(Packet.intToByteArray_Little(avFrame.dwTimeStamp), 0, recordHeader, 16, 4);
        // This length is data.length, not dataLen, so a 4096-byte buffer with dataLen 3000 is
        // marked 4096.
        System.arraycopy(Packet.intToByteArray_Little(avFrame.data.length), 0, recordHeader, 28, 4);

        Log.d("HeaderParse", "data.length=" + avFrame.data.length + ",dataLen=" + avFrame.dataLen + ",dwTimeStamp=" + avFrame.dwTimeStamp + ",dwFrameRate=" + avFrame.dwFrameRate + ",lanTimeStamp=" + avFrame.lanTimeStamp + ",dwSize=" + avFrame.dwSize);

        return recordHeader;
    }

}

package com.zaldefen.lan.callback;

import com.zaldefen.lan.entity.AvFrame;

/**
 * Receives the audio and video frames of a started stream, on the stream's own thread.
 */
public interface OnAvFrameCallback {
    void onAvFrame(AvFrame avFrame);
}

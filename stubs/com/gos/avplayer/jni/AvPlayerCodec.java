/*
 * Stand-in for the native player SDK's callback interfaces.
 */
package com.gos.avplayer.jni;

import com.gos.avplayer.contact.DecType;
import com.gos.avplayer.contact.RecEventType;

public class AvPlayerCodec {

    /**
     * A decoded frame: width and height are set for video; sampleRate and channels for audio.
     */
    public interface OnDecCallBack {
        void decCallBack(DecType decType, byte[] data, int dataSize, int width, int height, int timeStamp,
                int sampleRate, int channels, int frameNo, String mark);
    }

    /**
     * Progress of a recording: data is the whole seconds recorded so far.
     */
    public interface OnRecCallBack {
        void recCallBack(RecEventType type, long data, long reserved);
    }
}

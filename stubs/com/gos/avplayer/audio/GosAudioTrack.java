/*
 * Replaces the native player SDK's GosAudioTrack: plays PCM through android.media.AudioTrack in stream mode.
 */
package com.gos.avplayer.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class GosAudioTrack {
    private final AudioTrack track;

    /** Creates a mono 16-bit track at sampleRate; the other arguments are ignored. */
    public GosAudioTrack(int sampleRate, int channelType, int bitType) {
        int ch = AudioFormat.CHANNEL_OUT_MONO, enc = AudioFormat.ENCODING_PCM_16BIT;
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, ch, enc,
                AudioTrack.getMinBufferSize(sampleRate, ch, enc), AudioTrack.MODE_STREAM);
    }

    /** Starts playback. */
    public void play() {
        track.play();
    }

    /** Stops playback. */
    public void stop() {
        track.stop();
    }

    /** Frees the track. */
    public void release() {
        track.release();
    }

    /** Writes len bytes of PCM; blocks while the buffer is full. */
    public void write(byte[] data, int len) {
        track.write(data, 0, len);
    }
}

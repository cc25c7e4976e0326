/*
 * Replaces the native player SDK's GosAudioTrack: plays PCM through android.media.AudioTrack in stream mode.
 */
package com.gos.avplayer.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class GosAudioTrack {
    private AudioTrack track;

    /**
     * Creates the track. channelType 0 is mono (1 stereo); bitType 0 is 16-bit PCM (1 8-bit).
     * A sample rate of 0 or less means 8000 Hz.
     */
    public GosAudioTrack(int sampleRate, int channelType, int bitType) {
        int rate = sampleRate > 0 ? sampleRate : 8000;
        int channels = channelType == 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = bitType == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int size = Math.max(AudioTrack.getMinBufferSize(rate, channels, encoding), 8192);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channels, encoding, size, AudioTrack.MODE_STREAM);
    }

    /** Starts playback. */
    public synchronized void play() {
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
        }
    }

    /** Stops playback. */
    public synchronized void stop() {
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                // Not playing.
            }
        }
    }

    /** Frees the track; later calls do nothing. */
    public synchronized void release() {
        if (track != null) {
            track.release();
            track = null;
        }
    }

    /** Writes len bytes of PCM; blocks while the buffer is full. */
    public synchronized void write(byte[] data, int len) {
        if (track != null && data != null && len > 0) {
            track.write(data, 0, Math.min(len, data.length));
        }
    }
}

/*
 * Stand-in for the native player SDK's decode type: what the player hands to OnDecCallBack.
 */
package com.gos.avplayer.contact;

public enum DecType {
    /** Video as I420: the Y plane, then U, then V. */
    YUV420,
    /** Audio as 16-bit little-endian PCM. */
    AUDIO
}

/*
 * Stand-in for the native player SDK's buffer type: the cache that putFrame fills.
 */
package com.gos.avplayer.contact;

public enum BufferCacheType {
    /** Frames of a live stream, decoded in the order they are put. */
    StreamCache
}

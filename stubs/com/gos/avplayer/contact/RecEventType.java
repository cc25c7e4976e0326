/*
 * Stand-in for the native player SDK's record event type.
 */
package com.gos.avplayer.contact;

public enum RecEventType {
    /** The recorded time grew; the value is the whole seconds recorded so far. */
    RecTime
}

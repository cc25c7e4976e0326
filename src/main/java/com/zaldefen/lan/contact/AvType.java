/*
 * Two plain int constants, video 0 and audio 1, compared by value.
 */
package com.zaldefen.lan.contact;

/**
 * Values of AvFrame.nAVType.
 */
public class AvType {
    public static final int VIDEO = 0;
    public static final int AUDIO = 1;
}

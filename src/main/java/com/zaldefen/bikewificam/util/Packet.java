package com.zaldefen.bikewificam.util;

public class Packet {

    /**
     * The four bytes of value, lowest first.
     */
    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}

/*
 * Flip and mirror commands; value() returns their int codes 1 and 2.
 */
package com.zaldefen.lan.contact;

public enum PtzCmd {
    PTZ_FLIP(1), PTZ_MIRROR(2);

    private final int value;

    PtzCmd(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

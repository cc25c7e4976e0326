/*
 * Off and on states; value() returns their int codes 0 and 1.
 */
package com.zaldefen.lan.contact;

public enum SwitchStatus {
    OFF(0), ON(1);

    private final int value;

    SwitchStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

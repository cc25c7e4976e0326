/*
 * Three levels; value() returns their int codes 0, 1 and 2.
 */
package com.zaldefen.lan.contact;

public enum Level {
    LOW(0), MIDDLE(1), HIGH(2);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

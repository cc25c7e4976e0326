/*
 * Unlike the get results, it takes its code at construction instead of starting at -1, and its
 * reply text never changes afterwards.
 */
package com.zaldefen.lan.result;

/**
 * The device's answer to transmitted text.
 */
public class TransmitResult extends BaseResult {
    private final String data;

    public TransmitResult(int responseCode, String data) {
        super(PlatCmd.transmit, responseCode);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}

package com.zaldefen.lan.result;

/**
 * The device's temperature reading and its temperature alarm settings.
 */
public class GetTempResult extends BaseResult {
    public int tempSwitch;
    /** 0 for Celsius, 1 for Fahrenheit; the temperatures are given in that unit. */
    public int unitSwitch;
    public String curTemp;
    public String overTemp;
    public String lowTemp;

    public GetTempResult() {
        super(PlatCmd.getTemp, -1);
    }
}

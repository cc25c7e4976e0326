/*
 * A getDevAttr result with public fields for direct filling. The code starts at -1 rather than 0,
 * so an unfilled result never reads as success.
 */
package com.zaldefen.lan.result;

/**
 * The device's identity and settings.
 */
public class GetDevAttrResult extends BaseResult {
    public String devType;
    public String devId;
    public int videoQuality;
    public int audioSwitch;
    public int audioLevel;
    public int motionSwitch;
    public int motionLevel;
    public int electricitySwitch;
    public int alarmRing;

    public GetDevAttrResult() {
        super(PlatCmd.getDevAttr, -1);
    }
}

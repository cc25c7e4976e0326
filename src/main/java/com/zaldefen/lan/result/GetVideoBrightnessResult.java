/*
 * A getVideoBrightness result whose code stays -1 until it is set.
 */
package com.zaldefen.lan.result;

public class GetVideoBrightnessResult extends BaseResult {
    public int brightness;

    public GetVideoBrightnessResult() {
        super(PlatCmd.getVideoBrightness, -1);
    }
}

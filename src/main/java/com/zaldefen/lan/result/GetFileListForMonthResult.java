package com.zaldefen.lan.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The days (yyyyMMdd) of one month on which the device has files.
 */
public class GetFileListForMonthResult extends BaseResult {
    public final List<String> dayList = new ArrayList<>();

    public GetFileListForMonthResult() {
        super(PlatCmd.getFileListForMonth, -1);
    }
}

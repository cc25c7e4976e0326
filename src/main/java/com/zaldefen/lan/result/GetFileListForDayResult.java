package com.zaldefen.lan.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the device's files of one day, oldest first.
 */
public class GetFileListForDayResult extends BaseResult {
    public final List<String> fileList = new ArrayList<>();

    public GetFileListForDayResult() {
        super(PlatCmd.getFileListForDay, -1);
    }
}

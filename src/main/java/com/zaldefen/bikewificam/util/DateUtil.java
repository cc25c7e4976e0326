package com.zaldefen.bikewificam.util;

import java.util.Locale;

public class DateUtil {

    /**
     * mm:ss of a recorded time in whole seconds, as the player reports it; 75 gives "01:15".
     */
    public static String getTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

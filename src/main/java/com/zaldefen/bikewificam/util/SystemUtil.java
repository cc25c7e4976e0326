package com.zaldefen.bikewificam.util;

import android.os.Build;

public class SystemUtil {

    /**
     * "sys_emui" on the makers' phones that run EMUI, otherwise "sys_other".
     */
    public static String getSystem() {
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
            return "sys_emui";
        }
        return "sys_other";
    }
}

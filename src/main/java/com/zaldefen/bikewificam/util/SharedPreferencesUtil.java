package com.zaldefen.bikewificam.util;

import android.content.Context;

import com.zaldefen.bikewificam.MirrorApp;

/**
 * The app's saved settings, all in one preferences file.
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "bike_wifi_cam";

    /**
     * The stored int, or defValue when it is not set.
     */
    public static int getInt(String key, int defValue) {
        return MirrorApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static class SpreContant {
        /**
         * Where captures are saved: 2 (the default) lists every file by its time.
         */
        public static final String SP_SAVE_PATH_TYPE = "sp_save_path_type";
    }
}

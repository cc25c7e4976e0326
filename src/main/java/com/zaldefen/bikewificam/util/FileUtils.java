package com.zaldefen.bikewificam.util;

import android.os.Environment;

import com.zaldefen.bikewificam.MirrorApp;

import java.io.File;

/**
 * Where photos and recordings are saved.
 */
public class FileUtils {

    public static String getPicDir() {
        return getDir(Environment.DIRECTORY_PICTURES);
    }

    public static String getRecordDir() {
        return getDir(Environment.DIRECTORY_MOVIES);
    }

    /**
     * The app's own external folder of that type, made when missing.
     */
    private static String getDir(String type) {
        File dir = MirrorApp.getInstance().getExternalFilesDir(type);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

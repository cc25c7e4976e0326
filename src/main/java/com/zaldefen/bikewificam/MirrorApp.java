package com.zaldefen.bikewificam;

import android.app.Application;

import com.zaldefen.lan.LanDevice;

/**
 * The application. It holds the camera that was last found, for every screen to use.
 */
public class MirrorApp extends Application {
    private static MirrorApp instance;
    public LanDevice lanDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MirrorApp getInstance() {
        return instance;
    }
}

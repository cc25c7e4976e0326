package com.zaldefen.bikewificam;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zaldefen.bikewificam.views.video.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and starts: the phone's Wi-Fi, storage permission, and time passing
 * on the main looper while the stand-ins' threads run.
 */
public class Host {

    /** Wi-Fi up with this SSID, or down when ssid is null; screens hear of it by broadcast. */
    public static void wifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ssid == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (ssid != null) {
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setSSID(ssid);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void grantStorage(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Lets ms pass, real and on the main looper. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            step();
        }
    }

    /** Lets time pass until the condition holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void step() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The I420 frame the video view last handed to its renderer, or null. */
    public static byte[] frame(VideoView videoView) {
        return (byte[]) field(videoView, "mGlRenderer", "frame");
    }

    /** The frame's width and height. */
    public static String frameSize(VideoView videoView) {
        return field(videoView, "mGlRenderer", "videoWidth") + "x" + field(videoView, "mGlRenderer", "videoHeight");
    }

    /** The luma at x, y of the last frame of a 320-wide picture. */
    public static int luma(VideoView videoView, int x, int y) {
        return frame(videoView)[y * 320 + x] & 0xFF;
    }

    public static float rendererScale(VideoView videoView) {
        return (Float) field(videoView, "mGlRenderer", "scale");
    }

    private static Object field(Object owner, String... names) {
        try {
            for (String name : names) {
                Field field = owner.getClass().getDeclaredField(name);
                field.setAccessible(true);
                owner = field.get(owner);
            }
            return owner;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Exercises SettingActivityCM, which shows and changes the camera's Wi-Fi name and password over
 * the LAN session. The first test reaches the screen from RearViewActivity's option button, using
 * the intent that screen started. It compares the filled fields with what the session reports,
 * then saves a new pair and expects a success toast, a finished screen and the camera reporting
 * the new values. The second test covers opening with no device, the input checks in their order,
 * and a failed save after the native library is shut down. RearViewPresenter.unInit runs after
 * each test.
 */
package com.zaldefen.bikewificam.ui.setting;

import android.widget.EditText;

import com.zaldefen.bikewificam.Host;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.presenter.RearViewPresenter;
import com.zaldefen.bikewificam.ui.RearViewActivity;
import com.zaldefen.lan.LanConnection;
import com.zaldefen.lan.contact.DevType;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.jni.LanSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's Wi-Fi settings screen, opened from the rear-view screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        RearViewPresenter.unInit();
    }

    /**
     * Reads the camera's list straight from the session, bypassing the screen, on the channel
     * checkPmChannel returns; entry 0 holds the pair the screen shows.
     */
    private static List<WifiInfo> cameraWifi() {
        LanSession session = MirrorApp.getInstance().lanDevice.getConnection().session;
        List<WifiInfo> wifi = new ArrayList<>();
        session.NativeGetWifiInfo(session.checkPmChannel(), wifi);
        return wifi;
    }

    /**
     * Fills both fields and presses done; outcomes are read from the latest toast.
     */
    private static void done(SettingActivityCM setting, String ssid, String password) {
        ((EditText) setting.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) setting.findViewById(R.id.et_pass_word)).setText(password);
        setting.findViewById(R.id.btn_title_bar_done).performClick();
    }

    @Test
    public void opensWithTheCamerasWifiAndANewPairReachesIt() {
        Host.wifi("GD845H_cam");
        RearViewActivity rear = Robolectric.buildActivity(RearViewActivity.class).setup().get();
        rear.findViewById(R.id.buttonOption).performClick();
        // Building from the started intent gives the setting screen the same extras it gets in the
        // app.
        ActivityController<SettingActivityCM> controller = Robolectric.buildActivity(SettingActivityCM.class,
                shadowOf(rear).getNextStartedActivity()).setup();
        SettingActivityCM setting = controller.get();
        EditText ssid = setting.findViewById(R.id.et_ssid);
        WifiInfo current = cameraWifi().get(0);
        // The fields are filled after setup returns, so the test waits for the name before
        // checking the password.
        Host.waitFor("fields filled", () -> current.getWifiSsid().equals(ssid.getText().toString()));
        assertEquals(current.getPassword(), ((EditText) setting.findViewById(R.id.et_pass_word)).getText().toString());

        // A full background and return cycle runs before saving, so the save is checked on a
        // screen that was paused, stopped and restarted.
        controller.pause().stop().restart().resume();
        done(setting, "GD845H_bike", "bike-2026");
        // A successful save closes the screen and shows edit_success, and the session then reports
        // the new name and password in entry 0.
        Host.waitFor("closed", setting::isFinishing);
        assertEquals(setting.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("GD845H_bike", cameraWifi().get(0).getWifiSsid());
        assertEquals("bike-2026", cameraWifi().get(0).getPassword());
    }

    @Test
    public void refusesBadPairsShowsTheFailureCodeAndClosesWithoutACamera() {
        LanSession.NativeInit(true);
        // With the library up but no device set on MirrorApp, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(SettingActivityCM.class).setup().get().isFinishing());
        // The first device found becomes the app's device, so the next screen stays open.
        MirrorApp.getInstance().lanDevice = LanConnection.searchLanDevice(DevType.ALL, 100).get(0);
        SettingActivityCM setting = Robolectric.buildActivity(SettingActivityCM.class).setup().get();
        Host.run(300);
        // Each check fires in turn: a one-space name counts as empty, an empty password is
        // refused, and seven characters is too short, while eight passes below.
        done(setting, " ", "12345678");
        assertEquals(setting.getString(R.string.ssid_un_empty), ShadowToast.getTextOfLatestToast());
        done(setting, "cam", "");
        assertEquals(setting.getString(R.string.psw_can_not_empty), ShadowToast.getTextOfLatestToast());
        done(setting, "cam", "1234567");
        assertEquals(setting.getString(R.string.psw_length_), ShadowToast.getTextOfLatestToast());

        // With the native library shut down the save fails with a negative code in the toast, and
        // the screen stays open until back is pressed.
        LanSession.NativeUninit();
        done(setting, "cam", "12345678");
        Host.waitFor("failure", () -> ShadowToast.getTextOfLatestToast().startsWith(setting.getString(R.string.edit_falied) + ",code=-"));
        assertFalse(setting.isFinishing());
        setting.findViewById(R.id.btn_title_bar_back).performClick();
        assertTrue(setting.isFinishing());
    }
}

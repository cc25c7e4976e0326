/*
 * Exercises LanConnection with the native session started in each setUp and shut down in each
 * tearDown. Results come back through OnEventCallback, which stores them in results by PlatCmd.
 * await blocks until a result for a command is present, then removes it, so a later call with the
 * same command can be awaited afresh. Because there is one slot per command, an unawaited result
 * is replaced by a later one for the same command. The tests issue many calls before awaiting any,
 * so the order of answers does not matter. They cover the full command set with read-backs of
 * earlier writes, device search by type, video frames shared by several consumers, and the
 * blocking Syn calls.
 */
package com.zaldefen.lan;

import com.zaldefen.bikewificam.Host;
import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.contact.AvType;
import com.zaldefen.lan.contact.DevType;
import com.zaldefen.lan.contact.Level;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.contact.SwitchStatus;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.lan.result.GetDevAttrResult;
import com.zaldefen.lan.result.GetDeviceWifiInfoResult;
import com.zaldefen.lan.result.GetFileListForDayResult;
import com.zaldefen.lan.result.GetFileListForMonthResult;
import com.zaldefen.lan.result.GetTempResult;
import com.zaldefen.lan.result.GetVideoBrightnessResult;
import com.zaldefen.lan.result.TransmitResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Every LanConnection call against the camera stand-in, and the rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LanConnectionTest {
    private final Map<PlatCmd, BaseResult> results = new EnumMap<>(PlatCmd.class);
    private LanDevice device;
    private LanConnection connection;

    @Before
    public void setUp() {
        LanSession.NativeInit(true);
        // Takes the first device a DevType.ALL search returns; its connection carries every later
        // call.
        device = LanConnection.searchLanDevice(DevType.ALL, 100).get(0);
        connection = device.getConnection();
        connection.registerOnEventCallback(new OnEventCallback() {
            @Override
            public void onEventResult(LanDevice lanDevice, BaseResult result) {
                // Each result must name the very device object the search returned.
                assertSame(device, lanDevice);
                results.put(result.getPlatCmd(), result);
            }

            @Override
            public void onEvent(LanDevice lanDevice, int eventType, int eventSubType, String data) {
            }
        });
    }

    @After
    public void tearDown() {
        LanSession.NativeUninit();
    }

    /**
     * The caller picks the result type, for example GetTempResult; a mismatch fails with a
     * ClassCastException where the value is assigned.
     */
    @SuppressWarnings("unchecked")
    private <T extends BaseResult> T await(PlatCmd platCmd) {
        Host.waitFor(platCmd.name(), () -> results.containsKey(platCmd));
        return (T) results.remove(platCmd);
    }

    @Test
    public void everyCallReachesTheCameraAndItsResultComesBack() {
        // The day query takes the full yyyyMMdd string, and the month query its first six
        // characters.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        connection.connect();
        // All setters run before the getters, so the reads below return these values: AP name in
        // wifi entry 0, station name in entry 1, brightness 70, temperature switch 1 with "40",
        // motion HIGH, quality 2 and alarm ring 2.
        connection.setDeviceAp("GD845H_test", "abcdefgh", 0);
        connection.setDeviceWifi("home", "password", 2);
        connection.setVideoBrightness(70);
        connection.setTempSwitch(1, 0, "40", "5");
        connection.setMotionSwitch(SwitchStatus.ON, Level.HIGH);
        connection.setVideoQuality(2);
        connection.setAudioSwitch(1, 3);
        connection.setElectricitySwitch(1);
        connection.setDefaultAlarmRing(2);
        connection.devTakePhoto(0);
        connection.getDeviceWifiInfo();
        connection.getVideoBrightness();
        connection.getTemp();
        connection.getDevAttr();
        connection.getFileListForDay(today, 1);
        connection.getFileListForMonth(today.substring(0, 6));
        connection.transmit("{\"cmd\":1}");
        for (PlatCmd platCmd : new PlatCmd[]{PlatCmd.connect, PlatCmd.setDeviceAp, PlatCmd.setDeviceWifi,
                PlatCmd.setVideoBrightness, PlatCmd.setTempSwitch, PlatCmd.setMotionSwitch, PlatCmd.setVideoQuality,
                PlatCmd.setAudioSwitch, PlatCmd.setElectricitySwitch, PlatCmd.setDefaultAlarmRing, PlatCmd.devTakePhoto}) {
            // The command name is the assertion message, so a failure says which call failed.
            assertEquals(platCmd.name(), 0, await(platCmd).getResponseCode());
        }
        GetDeviceWifiInfoResult wifi = await(PlatCmd.getDeviceWifiInfo);
        assertEquals("GD845H_test", wifi.getWifiInfoList().get(0).getWifiSsid());
        assertEquals("home", wifi.getWifiInfoList().get(1).getWifiSsid());
        assertEquals(70, this.<GetVideoBrightnessResult>await(PlatCmd.getVideoBrightness).brightness);
        GetTempResult temp = await(PlatCmd.getTemp);
        assertEquals(1, temp.tempSwitch);
        assertEquals("40", temp.overTemp);
        GetDevAttrResult attr = await(PlatCmd.getDevAttr);
        assertEquals(Level.HIGH.value(), attr.motionLevel);
        assertEquals(2, attr.videoQuality);
        assertEquals(2, attr.alarmRing);
        List<String> photos = this.<GetFileListForDayResult>await(PlatCmd.getFileListForDay).fileList;
        // The photo taken by devTakePhoto(0) ends the day list for type 1.
        assertTrue(photos.get(photos.size() - 1).endsWith(".jpg"));
        assertTrue(this.<GetFileListForMonthResult>await(PlatCmd.getFileListForMonth).dayList.contains(today));
        assertEquals("{\"cmd\":1}", this.<TransmitResult>await(PlatCmd.transmit).getData());

        String photo = photos.get(photos.size() - 1);
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), photo);
        // Download, stop and delete go out back to back, yet the download still completes with a
        // non-empty file and the delete succeeds.
        connection.startDownload(photo, local.getPath());
        connection.stopDownload(photo, local.getPath());
        connection.deleteFile(photo);
        assertEquals(0, await(PlatCmd.startDownload).getResponseCode());
        assertTrue(local.length() > 0);
        assertEquals(0, await(PlatCmd.deleteFile).getResponseCode());
        // Deleting the same name a second time yields a negative code.
        connection.deleteFile(photo);
        assertTrue(await(PlatCmd.deleteFile).getResponseCode() < 0);

        // One start and stop of recording leaves exactly one entry in the type 2 day list.
        connection.sysReqRecord(1, 1);
        connection.sysReqRecord(0, 1);
        connection.getFileListForDay(today, 2);
        assertEquals(1, this.<GetFileListForDayResult>await(PlatCmd.getFileListForDay).fileList.size());

        // Speak data before startSpeak is refused with a negative code; that result is awaited and
        // removed, so the loop below sees the later, successful send.
        connection.sendSpeakData(new byte[8], 8);
        assertTrue(await(PlatCmd.sendSpeakData).getResponseCode() < 0);
        connection.startSpeak();
        assertEquals(0, await(PlatCmd.startSpeak).getResponseCode());
        connection.sendSpeakData(new byte[8], 8);
        connection.stopSpeak();
        connection.ctrlCurAlarmRing(1);
        connection.sysReqLed(0, 1);
        connection.calibrationTime(8, "2026-01-02", "03:04:05");
        connection.setWifiNew(0, "road", "12345678");
        connection.startAudio();
        connection.stopAudio();
        // Both flips report under PlatCmd.ptzCtrl, and the single slot keeps one, which the loop
        // awaits once.
        connection.ptz(PtzCmd.PTZ_FLIP);
        connection.ptz(PtzCmd.PTZ_FLIP);
        connection.sysReqShutdown(0);
        connection.resetFactory();
        connection.releasePmChannel();
        connection.releaseAmChannel();
        connection.release();
        for (PlatCmd platCmd : new PlatCmd[]{PlatCmd.sendSpeakData, PlatCmd.stopSpeak,
                PlatCmd.ctrlCurAlarmRing, PlatCmd.sysReqLed, PlatCmd.calibrationTime, PlatCmd.setWifiNew,
                PlatCmd.startAudio, PlatCmd.stopAudio, PlatCmd.ptzCtrl, PlatCmd.sysReqShutdown, PlatCmd.resetFactory,
                PlatCmd.releasePmChannel, PlatCmd.releaseAmChannel, PlatCmd.release}) {
            assertEquals(platCmd.name(), 0, await(platCmd).getResponseCode());
        }
    }

    @Test
    public void searchFindsTheCameraByItsTypeOrAllOnly() {
        // Search by DevType.ALL finds one device, a matching type string finds it with that type,
        // and any other type finds none.
        assertEquals(1, LanConnection.searchLanDevice(DevType.ALL, 100).size());
        assertEquals("GD845H", LanConnection.searchLanDevice("GD845H", 100).get(0).szDevType);
        assertTrue(LanConnection.searchLanDevice("GD900", 100).isEmpty());
    }

    @Test
    public void framesFlowAfterStartVideoAndStopGoesOnlyWhenTheLastConsumerLeaves() {
        List<AvFrame> first = new CopyOnWriteArrayList<>();
        List<AvFrame> second = new CopyOnWriteArrayList<>();
        // The two method references are distinct consumers, and stopVideo is handed the same
        // reference that startVideo got.
        OnAvFrameCallback firstConsumer = first::add;
        OnAvFrameCallback secondConsumer = second::add;
        connection.startVideo(firstConsumer);
        connection.startVideo(secondConsumer);
        Host.waitFor("frames", () -> second.size() > 3);
        // The first frame delivered is a video key frame whose dataLen matches its array length.
        assertEquals(AvType.VIDEO, first.get(0).nAVType);
        assertTrue("key frame first", first.get(0).nIFrame);
        assertEquals(first.get(0).dataLen, first.get(0).data.length);

        // Removing the first consumer sends no stopVideo within 500 ms, and the second consumer
        // keeps getting frames.
        connection.stopVideo(firstConsumer);
        Host.run(500);
        assertFalse(results.containsKey(PlatCmd.stopVideo));
        int frames = second.size();
        Host.waitFor("frames after the first left", () -> second.size() > frames + 3);

        // Removing the last consumer sends stopVideo, and no frame arrives after that during the
        // next 300 ms.
        connection.stopVideo(secondConsumer);
        assertEquals(0, await(PlatCmd.stopVideo).getResponseCode());
        int last = second.size();
        Host.run(300);
        assertEquals(last, second.size());
    }

    @Test
    public void blockingCallsAnswerDirectlyAndFailWhenTheLibraryIsDown() {
        // The Syn calls answer as return values instead of through the callback; the name set here
        // shows up as station entry 1 in the next read.
        assertTrue(connection.setDeviceWifiSyn("cafe", "12345678", 1));
        connection.getDeviceWifiInfo();
        GetDeviceWifiInfoResult wifi = await(PlatCmd.getDeviceWifiInfo);
        assertEquals("cafe", wifi.getWifiInfoList().get(1).getWifiSsid());
        TransmitResult answer = connection.transmitSyn("ping");
        assertEquals(0, answer.getResponseCode());
        assertEquals("ping", answer.getData());
        assertTrue(connection.releaseSyn());

        // After the library is shut down the same calls return false, a negative code and null
        // data.
        LanSession.NativeUninit();
        assertFalse(connection.setDeviceWifiSyn("cafe", "12345678", 1));
        assertTrue(connection.transmitSyn("ping").getResponseCode() < 0);
        assertNull(connection.transmitSyn("ping").getData());
    }
}

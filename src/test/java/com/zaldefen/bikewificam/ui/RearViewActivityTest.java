/*
 * Exercises RearViewActivity and its presenter under Robolectric: live video, the online indicator
 * and cover, photos, recordings, mirror and flip, Wi-Fi loss, release, a device event, landscape
 * gestures and presenter helpers. setUp grants storage, brings Wi-Fi up with a GD845H_ SSID and
 * waits for a first frame, so each test begins with video arriving. Tests reach the device through
 * the session of MirrorApp's LanDevice and call its native methods directly to change device
 * state; tearDown calls RearViewPresenter.unInit.
 */
package com.zaldefen.bikewificam.ui;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zaldefen.bikewificam.Host;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.presenter.RearViewPresenter;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.GetVideoBrightnessResult;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rear-view screen as the launcher starts it, against the camera and player stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RearViewActivityTest {
    private ActivityController<RearViewActivity> controller;
    private RearViewActivity activity;

    @Before
    public void setUp() {
        Host.grantStorage(true);
        // Wi-Fi is brought up before the activity is built, so the screen sees the network from
        // its start.
        Host.wifi("GD845H_cam");
        controller = Robolectric.buildActivity(RearViewActivity.class).setup();
        activity = controller.get();
        Host.waitFor("live video", () -> Host.frame(activity.mVideoView) != null);
    }

    @After
    public void tearDown() {
        RearViewPresenter.unInit();
    }

    /**
     * Online is judged by which drawable backs the indicator, with ic_online_pre meaning online.
     */
    private boolean online() {
        return shadowOf(activity.mOnLineImg.getBackground()).getCreatedFromResId() == R.drawable.ic_online_pre;
    }

    /**
     * The session is looked up fresh on each call, so it follows a LanDevice that has been
     * replaced.
     */
    private LanSession session() {
        return MirrorApp.getInstance().lanDevice.getConnection().session;
    }

    @Test
    public void startShowsTheCamerasLiveVideo() {
        assertEquals("320x240", Host.frameSize(activity.mVideoView));
        assertEquals(View.GONE, activity.mCoverView.getVisibility());
        assertTrue(online());
        assertTrue(activity.mIbtnRecord.isEnabled());
    }

    @Test
    public void threeSecondsWithoutFramesIsOfflineAndTheNextFrameOnline() {
        // Releasing the AM channel halts frames. Just over 3 s later the screen must show offline
        // and cover the video, and restarting video on the PM channel must bring both back.
        session().releaseAmChannel();
        Host.run(3100);
        assertFalse(online());
        assertEquals(View.VISIBLE, activity.mCoverView.getVisibility());
        session().NativeStartVideo(session().checkPmChannel());
        Host.waitFor("online again", this::online);
        assertEquals(View.GONE, activity.mCoverView.getVisibility());
    }

    @Test
    public void photoSavesAJpegWithSoundAndToastOnlyWithPermission() throws Exception {
        activity.mIbtnCapture.performClick();
        String text = ShadowToast.getTextOfLatestToast();
        // The toast is the save-path prefix followed by the file path, so the path is cut out
        // after the prefix.
        assertTrue(text, text.startsWith(activity.getString(R.string.file_save_path)));
        File photo = new File(text.substring(activity.getString(R.string.file_save_path).length()));
        assertEquals(320, ImageIO.read(photo).getWidth());
        assertEquals(240, ImageIO.read(photo).getHeight());
        // Robolectric's SoundPool shadow records which raw resource was played.
        assertTrue(shadowOf(activity.mSoundPool).wasResourcePlayed(R.raw.cam_shot));

        photo.delete();
        // With storage denied, a capture must write nothing: the deleted photo stays gone and the
        // folder is empty.
        Host.grantStorage(false);
        activity.mIbtnCapture.performClick();
        assertFalse(photo.exists());
        assertEquals(0, new File(FileUtils.getPicDir()).list().length);
    }

    @Test
    public void recordShowsItsTimeAndKeepsTheMp4OrDropsAnEmptyOne() throws Exception {
        activity.mIbtnRecord.performClick();
        assertEquals(View.VISIBLE, activity.mTvRecordTimeTag.getVisibility());
        Host.waitFor("recorded time", () -> "00:02".equals(activity.mTvRecordTimeTag.getText().toString()));
        activity.mIbtnRecord.performClick();
        String text = ShadowToast.getTextOfLatestToast();
        File video = new File(text.substring(activity.getString(R.string.file_save_path).length()));
        assertNotNull(FrameGrab.createFrameGrab(NIOUtils.readableChannel(video)).getNativeFrame());
        assertEquals(View.GONE, activity.mTvRecordTimeTag.getVisibility());

        // A stop straight after a start must drop its empty file, leaving one recording.
        activity.mIbtnRecord.performClick();
        activity.mIbtnRecord.performClick();
        assertEquals(1, new File(FileUtils.getRecordDir()).list().length);

        activity.mIbtnRecord.performClick();
        Host.waitFor("recorded time", () -> "00:01".equals(activity.mTvRecordTimeTag.getText().toString()));
        // Pausing the screen mid-recording ends the recording and keeps its file, making two, and
        // hides the time label.
        controller.pause();
        assertEquals(View.GONE, activity.mTvRecordTimeTag.getVisibility());
        assertEquals(2, new File(FileUtils.getRecordDir()).list().length);
    }

    @Test
    public void mirrorAndFlipTurnTheCamerasPicture() {
        // In the 320x240 frame the marker starts at (30, 30). The ibtn_mirror_che button moves it
        // to x 289 = 320 - 1 - 30, and the presenter's mirror moves it to y 209 = 240 - 1 - 30. A
        // second mirror plus takeReverse undo both.
        Host.waitFor("marker top left", () -> Host.luma(activity.mVideoView, 30, 30) > 200);
        activity.findViewById(R.id.ibtn_mirror_che).performClick();
        Host.waitFor("marker top right", () -> Host.luma(activity.mVideoView, 289, 30) > 200);
        activity.mRearViewPresenter.mirror();
        Host.waitFor("marker bottom right", () -> Host.luma(activity.mVideoView, 289, 209) > 200);
        activity.mRearViewPresenter.mirror();
        activity.mRearViewPresenter.takeReverse();
        Host.waitFor("marker top left again", () -> Host.luma(activity.mVideoView, 30, 30) > 200);
    }

    @Test
    public void wifiLostCoversAndStopsVideoAndANewSsidSearchesAgain() {
        LanDevice camera = MirrorApp.getInstance().lanDevice;
        // Wi-Fi down must cover the screen, show the not-connected view and drop online within 200
        // ms. Frames are then compared across 500 ms to show the video stopped.
        Host.wifi(null);
        Host.run(200);
        assertEquals(View.VISIBLE, activity.mCoverView.getVisibility());
        assertEquals(View.VISIBLE, activity.mViewWifiUnConn.getVisibility());
        assertFalse(online());
        Host.run(300);
        byte[] still = Host.frame(activity.mVideoView).clone();
        Host.run(500);
        assertArrayEquals("video stopped", still, Host.frame(activity.mVideoView));

        // A different SSID with the same prefix must bring video back online through a new
        // LanDevice instance.
        Host.wifi("GD845H_other");
        Host.waitFor("video again", this::online);
        assertNotSame(camera, MirrorApp.getInstance().lanDevice);
        assertEquals(View.GONE, activity.mCoverView.getVisibility());
    }

    @Test
    public void releaseStopsThePlayerAndTheConnectionWatch() {
        // After release, neither the timeout flag nor any GosMediaPlayer- thread may remain 3.1 s
        // later.
        activity.mRearViewPresenter.release();
        Host.run(3100);
        assertFalse(activity.mRearViewPresenter.isTimeout);
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("GosMediaPlayer-")));
    }

    @Test
    public void cameraEvent502Type4StopsRecording() throws Exception {
        activity.mIbtnRecord.performClick();
        Host.waitFor("recorded time", () -> "00:01".equals(activity.mTvRecordTimeTag.getText().toString()));
        // Fires a device event 502 whose JSON Type is 4. The time label must then stay at 00:01
        // for 2.5 s, and the file must hold a frame.
        session().eventCallback(502, 104, "{\"Type\":4}");
        Host.run(2500);
        assertEquals("00:01", activity.mTvRecordTimeTag.getText().toString());
        File video = new File(FileUtils.getRecordDir()).listFiles()[0];
        assertNotNull(FrameGrab.createFrameGrab(NIOUtils.readableChannel(video)).getNativeFrame());
    }

    @Test
    public void landscapeTapTogglesTheControlsAndDoubleTapZooms() {
        // A copy of the current configuration with landscape set, pushed through the controller so
        // that the activity handles the change.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        View surface = activity.findViewById(R.id.gl_frame_surface);
        View control = activity.findViewById(R.id.control);
        // A single tap hides the controls (alpha 0) and removes the capture click, and a second
        // tap restores both. With 700 ms between them, the two taps are handled as separate single
        // taps.
        tap(surface, SystemClock.uptimeMillis());
        Host.run(700);
        assertEquals(0f, control.getAlpha(), 0f);
        assertFalse(activity.mIbtnCapture.hasOnClickListeners());
        tap(surface, SystemClock.uptimeMillis());
        Host.run(700);
        assertEquals(1f, control.getAlpha(), 0f);
        assertTrue(activity.mIbtnCapture.hasOnClickListeners());

        // Two taps 150 ms apart form a double tap, after which the renderer scale must be 1.5.
        long now = SystemClock.uptimeMillis();
        tap(surface, now);
        tap(surface, now + 150);
        Host.run(100);
        assertEquals(1.5f, Host.rendererScale(activity.mVideoView), 0f);
    }

    /**
     * Down at the given time and up 50 ms later, both at (10, 10) with no meta state.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void presenterChecksTheSsidSetsBrightnessAndBuildsHeaders() {
        RearViewPresenter presenter = activity.mRearViewPresenter;
        // An empty SSID and a 17-character one are refused, each with its own toast. A
        // 15-character SSID is accepted and read back from entry 0 of the device's Wi-Fi list.
        assertFalse(presenter.setSSID2Device(""));
        assertEquals(activity.getString(R.string.wifi_ssid_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(presenter.setSSID2Device("GD845H_1234567890"));
        assertEquals(activity.getString(R.string.wifi_ssid_is_too_long), ShadowToast.getTextOfLatestToast());
        assertTrue(presenter.setSSID2Device("GD845H_12345678"));
        Host.waitFor("success", () -> activity.getString(R.string.edit_success).equals(ShadowToast.getTextOfLatestToast()));
        List<WifiInfo> wifi = new ArrayList<>();
        session().NativeGetWifiInfo(session().checkPmChannel(), wifi);
        assertEquals("GD845H_12345678", wifi.get(0).getWifiSsid());

        // Brightness 80 is set, then after 300 ms it is read back through a fresh result object
        // that the native getter fills.
        presenter.setVideoBrightness(80);
        Host.run(300);
        GetVideoBrightnessResult brightness = new GetVideoBrightnessResult();
        session().NativeGetVideoBrightness(session().checkPmChannel(), brightness);
        assertEquals(80, brightness.brightness);

        // Checks the whole 28-byte header that parses builds from four arguments, then one byte of
        // a second header built from other arguments.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 1, 0, 0, 0, (byte) 0x88, 0x13, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                presenter.parses(15, 5000, true, true));
        assertEquals(0x7D, presenter.parses(8000, 10, false, false)[17]);
    }
}

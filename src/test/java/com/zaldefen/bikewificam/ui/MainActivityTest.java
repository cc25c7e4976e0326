/*
 * Drives MainActivity under Robolectric: first video and connected state, video stopping after
 * teardown, photo and MP4 files, the lock and navigation buttons, mirroring and the battery label.
 * Each test builds a fresh activity with storage granted and ends with RearViewPresenter.unInit.
 * Waits go through Host, which advances real time and main-looper time together and fails after 20
 * s.
 */
package com.zaldefen.bikewificam.ui;

import android.content.Intent;
import android.widget.TextView;

import com.zaldefen.bikewificam.Host;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.presenter.RearViewPresenter;
import com.zaldefen.bikewificam.ui.media.MediaActivity;
import com.zaldefen.bikewificam.ui.setting.SettingActivityCM;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.views.video.VideoView;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity, the screen of MainVM, against the camera and player stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private VideoView videoView;

    @Before
    public void setUp() {
        // Granted before the activity is built, so the permission is in place whenever the screen
        // checks it.
        Host.grantStorage(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        videoView = activity.findViewById(R.id.video_view);
    }

    @After
    public void tearDown() {
        RearViewPresenter.unInit();
    }

    /**
     * Reads a TextView's current text by id; an id of any other view type would throw
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startFindsTheCameraAndShowsItsVideo() {
        // Waits for the first frame, which must be 320x240, by which time the state label reads
        // connected.
        Host.waitFor("video", () -> Host.frame(videoView) != null);
        assertEquals("320x240", Host.frameSize(videoView));
        assertEquals(activity.getString(R.string.connected), text(R.id.tv_state));
    }

    @Test
    public void leavingTheScreenStopsItsVideo() {
        Host.waitFor("video", () -> Host.frame(videoView) != null);
        // Runs the whole teardown lifecycle, then allows 300 ms for frames already on the way
        // before taking the reference copy.
        controller.pause().stop().destroy();
        Host.run(300);
        // The clone matters: if the renderer wrote into the same array, comparing it with itself
        // would always pass.
        byte[] still = Host.frame(videoView).clone();
        Host.run(500);
        assertArrayEquals("video stopped", still, Host.frame(videoView));
    }

    @Test
    public void photoSavesAJpegAndRecordKeepsAnMp4WithItsTime() throws Exception {
        Host.waitFor("video", () -> Host.frame(videoView) != null);
        activity.findViewById(R.id.btn_photo).performClick();
        // The picture folder is taken to hold just this photo, so entry 0 is it; its width of 320
        // matches the video frame.
        File photo = new File(FileUtils.getPicDir()).listFiles()[0];
        assertEquals(320, ImageIO.read(photo).getWidth());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(photo.getPath()));

        activity.findViewById(R.id.btn_record).performClick();
        assertEquals(activity.getString(R.string.stop), text(R.id.btn_record));
        // Host's steps pass real time, so the recording lasts about two seconds before it is
        // stopped.
        Host.waitFor("recorded time", () -> "00:02".equals(text(R.id.tv_record_time)));
        activity.findViewById(R.id.btn_record).performClick();
        File video = new File(FileUtils.getRecordDir()).listFiles()[0];
        // jcodec must decode at least one frame, so the MP4 is not empty.
        assertNotNull(FrameGrab.createFrameGrab(NIOUtils.readableChannel(video)).getNativeFrame());
        assertEquals(activity.getString(R.string.record), text(R.id.btn_record));

        // A start followed at once by a stop leaves no new file, so only the earlier recording
        // remains.
        activity.findViewById(R.id.btn_record).performClick();
        activity.findViewById(R.id.btn_record).performClick();
        assertEquals(1, new File(FileUtils.getRecordDir()).list().length);
    }

    @Test
    public void lockOpensMediaAndTheButtonsOpenTheirScreens() {
        assertFalse(activity.findViewById(R.id.btn_album).isEnabled());
        activity.findViewById(R.id.btn_lock).performClick();
        assertEquals("Please do not use media playback while cycling", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), album.getComponent().getClassName());
        // The media type extra is 100 for the album and 101 for videos. The default of 0 makes an
        // absent extra fail.
        assertEquals(100, album.getIntExtra("EXTRA_MIDEA_TYPE", 0));
        activity.findViewById(R.id.btn_videos).performClick();
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("EXTRA_MIDEA_TYPE", 0));
        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivityCM.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Host.waitFor("video", () -> Host.frame(videoView) != null);
        activity.findViewById(R.id.btn_mirror).performClick();
        // The marker starts near the top left. One mirror click must move it to y 209 = 240 - 1 -
        // 30, its vertically flipped spot, and a second click returns it to y 30.
        Host.waitFor("marker bottom left", () -> Host.luma(videoView, 30, 209) > 200);
        activity.findViewById(R.id.btn_mirror).performClick();
        Host.waitFor("marker top left", () -> Host.luma(videoView, 30, 30) > 200);
    }

    @Test
    public void batteryBroadcastShowsItsPercentage() {
        // A level of 45 on a scale of 50 gives 45 * 100 / 50 = 90 percent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));
        Host.run(100);
        assertEquals(activity.getString(R.string.battery, "90%"), text(R.id.tv_battery));
    }
}

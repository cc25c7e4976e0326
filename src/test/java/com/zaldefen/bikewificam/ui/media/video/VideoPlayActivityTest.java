/*
 * Plays a recording in VideoPlayActivityCM on Robolectric's ShadowMediaPlayer. setUp registers the
 * path with a 4000 ms duration and no preparation delay. It then fires the surface-texture
 * callback by hand, and the first test expects playback to be running after that. The tests read
 * the activity's fields (mediaPlayer, isShowCtrl, currentScale, mTextureView) directly. tap lets
 * the caller choose event times, so the spacing between taps decides whether the screen sees
 * single taps that toggle the bars or a double tap that toggles zoom.
 */
package com.zaldefen.bikewificam.ui.media.video;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldefen.bikewificam.Host;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Playback of a saved video, as the media list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private VideoPlayActivityCM activity;

    @Before
    public void setUp() {
        String path = new File(FileUtils.getRecordDir(), "20260101-080000.mp4").getPath();
        // The host's part: the media framework knows the file, the window gives the view a surface.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The path travels in the same extra the media list sets when it opens a video.
        activity = Robolectric.buildActivity(VideoPlayActivityCM.class,
                new Intent().putExtra(VideoPlayActivity.EXTRA_VIDEO_PATH, path)).setup().get();
        // The surface is 320 by 240, and a fresh SurfaceTexture(0) is enough for the callback.
        activity.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
    }

    /**
     * One tap is a down at time at and an up 50 ms later, both at point (10, 10), sharing the same
     * down time.
     */
    private void tap(long at) {
        activity.mTextureView.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.mTextureView.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private boolean fullScreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void playsPausesAndATapHidesThenShowsTheBars() {
        assertTrue(activity.mediaPlayer.isPlaying());
        TextView play = activity.findViewById(R.id.btn_video_play);
        // The button shows the action it would perform, so it reads as pause while playing and as
        // play once paused.
        assertEquals(activity.getString(R.string.video_pause), play.getText().toString());
        play.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(activity.getString(R.string.video_play), play.getText().toString());

        // Each single tap is followed by 400 ms of host time; the zoom test shows that taps 150 ms
        // apart count as a double tap instead.
        tap(SystemClock.uptimeMillis());
        Host.run(400);
        // The first tap hides the controls and sets the window's full-screen flag, and the second
        // restores both and shows the bottom view.
        assertFalse(activity.isShowCtrl);
        assertTrue(fullScreen());
        tap(SystemClock.uptimeMillis());
        Host.run(400);
        assertTrue(activity.isShowCtrl);
        assertFalse(fullScreen());
        assertEquals(View.VISIBLE, activity.getBottomView().getVisibility());
    }

    @Test
    public void doubleTapZoomsBetweenOneAndThreeTimes() {
        long now = SystemClock.uptimeMillis();
        // Taps at now and now+150 make one double tap, giving a scale of 3; the pair at now+400
        // and now+550 makes another, which returns it to 1.
        tap(now);
        tap(now + 150);
        assertEquals(3f, activity.currentScale, 0f);
        float[] matrix = new float[9];
        // getTransform(null) returns a new Matrix, and its X scale of 3 shows the zoom reached the
        // view and not only the field.
        activity.mTextureView.getTransform(null).getValues(matrix);
        assertEquals(3f, matrix[Matrix.MSCALE_X], 0f);
        tap(now + 400);
        tap(now + 550);
        assertEquals(1f, activity.currentScale, 0f);
    }
}

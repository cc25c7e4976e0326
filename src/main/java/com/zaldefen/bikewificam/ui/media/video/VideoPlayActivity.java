/*
 * Plays the file at the path given in the intent. The player is prepared only once the
 * TextureView's surface exists. After that, run() keeps both play buttons and both seek bars, the
 * portrait and landscape copies, in step every 250 ms. A tap on the video shows or hides the top
 * bar and the bottom bar for the current orientation. A double tap switches between 1x and 2x
 * zoom, and updateTextureView scales the texture to keep the video's aspect ratio. isPrepared
 * gates starting, seeking and the progress loop.
 */
package com.zaldefen.bikewificam.ui.media.video;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;

import java.io.File;

/** Plays a recording with MediaPlayer on a TextureView. */
public class VideoPlayActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener, Runnable {
    /** Intent extra: path of the file to play. */
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    protected GestureDetector gestureDetector;
    /**
     * Whether the bars are shown; it starts true and flips on each confirmed single tap.
     */
    protected boolean isShowCtrl = true;
    protected View mViewTop;
    protected View mViewBottom;
    protected View mViewBottom_land;
    /**
     * Zoom applied on top of the aspect fit; a double tap switches it between 1 and 2.
     */
    protected float currentScale = 1f;
    protected TextureView mTextureView;
    /**
     * Created with the activity, so it exists even when onCreate returns early, and onDestroy can
     * always release it.
     */
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    private TextView mBtnPlay;
    private TextView mBtnPlayLand;
    private SeekBar mSbProgress;
    private SeekBar mSbProgressLand;
    private String videoPath;
    private boolean isPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        // With no path the screen closes at once, without wiring any views or listeners.
        if (videoPath == null) {
            finish();
            return;
        }
        mTextureView = findViewById(R.id.texture_view);
        mViewTop = findViewById(R.id.ll_video_top);
        mViewBottom = findViewById(R.id.ll_video_bottom);
        mViewBottom_land = findViewById(R.id.ll_video_bottom_land);
        mBtnPlay = findViewById(R.id.btn_video_play);
        mBtnPlayLand = findViewById(R.id.btn_video_play_land);
        mSbProgress = findViewById(R.id.sb_video_progress);
        mSbProgressLand = findViewById(R.id.sb_video_progress_land);
        ((TextView) findViewById(R.id.tv_video_name)).setText(new File(videoPath).getName());
        findViewById(R.id.btn_video_back).setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBtnPlayLand.setOnClickListener(this);
        mSbProgress.setOnSeekBarChangeListener(this);
        mSbProgressLand.setOnSeekBarChangeListener(this);
        mTextureView.setSurfaceTextureListener(this);
        mTextureView.setOnTouchListener(this);
        createDetector();
        showBars();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The output surface comes from the TextureView, which is why preparing waits for this
        // callback instead of happening in onCreate.
        mediaPlayer.setSurface(new Surface(surface));
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            return;
        }
        isPrepared = true;
        // The seek bars count in milliseconds, the unit of getDuration and getCurrentPosition, so
        // a bar position goes straight to seekTo.
        mSbProgress.setMax(mediaPlayer.getDuration());
        mSbProgressLand.setMax(mSbProgress.getMax());
        mediaPlayer.start();
        // Starts the repeating progress updates and switches the button text to Pause.
        run();
        updateTextureView();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateTextureView();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onClick(View v) {
        // Both play buttons share this branch: any click other than back toggles playback, and a
        // click before preparing only refreshes the text.
        if (v.getId() == R.id.btn_video_back) {
            finish();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else if (isPrepared) {
            mediaPlayer.start();
        }
        // Updates the text at once and, while prepared, restarts the 250 ms loop.
        run();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out the loop's own setProgress calls, which would otherwise seek the
        // player to the position it already has.
        if (fromUser && isPrepared) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void run() {
        int text = isPrepared && mediaPlayer.isPlaying() ? R.string.video_pause : R.string.video_play;
        mBtnPlay.setText(text);
        mBtnPlayLand.setText(text);
        // Removing the pending post first leaves at most one update queued, however often clicks
        // call run. The loop keeps going while paused and stops only when isPrepared is false.
        mSbProgress.removeCallbacks(this);
        if (isPrepared) {
            mSbProgress.setProgress(mediaPlayer.getCurrentPosition());
            mSbProgressLand.setProgress(mSbProgress.getProgress());
            mSbProgress.postDelayed(this, 250);
        }
    }

    /** The current orientation's bottom bar. */
    public View getBottomView() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? mViewBottom_land : mViewBottom;
    }

    private void showBars() {
        // Both bottom bars are hidden first, and then only the current orientation's bar follows
        // the top bar, so a rotation never leaves the other one showing.
        mViewBottom.setVisibility(View.GONE);
        mViewBottom_land.setVisibility(View.GONE);
        mViewTop.setVisibility(isShowCtrl ? View.VISIBLE : View.GONE);
        getBottomView().setVisibility(mViewTop.getVisibility());
        // The status bar is hidden in landscape always, and in portrait only while the controls
        // are hidden.
        setStatusBarHide(getBottomView() == mViewBottom_land || !isShowCtrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the activity declares it handles itself; the bars
        // are then laid out again for the new orientation.
        showBars();
    }

    /** Tap toggles the bars, double tap zooms. */
    public void createDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap timeout, so a double tap
                // zooms without also toggling the bars.
                isShowCtrl = !isShowCtrl;
                showBars();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                updateTextureViewSizeCenter();
                return true;
            }
        });
    }

    /** Zooms to 2x or back to 1x. */
    public void updateTextureViewSizeCenter() {
        currentScale = currentScale == 1f ? 2f : 1f;
        updateTextureView();
    }

    protected void updateTextureView() {
        float w = mTextureView.getWidth();
        float h = mTextureView.getHeight();
        // r compares the video's aspect with the view's. A 1920x1080 video in a 1080x1920 view
        // gives r = 1920*1920/(1080*1080), about 3.16. Before the video size is known, or while
        // the view has no size, r is 1.
        float r = mediaPlayer.getVideoHeight() * w > 0 ? mediaPlayer.getVideoWidth() * h / (mediaPlayer.getVideoHeight() * w) : 1;
        Matrix matrix = new Matrix();
        // Only the axis that overflows is shrunk, about the centre. With r at 3.16, x stays 1 and
        // y becomes 1/3.16, about 0.32 of the view height, so the video fills the width. The zoom
        // multiplies both axes.
        matrix.setScale(Math.min(r, 1) * currentScale, Math.min(1 / r, 1) * currentScale, w / 2, h / 2);
        mTextureView.setTransform(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true claims the whole touch stream, so GestureDetector also sees the down
        // events it needs to recognise taps.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before release, so a progress tick still queued stops without touching the
        // released player.
        isPrepared = false;
        mediaPlayer.release();
    }
}

package com.zaldefen.bikewificam.ui.media.video;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;

import java.io.File;

/**
 * Plays one saved recording with MediaPlayer on a TextureView. A single tap shows or hides the
 * bars, a double tap zooms.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Intent extra: full path of the file to play.
     */
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    protected GestureDetector gestureDetector;
    /**
     * Whether the top and bottom bars are shown.
     */
    protected boolean isShowCtrl = true;
    protected View mViewTop;
    protected View mViewBottom;
    protected View mViewBottom_land;
    protected float currentScale = 1f;
    protected TextureView mTextureView;
    protected MediaPlayer mediaPlayer;
    private Surface mSurface;
    private Button mBtnPlay;
    private Button mBtnPlayLand;
    private SeekBar mSbProgress;
    private SeekBar mSbProgressLand;
    private String videoPath;
    /**
     * True from onPrepared until an error; the player may only be asked about playback then.
     */
    private boolean isPrepared;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isVideoPlaying()) {
                handler.postDelayed(this, 250);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        if (videoPath == null) {
            finish();
            return;
        }
        mTextureView = (TextureView) findViewById(R.id.texture_view);
        mViewTop = findViewById(R.id.ll_video_top);
        mViewBottom = findViewById(R.id.ll_video_bottom);
        mViewBottom_land = findViewById(R.id.ll_video_bottom_land);
        mBtnPlay = (Button) findViewById(R.id.btn_video_play);
        mBtnPlayLand = (Button) findViewById(R.id.btn_video_play_land);
        mSbProgress = (SeekBar) findViewById(R.id.sb_video_progress);
        mSbProgressLand = (SeekBar) findViewById(R.id.sb_video_progress_land);
        ((TextView) findViewById(R.id.tv_video_name)).setText(new File(videoPath).getName());

        findViewById(R.id.btn_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPrepared) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                updatePlayState();
            }
        };
        mBtnPlay.setOnClickListener(playListener);
        mBtnPlayLand.setOnClickListener(playListener);
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && isPrepared) {
                    mediaPlayer.seekTo(progress);
                    showProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mSbProgress.setOnSeekBarChangeListener(seekListener);
        mSbProgressLand.setOnSeekBarChangeListener(seekListener);

        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openPlayer(surface);
                updateTextureView();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                updateTextureView();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        handleVideoViewParams(getResources().getConfiguration().orientation);
        createDetector();
        mTextureView.setOnTouchListener(this);
    }

    /**
     * Makes the player on the first surface, or moves it to a new one.
     */
    private void openPlayer(SurfaceTexture surfaceTexture) {
        Surface oldSurface = mSurface;
        mSurface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(mSurface);
            oldSurface.release();
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(mSurface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                duration = mp.getDuration();
                mSbProgress.setMax(duration);
                mSbProgressLand.setMax(duration);
                mp.start();
                updatePlayState();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updatePlayState();
                showProgress(duration);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                updateTextureView();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPrepared = false;
                updatePlayState();
                showShortToast(getString(R.string.video_play_failed));
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            showShortToast(getString(R.string.video_play_failed));
        }
    }

    private boolean isVideoPlaying() {
        return isPrepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Sets the buttons to Pause or Play and runs the progress updates only while playing.
     */
    private void updatePlayState() {
        boolean playing = isVideoPlaying();
        mBtnPlay.setText(playing ? R.string.video_pause : R.string.video_play);
        mBtnPlayLand.setText(playing ? R.string.video_pause : R.string.video_play);
        handler.removeCallbacks(progressTask);
        if (playing) {
            handler.post(progressTask);
        }
    }

    private void updateProgress() {
        if (isPrepared) {
            showProgress(mediaPlayer.getCurrentPosition());
        }
    }

    private void showProgress(int position) {
        mSbProgress.setProgress(position);
        mSbProgressLand.setProgress(position);
    }

    /**
     * The bottom bar of the current orientation.
     */
    public View getBottomView() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? mViewBottom_land : mViewBottom;
    }

    /**
     * Shows the bars of this orientation when isShowCtrl is set; landscape always hides the status
     * bar.
     */
    @Override
    protected void handleVideoViewParams(int orientation) {
        boolean land = orientation == Configuration.ORIENTATION_LANDSCAPE;
        mViewTop.setVisibility(isShowCtrl ? View.VISIBLE : View.GONE);
        mViewBottom.setVisibility(isShowCtrl && !land ? View.VISIBLE : View.GONE);
        mViewBottom_land.setVisibility(isShowCtrl && land ? View.VISIBLE : View.GONE);
        setStatusBarHide(land || !isShowCtrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleVideoViewParams(newConfig.orientation);
    }

    /**
     * Makes gestureDetector: a single tap shows or hides the bars, a double tap zooms.
     */
    public void createDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                isShowCtrl = !isShowCtrl;
                handleVideoViewParams(getResources().getConfiguration().orientation);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                updateTextureViewSizeCenter();
                return true;
            }
        });
    }

    /**
     * Steps the zoom, here 1x and 2x in turn, around the centre.
     */
    public void updateTextureViewSizeCenter() {
        currentScale = currentScale == 1f ? 2f : 1f;
        updateTextureView();
    }

    /**
     * Fits the video's aspect into the view, times currentScale, centred on the view.
     */
    protected void updateTextureView() {
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The TextureView stretches the picture over the whole view; these undo the stretch.
        float scaleX = 1f;
        float scaleY = 1f;
        if (videoWidth > 0 && videoHeight > 0) {
            float fit = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
            scaleX = videoWidth * fit / viewWidth;
            scaleY = videoHeight * fit / viewHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX * currentScale, scaleY * currentScale, viewWidth / 2f, viewHeight / 2f);
        mTextureView.setTransform(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isVideoPlaying()) {
            mediaPlayer.pause();
            updatePlayState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}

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
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;

import java.io.File;

/**
 * Plays one saved recording with MediaPlayer on a TextureView.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Intent extra: full path of the file to play.
     */
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    protected GestureDetector gestureDetector;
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
    private boolean isPrepared;
    private int videoWidth;
    private int videoHeight;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isVideoPlaying()) {
                showProgress(mediaPlayer.getCurrentPosition());
                mSbProgress.postDelayed(this, 250);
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
        mTextureView = findViewById(R.id.texture_view);
        mViewTop = findViewById(R.id.ll_video_top);
        mViewBottom = findViewById(R.id.ll_video_bottom);
        mViewBottom_land = findViewById(R.id.ll_video_bottom_land);
        mBtnPlay = findViewById(R.id.btn_video_play);
        mBtnPlayLand = findViewById(R.id.btn_video_play_land);
        mSbProgress = findViewById(R.id.sb_video_progress);
        mSbProgressLand = findViewById(R.id.sb_video_progress_land);
        TextView name = findViewById(R.id.tv_video_name);
        name.setText(new File(videoPath).getName());
        findViewById(R.id.btn_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideoPlaying()) {
                    mediaPlayer.pause();
                } else if (isPrepared) {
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
        showBars();
        createDetector();
        mTextureView.setOnTouchListener(this);
    }

    /**
     * Makes the player on the first surface, or moves it to a new one.
     */
    private void openPlayer(SurfaceTexture surfaceTexture) {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(mSurface);
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(mSurface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                mSbProgress.setMax(mp.getDuration());
                mSbProgressLand.setMax(mp.getDuration());
                mp.start();
                updatePlayState();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updatePlayState();
                showProgress(mSbProgress.getMax());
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
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();
        } catch (Exception ignored) {
        }
    }

    private boolean isVideoPlaying() {
        return isPrepared && mediaPlayer.isPlaying();
    }

    /**
     * Sets the buttons to Pause or Play and runs the progress updates only while playing.
     */
    private void updatePlayState() {
        int text = isVideoPlaying() ? R.string.video_pause : R.string.video_play;
        mBtnPlay.setText(text);
        mBtnPlayLand.setText(text);
        mSbProgress.removeCallbacks(progressTask);
        progressTask.run();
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
     * Shows the top bar and this orientation's bottom bar if isShowCtrl, the other bar never.
     */
    private void showBars() {
        int visibility = isShowCtrl ? View.VISIBLE : View.GONE;
        mViewTop.setVisibility(visibility);
        mViewBottom.setVisibility(View.GONE);
        mViewBottom_land.setVisibility(View.GONE);
        getBottomView().setVisibility(visibility);
        setStatusBarHide(getBottomView() == mViewBottom_land || !isShowCtrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showBars();
    }

    /**
     * Makes gestureDetector: a single tap shows or hides the bars, a double tap zooms.
     */
    public void createDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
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

    /**
     * Switches the zoom between 1x and 2x.
     */
    public void updateTextureViewSizeCenter() {
        currentScale = currentScale == 1f ? 2f : 1f;
        updateTextureView();
    }

    /**
     * Fits the video's aspect into the view, times currentScale, centred.
     */
    protected void updateTextureView() {
        float w = mTextureView.getWidth();
        float h = mTextureView.getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float sx = currentScale;
        float sy = currentScale;
        if (videoWidth > 0 && videoHeight > 0) {
            float fit = Math.min(w / videoWidth, h / videoHeight);
            sx *= videoWidth * fit / w;
            sy *= videoHeight * fit / h;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, w / 2, h / 2);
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
        if (mediaPlayer != null) {
            mSbProgress.removeCallbacks(progressTask);
            isPrepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
            mSurface.release();
        }
    }
}

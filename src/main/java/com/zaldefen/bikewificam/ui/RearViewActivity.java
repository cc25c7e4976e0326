/*
 * Shows a live camera stream and lets the user capture pictures, record video, mirror or reverse
 * the image, open settings and browse saved media. onCreate inflates the layout, then initView
 * binds views before initData wires listeners and creates the RearViewPresenterCM with this
 * activity as its IRearView, so the presenter reports back through the interface methods below.
 * Orientation changes resize the video container. In landscape a single tap fades the control bar
 * in or out, and a double tap cycles the zoom. Wi-Fi callbacks stop video and recording and gate
 * the buttons on connection state.
 */
package com.zaldefen.bikewificam.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.presenter.RearViewPresenter;
import com.zaldefen.bikewificam.presenter.RearViewPresenterCM;
import com.zaldefen.bikewificam.ui.media.MediaActivity;
import com.zaldefen.bikewificam.ui.setting.SettingActivityCM;
import com.zaldefen.bikewificam.util.SystemUtil;
import com.zaldefen.bikewificam.views.CommonTitleBar;
import com.zaldefen.bikewificam.views.video.VideoView;

import java.io.File;

public class RearViewActivity extends BaseActivity implements IRearView, View.OnClickListener, View.OnTouchListener, VideoView.OnSingleTapListener {

    protected VideoView mVideoView;

    protected View mIbtnCapture;
    protected ImageButton mOnLineImg;
    protected ImageButton mIbtnOption;
    private ImageButton ibtnWebcamOld;
    private ImageButton ibtnSettingOld;
    private View mIbtnCaptureChe;
    protected ImageButton mIbtnRecord;
    protected View mIbtnRecordChe;
    protected View mCoverView;
    protected View rl_capture;
    protected View rl_record;
    protected View rl_capture_che;
    protected View rl_record_che;
    protected View rl_mirror_che;
    protected SoundPool mSoundPool;
    protected int soundCamShot;
    protected int soundRecord;
    private View mViewCtrl;
    private LinearLayout llControlOld;
    protected View mViewWifiUnConn;
    /**
     * True while the control bar is visible and its click listeners are attached; switchViewCtrl
     * flips it together with those listeners.
     */
    private boolean isCtrlShow = true;
    protected FrameLayout mFlVideoViewContent;
    public TextView mTvRecordTimeTag;
    private View mRecordTag;
    private View mMirror;
    protected RearViewPresenterCM mRearViewPresenter;
    protected View option;
    protected CommonTitleBar title_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rear);
        initView();
        initData();
    }

    private void initView() {
        mVideoView = findViewById(R.id.video_view);
        mViewCtrl = findViewById(R.id.control);
        mViewWifiUnConn = findViewById(R.id.iv_wifi_un_connected);
        mTvRecordTimeTag = findViewById(R.id.tv_record_tag_time);
        mFlVideoViewContent = findViewById(R.id.fl_video_view_content);
        title_bar = findViewById(R.id.title_bar);
        title_bar.showLeftBackBtn(View.GONE);
        // isCtrlShow starts true, so the portrait branch never calls switchViewCtrl here, which
        // matters because the buttons below are still unbound at this point.
        handleVideoViewParams(getResources().getConfiguration().orientation);
        mCoverView = findViewById(R.id.cover_view);
        mIbtnOption = findViewById(R.id.buttonOption);
        mIbtnCapture = findViewById(R.id.ibtn_capture);
        mIbtnRecord = findViewById(R.id.ibtn_record);
        mOnLineImg = findViewById(R.id.ibtn_online_che);
        mIbtnCaptureChe = findViewById(R.id.ibtn_capture_che);
        mIbtnRecordChe = findViewById(R.id.ibtn_record_che);
        mRecordTag = findViewById(R.id.tv_record_tag);
        mMirror = findViewById(R.id.ibtn_mirror_che);
        rl_capture = findViewById(R.id.rl_capture);
        rl_capture_che = findViewById(R.id.rl_capture_che);
        rl_record = findViewById(R.id.rl_record);
        rl_record_che = findViewById(R.id.rl_record_che);
        rl_mirror_che = findViewById(R.id.rl_mirror_che);
        option = findViewById(R.id.option);
    }

    private void initData(){
        // Up to 3 sounds can play at once on the music stream; the two load calls return sample
        // ids that the play calls later use.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundCamShot = mSoundPool.load(this, R.raw.cam_shot, 1);
        soundRecord = mSoundPool.load(this, R.raw.record, 1);
        // The static RearViewPresenter.init() is run before the RearViewPresenterCM is
        // constructed, and that order is kept.
        RearViewPresenter.init();
        mRearViewPresenter = new RearViewPresenterCM(this);
        mVideoView.setOnSingleTapListener(this);
        mIbtnOption.setOnClickListener(this);
        mIbtnCapture.setOnClickListener(this);
        mIbtnCaptureChe.setOnClickListener(this);
        mIbtnRecord.setOnClickListener(this);
        mIbtnRecordChe.setOnClickListener(this);
        mMirror.setOnClickListener(this);
        // Touches on the video view go to onTouch, which feeds gestureDetector; the detector is
        // assigned just below, before any touch can arrive.
        mVideoView.setOnTouchListener(RearViewActivity.this);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0/0 start stays in place if the orientation is neither portrait nor
                // landscape, so setScaleXX then gets zero sizes.
                int width = 0, height = 0;
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = point.x;
                    // Integer division applies, so a 1080-pixel-wide screen gives 1080 / 4 = 270,
                    // times 3 = 810 for a 4:3 frame.
                    height = width / 4 * 3;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = point.x;
                    height = point.y;
                }
                // cycle the zoom level 1.0 -> 1.3 -> 1.6 -> 1.0
                if (multiple == 1.0) {
                    multiple = 1.3;
                    mVideoView.setScaleXX(width, height, multiple);
                } else if (multiple == 1.3) {
                    multiple = 1.6;
                    mVideoView.setScaleXX(width, height, multiple);
                } else if (multiple == 1.6) {
                    multiple = 1.0;
                    mVideoView.setScaleXX(width, height, multiple);
                }
                // Panning is reset after each zoom change so the scaled frame starts from its
                // top-left corner.
                mVideoView.scrollTo(0,0);
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    protected GestureDetector gestureDetector;
    /**
     * Current zoom factor for the double-tap cycle; the exact comparisons in onDoubleTap only
     * match the literals 1.0, 1.3 and 1.6 assigned there.
     */
    private double multiple = 1;

    @Override
    protected void handleVideoViewParams(int orientation) {
        // Returns early if the views are not bound yet, because both are dereferenced below.
        if (title_bar == null || mFlVideoViewContent == null) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            setStatusBarHide(false);
            title_bar.setVisibility(View.VISIBLE);
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            ViewGroup.LayoutParams params = mFlVideoViewContent.getLayoutParams();
            // In portrait the container gets a 3:2 box from the screen width, for example width
            // 1080 gives 1080 / 3 = 360, times 2 = 720 pixels high.
            params.height = (width / 3 * 2);
            params.width = width;
            mFlVideoViewContent.setLayoutParams(params);
            // Coming back to portrait with the controls hidden (they can only be hidden by a
            // landscape tap) fades them in again and reattaches their listeners.
            if(!isCtrlShow){
                switchViewCtrl();
            }
        }else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            title_bar.setVisibility(View.GONE);
            setStatusBarHide(true);
            // In landscape the title bar and status bar are hidden and the video fills its parent.
            ViewGroup.LayoutParams params = mFlVideoViewContent.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mFlVideoViewContent.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("sys_emui".equals(SystemUtil.getSystem())) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any recording in progress is released when the screen leaves the foreground.
        mRearViewPresenter.releaseRecord();
        if ("sys_emui".equals(SystemUtil.getSystem())) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles rotation itself here, so the container is resized in place instead
        // of through a rebuild.
        handleVideoViewParams(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public void onWifiSsidChanged(String ssid) {
        mRearViewPresenter.handleSSIDChanged(ssid);
    }

    @Override
    public void onWifiConnected(boolean isWifiConnected) {
        // Recording is released on every Wi-Fi change, before the connected or disconnected state
        // is handled.
        mRearViewPresenter.releaseRecord();
        if (!isWifiConnected) {
            // On disconnect the cover and the unconnected icon are shown, video is stopped and the
            // buttons are disabled. On connect only that icon is hidden, and the buttons come back
            // when showLanDeviceSearchedView runs.
            mCoverView.setVisibility(View.VISIBLE);
        }
        mViewWifiUnConn.setVisibility(isWifiConnected ? View.INVISIBLE : View.VISIBLE);
        if (!isWifiConnected) {
            mRearViewPresenter.stopVideo();
            changeConnectState(isWifiConnected);
        }
    }

    @Override
    public void showLanDeviceUnSearchedView() {
        // Disables the buttons and shows the offline icon, but leaves the cover and Wi-Fi icon as
        // they are.
        mIbtnOption.setEnabled(false);
        mIbtnCapture.setEnabled(false);
        mIbtnRecord.setEnabled(false);
        rl_capture.setEnabled(false);
        rl_record.setEnabled(false);
        mOnLineImg.setBackgroundResource(R.drawable.ic_online_nor);
    }


    @Override
    public void showLanDeviceSearchedView() {
        mCoverView.setVisibility(View.GONE);
        changeConnectState(true);
    }

    @Override
    public void checkDateErrorInfo(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRecordView(boolean isRecord, boolean isSuccess, String videoPath) {
        // isRecord false means recording has ended. On success the sound plays, the path is
        // toasted and a media-scanner broadcast is sent so the file is indexed. In every stop case
        // the button and timer are reset and the settings and media-browse buttons are enabled.
        if (!isRecord) {
            if (isSuccess) {
                mSoundPool.play(soundRecord, 1.0F, 1.0F, 0, 0, 1.0F);
                showShortToast(getString(R.string.file_save_path) + videoPath);
                File file = new File(videoPath);
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);
            }
            mIbtnRecord.setBackgroundResource(R.drawable.slt_record);
            mTvRecordTimeTag.setVisibility(View.GONE);
            mTvRecordTimeTag.setText("00:00");
            mIbtnOption.setEnabled(true);
            mIbtnCaptureChe.setEnabled(true);
            mIbtnRecordChe.setEnabled(true);
        } else {
            // Recording has started: the sound plays, the elapsed-time label appears and the
            // button switches to its recording image.
            mSoundPool.play(soundRecord, 1.0F, 1.0F, 0, 0, 1.0F);
            mTvRecordTimeTag.setVisibility(View.VISIBLE);
            mIbtnRecord.setBackgroundResource(R.mipmap.ic_record_nor);
        }
    }

    public void showRecordViewXX(boolean isRecord, String videoPath) {
        mSoundPool.play(soundRecord, 1.0F, 1.0F, 0, 0, 1.0F);
        if (!isRecord) {
            showShortToast(getString(R.string.file_save_path) + videoPath);
            mRecordTag.setVisibility(View.INVISIBLE);
            mRecordTag.clearAnimation();
        } else {
            mRecordTag.setVisibility(View.VISIBLE);
            // Blinks the record tag from full opacity down to 0.2 over 1000 ms and back, repeating
            // until the stop branch calls clearAnimation.
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.2F);
            animation.setDuration(1000);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setFillAfter(true);
            mRecordTag.startAnimation(animation);
        }
    }

    @Override
    public void showCaptureFinishView(String picPath) {
        mSoundPool.play(soundCamShot, 1.0F, 1.0F, 0, 0, 1.0F);
        // The saved picture is announced with a toast and handed to the media scanner by file URI,
        // the same way showRecordView handles a finished video.
        showShortToast(getString(R.string.file_save_path) + picPath);
        File file = new File(picPath);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    @Override
    public void updateRecordTime(String time) {
        mTvRecordTimeTag.setText(time);
    }

    @Override
    public void modifySuccess() {
        showShortToast(getString(R.string.edit_success));
    }

    @Override
    public void modifyFailed() {
        showShortToast(getString(R.string.edit_falied));
    }

    @Override
    public void hasHose(boolean hsaHose) {
    }

    @Override
    public void changeConnectState(final boolean isConnect) {
        // Posted to the UI thread so that callers on other threads can update the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIbtnOption.setEnabled(isConnect);
                mIbtnCapture.setEnabled(isConnect);
                mIbtnRecord.setEnabled(isConnect);
                // The cover and the unconnected icon are hidden on connect and shown on
                // disconnect, together with enabling or disabling the capture, record and option
                // controls.
                mOnLineImg.setBackgroundResource(isConnect ? R.drawable.ic_online_pre : R.drawable.ic_online_nor);
                mViewWifiUnConn.setVisibility(isConnect ? View.GONE : View.VISIBLE);
                mCoverView.setVisibility(isConnect ? View.GONE : View.VISIBLE);
                rl_capture.setEnabled(isConnect);
                rl_record.setEnabled(isConnect);
            }
        });

    }

    @Override
    public void pushVideoData(byte[] dataYUV, int width, int height) {
        // Each decoded frame is passed to the VideoView with its width and height for drawing.
        mVideoView.pushVideoFrame(dataYUV, width, height);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonOption || v.getId() == R.id.ibtn_setting_old || v.getId() == R.id.option){
            startActivity(new Intent(this, SettingActivityCM.class));
        }else if(v.getId() == R.id.ibtn_capture || v.getId() == R.id.rl_capture){
            // Capture runs only when verifyStoragePermissions returns true; otherwise the click
            // does nothing here.
            if(verifyStoragePermissions(this)){
                mRearViewPresenter.capture();
            }

        }else if(v.getId() == R.id.ibtn_capture_che || v.getId() == R.id.rl_capture_che){
            Intent intent = new Intent(this, MediaActivity.class);
            // The same MediaActivity serves both galleries; the extra picks pictures here and
            // videos in the record branch.
            intent.putExtra(MediaActivity.EXTRA_MIDEA_TYPE, MediaInfo.TYPE_PICTURE);
            startActivity(intent);

        }else if(v.getId() == R.id.ibtn_record || v.getId() == R.id.rl_record){
            if(verifyStoragePermissions(this)){
                // Recording starts or stops through the presenter, which reports the result back
                // through showRecordView.
                mRearViewPresenter.record();
            }

        }else if(v.getId() == R.id.ibtn_record_che || v.getId() == R.id.rl_record_che){
            Intent intent = new Intent(this, MediaActivity.class);
            intent.putExtra(MediaActivity.EXTRA_MIDEA_TYPE, MediaInfo.TYPE_VIDEO);
            startActivity(intent);

        }else if(v.getId() == R.id.ibtn_reversal_old || v.getId() == R.id.rl_reversal_old){
            // Mirror and reverse are two different presenter calls, chosen by which button was
            // clicked.
            mRearViewPresenter.mirror();

        }else if(v.getId() == R.id.ibtn_mirror_che){
            mRearViewPresenter.takeReverse();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and still reaches the VideoView's own
        // handling, including its single-tap callback.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onSingleTap() {
        // Controls are toggled only in landscape; in portrait a single tap is ignored.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchViewCtrl();
        }
    }

    public void switchViewCtrl() {
        // Only alpha is animated, so the hidden bar keeps its place in the layout. The target is
        // chosen before isCtrlShow flips: 0 when hiding, 1 when showing.
        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(mViewCtrl, "alpha", isCtrlShow ? 0.0F : 1);
        animatorBottom.setDuration(300);
        animatorBottom.start();
        isCtrlShow = !isCtrlShow;
        // Detaching the listeners while the bar is hidden stops taps on the invisible controls
        // from firing their actions; showing the bar again reattaches them to this activity.
        mIbtnOption.setOnClickListener(isCtrlShow ? this : null);
        mIbtnCapture.setOnClickListener(isCtrlShow ? this : null);
        mIbtnCaptureChe.setOnClickListener(isCtrlShow ? this : null);
        mIbtnRecord.setOnClickListener(isCtrlShow ? this : null);
        mIbtnRecordChe.setOnClickListener(isCtrlShow ? this : null);
        mMirror.setOnClickListener(isCtrlShow ? this : null);
        rl_capture.setOnClickListener(isCtrlShow ? this : null);
        rl_capture_che.setOnClickListener(isCtrlShow ? this : null);
        rl_record.setOnClickListener(isCtrlShow ? this : null);
        rl_record_che.setOnClickListener(isCtrlShow ? this : null);
        rl_mirror_che.setOnClickListener(isCtrlShow ? this : null);
        option.setOnClickListener(!isCtrlShow ? null : this);

    }

    private void rfkSingleTap(){
        // Toggles llControlOld the same way, and flips the same isCtrlShow flag as switchViewCtrl.
        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(llControlOld, "alpha", isCtrlShow ? 0.0F : 1);
        animatorBottom.setDuration(300);
        animatorBottom.start();
        isCtrlShow = !isCtrlShow;
        ibtnSettingOld.setOnClickListener(isCtrlShow ? this : null);
        ibtnWebcamOld.setOnClickListener(!isCtrlShow ? null : this);
    }
}

/*
 * Drives the main camera screen: it searches the LAN every second until a camera is found, then
 * streams its frames into a GosMediaPlayer for display, photos and recording. Frames arrive in
 * onAvFrame, which queues video frames in avFrameLinkedList. DecodeThread drains that queue at the
 * stream's pace into putFrame, which prefixes the RecoderVideoFrameHeader header. The player hands
 * decoded YUV420 pictures back through decCallBack to the VideoView, and record progress through
 * recCallBack, which takeVideo reads to decide whether a stopped recording is kept. The public
 * observable fields carry screen state for data binding.
 */
package com.zaldefen.bikewificam.viewmodel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;

import com.gos.avplayer.GosMediaPlayer;
import com.gos.avplayer.audio.GosAudioTrack;
import com.gos.avplayer.contact.BufferCacheType;
import com.gos.avplayer.contact.DecType;
import com.gos.avplayer.contact.RecEventType;
import com.gos.avplayer.jni.AvPlayerCodec;
import com.zaldefen.bikewificam.BaseViewModel;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.rxjava.RxSchedulers;
import com.zaldefen.bikewificam.ui.media.MediaActivity;
import com.zaldefen.bikewificam.ui.setting.SettingActivityCM;
import com.zaldefen.bikewificam.util.DateUtil;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.LogUtil;
import com.zaldefen.bikewificam.util.PermissionsUtil;
import com.zaldefen.bikewificam.util.RecoderVideoFrameHeader;
import com.zaldefen.bikewificam.views.video.AvFrameLinkedList;
import com.zaldefen.bikewificam.views.video.VideoView;
import com.zaldefen.lan.LanConnection;
import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.contact.AvType;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainVM extends BaseViewModel implements Runnable, OnEventCallback, OnAvFrameCallback, AvPlayerCodec.OnDecCallBack, AvPlayerCodec.OnRecCallBack {
    protected final String EXTRA_MIDEA_TYPE = "EXTRA_MIDEA_TYPE";
    private SoundPool mSoundPool;
    private int soundCamShot;
    private int soundRecord;
    private SimpleDateFormat simpleDateFormat;
    private LanDevice lanDevice;
    /**
     * Holds video frames between the network callback and DecodeThread; only video frames are
     * queued.
     */
    private AvFrameLinkedList<AvFrame> avFrameLinkedList = new AvFrameLinkedList<>(100);
    /**
     * Set before DecodeThread starts and cleared in onDestroy; the thread loops while it is true,
     * and audio frames open the audio track only while it is true.
     */
    private boolean isVideoStart;
    private VideoView mVideoView;
    private GosAudioTrack audioTrack;
    private GosMediaPlayer mediaPlayer;
    public ObservableBoolean searchOver = new ObservableBoolean(false);
    public ObservableBoolean isLock = new ObservableBoolean(true);
    public ObservableBoolean connected = new ObservableBoolean(false);
    public ObservableBoolean isRecording = new ObservableBoolean(false);
    public ObservableField<String> recordTime = new ObservableField<>("00:00");
    public ObservableField<String> eletricity = new ObservableField<>();
    private BatteryReceiver mReceiver;
    private String recordPath;
    /**
     * isRecord is takeVideo's toggle state, while recoreTime holds the latest total from
     * recCallBack and stays 0 if no progress has arrived.
     */
    private boolean isRecord;
    private long recoreTime;

    public MainVM(Activity activity, VideoView videoView) {
        super(activity);
        mVideoView = videoView;
        // init runs in the constructor, so the receiver is registered and the search starts as
        // soon as the view model exists; onDestroy must be called to undo them.
        init();
    }

    public void init() {
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundCamShot = mSoundPool.load(mActivity, R.raw.cam_shot, 1);
        soundRecord = mSoundPool.load(mActivity, R.raw.record, 1);
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

        mReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering, not only on the next change.
        mActivity.registerReceiver(mReceiver, intentFilter);
        // Native setup of the player and of the LAN session runs before the player is made and the
        // search begins.
        GosMediaPlayer.init();
        LanSession.NativeInit(true);

        initPlayer();
        searchDevice();
    }

    public void initPlayer() {
        mediaPlayer = new GosMediaPlayer();
        mediaPlayer.getPort();
        mediaPlayer.setDecodeType(DecType.YUV420);
        mediaPlayer.setBufferSize(BufferCacheType.StreamCache, 10, 100 * 1024);
        mediaPlayer.setOnDecCallBack(this);
        mediaPlayer.setOnRecCallBack(this);
        mediaPlayer.start(100);
    }

    public void lockClick() {
        if (isLock.get()) {
            // The warning shows only when unlocking, that is when isLock goes from true to false.
            showToast("Please do not use media playback while cycling");
        }
        isLock.set(!isLock.get());
    }

    public void takePhoto() {
        if (PermissionsUtil.verifyStoragePermissions(mActivity)) {
            // The file is named from the current time with the pattern yyyyMMdd-HHmmss, so two
            // shots in the same second use the same path.
            String filePath = FileUtils.getPicDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
            mediaPlayer.capture(filePath);
            mSoundPool.play(soundCamShot, 1, 1, 0, 0, 1);
            showToast(getString(R.string.file_save_path) + filePath);
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            // The media scan broadcast lets the gallery list the new file.
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mActivity.sendBroadcast(scannerIntent);
        }
    }

    public void goAlbum() {
        Intent intent = new Intent(mActivity, MediaActivity.class);
        intent.putExtra(EXTRA_MIDEA_TYPE, MediaInfo.TYPE_PICTURE);//图片
        mActivity.startActivity(intent);
    }

    public void takeVideo() {
        if (PermissionsUtil.verifyStoragePermissions(mActivity)) {
            if (isRecord) {
                mediaPlayer.stopRecord();

                // recoreTime is only updated by recCallBack; if it is still 0 the recording got no
                // progress, so its file is deleted and no sound or path is shown.
                if (recoreTime == 0) {
                    File file = new File(recordPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                isRecord = false;

                if (recoreTime > 0) {
                    mSoundPool.play(soundRecord, 1, 1, 0, 0, 1);

                    showToast(getString(R.string.file_save_path) + recordPath);
                    File file = new File(recordPath);
                    Uri uri = Uri.fromFile(file);
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    mActivity.sendBroadcast(scannerIntent);

                }
                recordTime.set("00:00");
                isRecording.set(false);
            } else {
                // recoreTime is reset so the stop branch can tell whether this recording reported
                // any time.
                isRecord = true;
                recoreTime = 0;

                recordPath = FileUtils.getRecordDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".mp4";
                mediaPlayer.startRecord(recordPath, 1);
                mSoundPool.play(soundRecord, 1, 1, 0, 0, 1);
                isRecording.set(true);
            }
        }
    }

    public void goVideo() {
        Intent intent = new Intent(mActivity, MediaActivity.class);
        intent.putExtra(EXTRA_MIDEA_TYPE, MediaInfo.TYPE_VIDEO);//视频
        mActivity.startActivity(intent);
    }

    public void mirror() {
        if (lanDevice != null) {
            // Sends the flip command to the camera; before a camera is found, nothing happens.
            lanDevice.getConnection().ptz(PtzCmd.PTZ_FLIP);
        }
    }

    public void goSetting() {
        readyGo(SettingActivityCM.class);
    }

    /**
     * Called when the screen goes: ends the search, the decode thread and the player, and stops
     * following the battery.
     */
    public void onDestroy() {
        compositeDisposable.dispose();
        // DecodeThread checks this flag at the top of each pass, so it ends after its current
        // frame and any sleep.
        isVideoStart = false;
        mediaPlayer.stop();
        mActivity.unregisterReceiver(mReceiver);
    }

    private void searchDevice() {

        // Each one-second tick starts a fresh search on the schedulers from
        // RxSchedulers.schedulersTransformer, while earlier searches may still be running.
        compositeDisposable.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Observable.create(new ObservableOnSubscribe<List<LanDevice>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<LanDevice>> e) throws Exception {
                                List<LanDevice> lanDeviceList = LanConnection.searchLanDevice("GD845H", 2000);
                                LogUtil.e("avlog", "subscribe:获取设备 " + lanDeviceList.size());
                                if (lanDeviceList != null && lanDeviceList.size() > 0) {
                                    e.onNext(lanDeviceList);
                                    // Disposing the shared CompositeDisposable stops further
                                    // ticks; RxJava then disposes anything added to it later, so
                                    // it can hold no new work after this.
                                    compositeDisposable.dispose();
                                }
                            }
                        })
                                .compose(RxSchedulers.schedulersTransformer)
                        .subscribe(new Consumer<List<LanDevice>>() {
                            @Override
                            public void accept(List<LanDevice> lanDeviceList) throws Exception {
                                // Searches overlap, so a later one can find the camera too: only
                                // the first found starts the video.
                                if (searchOver.get()) {
                                    return;
                                }
                                // Only the first device in the list is used; the break ends the
                                // loop after it.
                                for (LanDevice device : lanDeviceList) {
                                    lanDevice = device;
                                    // Storing the device in MirrorApp lets other screens, such as
                                    // SettingActivity, reach the same device.
                                    MirrorApp.getInstance().lanDevice = device;
                                    LogUtil.e("avlog", "accept: 获取到了设备");
                                    startVideo();
                                    connected.set(true);
                                    searchOver.set(true);
                                    break;
                                }

                            }
                        });
                    }
                }));

    }

    @Override
    public void run() {

    }

    @Override
    public void onEventResult(LanDevice lanDevice, BaseResult baseResult) {

    }

    @Override
    public void onEvent(LanDevice lanDevice, int eventType, int eventSubType, String data) {

    }

    /**
     * Takes one frame per one-second tick on an io thread, waits by the same pacing as
     * DecodeThread, and passes the frame to putFrame with rate 10.
     */
    private void decode() {

        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .subscribe(new Consumer<Long>() {
                                       @Override
                                       public void accept(Long aLong) throws Exception {
                                           Observable.create(new ObservableOnSubscribe<AvFrame>() {
                                               @Override
                                               public void subscribe(ObservableEmitter<AvFrame> e) throws Exception {

                                                   LogUtil.e("avlog", "run: 111111111111111111 decode");


                                                   AvFrame avf = avFrameLinkedList.poll();
                                                   if (avf == null) {
                                                       SystemClock.sleep(100);
                                                   } else {

                                                       if (!avf.nIFrame && avf.dwFrameRate > 0) {
                                                           long duration = 1000 / avf.dwFrameRate;
                                                           if (duration > 0) {
                                                               if (duration > 100) {
                                                                   duration = 100;
                                                               }
                                                               SystemClock.sleep(duration);
                                                           }
                                                       }
                                                       putFrame(10, avf.data, avf.dataLen, true, avf.nIFrame);
                                                       e.onNext(avf);
                                                   }
                                               }
                                           }).subscribeOn(Schedulers.io())
                                                   .observeOn(Schedulers.io())
                                                   .subscribe(new Consumer<AvFrame>() {
                                                                  @Override
                                                                  public void accept(AvFrame avFrame) throws Exception {

                                                                  }
                                                              }
                                           );
                                       }
                                   }

                        ));


    }

    private void putFrame(int fps_smapleRate, byte[] data, int dataLen, boolean isVideo, boolean isKeyFrame) {
        // Synchronized on this view model, so calls from DecodeThread and decode() do not
        // interleave their player writes.
        synchronized (this) {

            LogUtil.e("avlog", "run: 22222222222222222222 putFrame");

            // frameLen is clamped to the buffer: dataLen 5000 with a 4096-byte array gives 4096,
            // and a negative dataLen or null data gives 0; the first case makes a record of 32 +
            // 4096 = 4128 bytes.
            int frameLen = data == null ? 0 : Math.max(0, Math.min(dataLen, data.length));
            byte[] mRecordHeader = RecoderVideoFrameHeader.parse(fps_smapleRate, frameLen, isVideo, isKeyFrame);
            byte[] recordBytes = new byte[mRecordHeader.length + frameLen];
            System.arraycopy(mRecordHeader, 0, recordBytes, 0, mRecordHeader.length);
            if (frameLen > 0) {
                System.arraycopy(data, 0, recordBytes, mRecordHeader.length, frameLen);
            }
            mediaPlayer.putFrame(recordBytes, recordBytes.length, 1);


        }
    }

    private void startVideo() {
        if (lanDevice != null) {

            // The queue is cleared and the flag set before the thread starts, so the thread
            // neither plays old frames nor exits at once; frames only arrive after conn.startVideo
            // below.
            avFrameLinkedList.clear();
            isVideoStart = true;
            new DecodeThread().start();


            LanConnection conn = lanDevice.getConnection();
            conn.registerOnEventCallback(this);
            conn.startVideo(this);

        }
    }

    @Override
    public void decCallBack(DecType decType, byte[] data, int dataSize, int width, int height, int sampleRate, int channel, int format, int frameNo, String aiInfo) {
        if (DecType.AUDIO == decType) {
            if (audioTrack != null) {
            }

        } else if (DecType.YUV420 == decType) {
            LogUtil.e("avlog", "run: 33333333333333333 putFrame");
            // Decoded YUV420 pictures go straight to the VideoView with the size the player
            // reports.
            mVideoView.pushVideoFrame(data, width, height);
        }
    }


    @Override
    public void recCallBack(RecEventType recEventType, long allTime, long timing) {
        // allTime is kept so takeVideo can tell an empty recording from one with time, and it is
        // shown formatted by DateUtil.getTime.
        recoreTime = allTime;
        recordTime.set(DateUtil.getTime(allTime));
    }


    @Override
    public void onAvFrame(AvFrame avFrame) {

        // Audio frames are not queued; the first one after video starts opens the audio track with
        // its dwFrameRate as the sample rate.
        if (avFrame.nAVType == AvType.AUDIO && isVideoStart) {
            initAudioTrack(avFrame.dwFrameRate);
        } else if (avFrame.nAVType == AvType.VIDEO) {
            // Video frames are queued whether or not isVideoStart is set.
            avFrameLinkedList.add(avFrame);
        }


    }

    private void initAudioTrack(int sampleRate) {
        // The track is made once, so later calls keep the first sample rate.
        if (audioTrack == null) {
            audioTrack = new GosAudioTrack(sampleRate, 0, 0);
            audioTrack.play();
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level"); // 获得当前电量
            int scale = intent.getExtras().getInt("scale"); // 获得总电量
            // Level 45 with scale 100 gives 45%; level 2 with scale 3 gives 66% by integer
            // division.
            int percent = level * 100 / scale;
            eletricity.set(percent + "%");
        }
    }

    private class DecodeThread extends Thread {
        private int lastTimestamp = 0;

        @Override
        public void run() {
            while (isVideoStart) {

                LogUtil.e("avlog", "run: 111111111111111111 decode");

                AvFrame avf = avFrameLinkedList.poll();
                if (avf == null) {
                    SystemClock.sleep(100);
                    continue;
                }
                // Key frames go out at once. Other frames wait 1000 / dwFrameRate ms, capped at
                // 100: 25 fps waits 40 ms, 5 fps would wait 200 and waits 100, and above 1000 fps
                // the integer result is 0, so there is no wait.
                if (!avf.nIFrame && avf.dwFrameRate > 0) {
                    //i帧无需处理

                    long duration = 1000 / avf.dwFrameRate;
                    if (duration > 0) {
                        if (duration > 100) {
                            duration = 100;
                        }
                        SystemClock.sleep(duration);
                    }


                }
                lastTimestamp = avf.dwTimeStamp;

                // Each frame is passed with rate 15 in its header, whatever its own dwFrameRate.
                putFrame(15, avf.data, avf.dataLen, true, avf.nIFrame);
            }
        }
    }
}

/*
 * Drives the rear-view camera screen: a background thread searches the LAN, the first device found
 * is passed to the main thread through handler message 100, and that starts the stream with this
 * object registered for frames and device events. Each received frame gets a header prepended and
 * is fed to the player, whose decode callback sends audio to the audio track and YUV pictures to
 * the view. A 3000 ms timer, rearmed on every frame, flags a lost link through isTimeout. Capture
 * and recording go through the player, and release tears down search, stream, timer, audio and
 * player in that order.
 */
package com.zaldefen.bikewificam.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gos.avplayer.GosMediaPlayer;
import com.gos.avplayer.audio.GosAudioTrack;
import com.gos.avplayer.contact.BufferCacheType;
import com.gos.avplayer.contact.DecType;
import com.gos.avplayer.contact.RecEventType;
import com.gos.avplayer.jni.AvPlayerCodec;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.ui.IRearView;
import com.zaldefen.bikewificam.util.DateUtil;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.util.LogUtil;
import com.zaldefen.bikewificam.util.Packet;
import com.zaldefen.bikewificam.util.RecoderVideoFrameHeader;
import com.zaldefen.lan.LanConnection;
import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.callback.OnAvFrameCallback;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.contact.AvType;
import com.zaldefen.lan.contact.DevType;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * RearViewActivity的逻辑处理类
 */
public class RearViewPresenter implements Runnable, OnEventCallback, OnAvFrameCallback, AvPlayerCodec.OnDecCallBack,
		AvPlayerCodec.OnRecCallBack {
	protected IRearView iRearView;
	private GosAudioTrack audioTrack;
	protected boolean isVideoStart;
	protected LanDevice lanDevice;
	/**
	 * True while no search thread is meant to run; startSearchLanDevices clears it, and
	 * stopSearchLanDevices or the search thread itself sets it again after publishing a device.
	 */
	protected boolean isStopSearch = true;
	private Thread searchThread;
	private boolean isRecord;
	/**
	 * Recording length as last reported by the player's record callback; record() resets it to 0,
	 * and a value still 0 when stopRecord runs makes it delete the file.
	 */
	private long recoreTime;
	private GosMediaPlayer mediaPlayer;
	/**
	 * Second-of-minute of the previous capture; it starts at -1, which no value from 0 to 59 can
	 * equal, so the first capture never counts as a repeat.
	 */
	private long captureSecond = -1;
	private SimpleDateFormat simpleDateFormat;
	private String picPath;
	private String recordPath;
	private Thread decodeThread;
	private int fileCount = 0;
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Only message 100 is handled; run() sends it after storing a device in lanDevice, so
			// the search is stopped and the stream started here on the main thread.
			if (msg.what == 100) {
				if (iRearView != null) {
					iRearView.showLanDeviceSearchedView();
				}
				stopSearchLanDevices();
				startVideo();
			}
		}
	};
	/**
	 * Set by timeoutRun after 3000 ms without a frame; cleared by the next frame or by stopVideo.
	 */
	public boolean isTimeout;

	public RearViewPresenter(IRearView iRearView) {
		this.iRearView = iRearView;
		iRearView.showLanDeviceUnSearchedView();

		// The player is created and started before any device exists, so frames can be fed as soon
		// as a stream begins.
		initPlayer();

		simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
		
	}

	@Override
	public void recCallBack(RecEventType type, final long data, long reserved) {
		// Called from the player side; the stored time decides in stopRecord and record whether
		// the file has content, and the view update is posted to the main thread.
		this.recoreTime = data;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (iRearView != null) {
					iRearView.updateRecordTime(DateUtil.getTime(data));
				}
			}
		});
	}

	/**
	 * 设备设置回调
	 */
	@Override
	public void onEventResult(LanDevice lanDevice, BaseResult brs) {
		// Only the access-point command result is handled; a response code of 0 reports success,
		// and any other code reports failure.
		if (brs.getPlatCmd() == BaseResult.PlatCmd.setDeviceAp) {
			int responseCode = brs.getResponseCode();
			if (responseCode == 0) { // 修改成功
				if (iRearView != null) {
					iRearView.modifySuccess();
				}
			} else {
				if (iRearView != null) {
					iRearView.modifyFailed();
				}
			}
		}
	}

	/**
	 * 设备的通知回应
	 */
	@Override
	public void onEvent(LanDevice lanDevice, int category, int event, String args) {

		// Acts only on category 502 with event 104, whose JSON argument carries a Type field; Type
		// 4 also stops any recording and clears isRecord, and malformed JSON is only logged.
		if (category == 502 && 104 == event) {
			try {
				JSONObject jsonObject = new JSONObject(args);
				int type = jsonObject.getInt("Type");
				if (type == 4) {
					mediaPlayer.stopRecord();
					isRecord = false;
					if (iRearView != null) {
						iRearView.hasHose(false);// 水管
					}
				} else if (type == 5) {
					if (iRearView != null) {
						iRearView.hasHose(true);// 水管
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 初始化播放
	 */
	public void initPlayer() {
		mediaPlayer = new GosMediaPlayer();
		mediaPlayer.getPort();// 获取播放通道号
		mediaPlayer.setDecodeType(DecType.YUV420);// 设置从底层回调的数据类型为YUV格式
		mediaPlayer.setBufferSize(BufferCacheType.StreamCache, 25, 61440);
		mediaPlayer.setOnDecCallBack(this);// 注册解码回调
		mediaPlayer.setOnRecCallBack(this);// 注册录像回调
		mediaPlayer.start(100);// 开启播放库的解码解码线程等等
	}

	/**
	 * 检测wifi名
	 * 
	 * @param wifiSSID
	 * @return
	 */
	private boolean checkWifiSSID(String wifiSSID) {
		// Null or empty names and names longer than 16 characters are rejected, each with its own
		// message shown through the view.
		if (TextUtils.isEmpty(wifiSSID)) {
			iRearView.checkDateErrorInfo(MirrorApp.getInstance().getString(R.string.wifi_ssid_is_empty));
			return false;
		} else if (wifiSSID.length() > 16) {
			iRearView.checkDateErrorInfo(MirrorApp.getInstance().getString(R.string.wifi_ssid_is_too_long));
			return false;
		}
		return true;
	}

	/**
	 * 设置设备SSID
	 * 
	 * @param SSID
	 */
	public boolean setSSID2Device(String SSID) {
		if (checkWifiSSID(SSID)) {
			// Sent with mode argument 1 only after the name check passes; modifySSID sends the
			// caller's values with mode 0 and no check.
			lanDevice.getConnection().setDeviceAp(SSID, "88888888", 1);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 修改设备SSID
	 * 
	 * @param SSID
	 * @param password
	 */
	public void modifySSID(String SSID, String password) {
		lanDevice.getConnection().setDeviceAp(SSID, password, 0);
	}

	/**
	 * 开启视频
	 */
	public void startVideo() {

		// Does nothing until a device is set, either by the search thread or by a subclass; the
		// event callback is registered before the stream is requested.
		if (lanDevice != null) {
			isVideoStart = true;
			LanConnection connection = lanDevice.getConnection();
			connection.registerOnEventCallback(this);
			connection.startVideo(this);
			connection.setVideoQuality(1);
		}
	}

	/**
	 * 暂停视频
	 */
	public void pauseVideo() {
		if (lanDevice != null) {
			LanConnection connection = lanDevice.getConnection();
			// Unlike stopVideo, this keeps the connection and lanDevice, so a later startVideo
			// resumes on the same device.
			connection.unregisterOnEventCallback(this);
			connection.stopVideo(this);
			isVideoStart = false;
		}
	}
	
	/**
	 * 停止视频
	 */
	public void stopVideo() {
		isVideoStart = false;
		isTimeout = false;
		if (lanDevice != null) {
			LanConnection conn = lanDevice.getConnection();
			conn.stopVideo(this);
			conn.unregisterOnEventCallback(this);
			// The connection is released and the device dropped, so startVideo does nothing until
			// a new search sets lanDevice again.
			conn.release();
			lanDevice = null;
		}
	}

	/**
	 * WIFI的SSID改变时调用
	 * 
	 * @param wifiSSID
	 *            改变后的SSID
	 */
	public void handleSSIDChanged(String wifiSSID) {
		// Stops the stream and drops the device, closes any running recording, then searches
		// again; the device that search finds restarts the video through message 100.
		stopVideo();// 先停视频
		releaseRecord();
		startSearchLanDevices();// 开启搜索局域网设备
	}

	/** 
	 * 开始搜索局域网内设备
	 */
	public void startSearchLanDevices() {
		// isStopSearch is true while no search runs. A thread still blocked in a stopped search
		// ends without publishing once it returns, as it is no longer searchThread.
		if (isStopSearch) {
			isStopSearch = false;
			searchThread = new Thread(this);
			searchThread.start();
		}
	}

	/**
	 * 停止搜索局域网设备
	 */
	private void stopSearchLanDevices() {
		// Only raises the flag; a thread blocked in searchLanDevice stays there until its 2000 ms
		// wait ends, and it then publishes nothing.
		if (searchThread != null) {
			isStopSearch = true;
		}
	}

	/**
	 * 释放设备
	 */
	public void release() {
		stopSearchLanDevices();
		stopVideo();
		// Cancels a pending timeout after stopVideo has cleared isVideoStart; the audio track is
		// released before the player is stopped last.
		handler.removeCallbacks(timeoutRun);
		releaseAudioTrack();
		mediaPlayer.stop();
	}

	/**
	 * 初始化直播的底层解码库
	 */
	public static void init() {
		// Sets up both native libraries as a static, process-wide step rather than per presenter;
		// unInit undoes both in the same order.
		GosMediaPlayer.init();
		LanSession.NativeInit(true);
	}

	/**
	 * 反初始化直播的底层解码库
	 */
	public static void unInit() {
		GosMediaPlayer.unInit();
		LanSession.NativeUninit();
	}

	@Override
	public void run() {
		// Each pass blocks up to 2000 ms. A pass that returns after a stop, or after a restart began
		// a newer search thread, publishes nothing and ends.
		while (!isStopSearch && searchThread == Thread.currentThread()) {
			List<LanDevice> lanDeviceList = LanConnection.searchLanDevice(DevType.ALL, 2000);
			if (!isStopSearch && searchThread == Thread.currentThread() && lanDeviceList != null && lanDeviceList.size() > 0) {
				// Only the first device in the list is kept; it is also stored on the application
				// instance.
				for (LanDevice lanDevice : lanDeviceList) {// 只取第一个设备
					this.lanDevice = lanDevice;
					MirrorApp.getInstance().lanDevice = lanDevice;
					break;
				}
				// Setting the flag after the message is sent ends this loop; the handler also
				// calls stopSearchLanDevices on the main thread.
				handler.sendEmptyMessage(100);
				isStopSearch = true;
			}
		}
	}

	/**
	 * 接收音视频帧回调
	 */
	@Override
	public void onAvFrame(AvFrame avFrame) {
		// Removing the timer here and posting it again at the end leaves exactly one pending
		// timeout, due 3000 ms after the latest frame.
		handler.removeCallbacks(timeoutRun);
		
		if (isTimeout) { // 下一帧已经到来，表示已经连接
			iRearView.changeConnectState(true);
			isTimeout = false;
		}
		// Audio is fed only while the stream is marked started; the first audio frame creates the
		// track with that frame's rate field, and later rates are ignored because the track is
		// built only once.
		if (avFrame.nAVType == AvType.AUDIO && isVideoStart) {
			initAudioTrack(avFrame.dwFrameRate);// 初始化底层播放库的音频部分
			putFrame(avFrame, false);
			
		} else if (avFrame.nAVType == AvType.VIDEO) {
			putFrame(avFrame, true);
		}
		
		handler.postDelayed(timeoutRun, 3000);
	}
	
	/**
	 * 初始化底层播放库的音频部分
	 * 
	 * @param sampleRate
	 *            采样率
	 */
	private void initAudioTrack(int sampleRate) {
		if (audioTrack == null) {
			audioTrack = new GosAudioTrack(sampleRate, 0, 0);
			audioTrack.play();
		}
	}

	/**
	 * 设备亮度设置
	 * 
	 * @param process
	 */
	public void setVideoBrightness(int process) {
		if (lanDevice != null) {
			LanConnection connection = lanDevice.getConnection();
			connection.setVideoBrightness(process);
		}
	}

	/**
	 * 释放音频
	 */
	public void releaseAudioTrack() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * 塞音视频进入底层库
	 * 
	 * @param avFrame
	 * @param isVideo
	 */
	private synchronized void putFrame(AvFrame avFrame, boolean isVideo) {
		// The header and payload are joined into one new array, so a payload of n bytes reaches
		// the player as header.length + n bytes; the method is synchronized, so the two overloads
		// never interleave.
		byte[] header = RecoderVideoFrameHeader.parse(avFrame, isVideo);
		byte[] frame = new byte[header.length + avFrame.data.length];
		System.arraycopy(header, 0, frame, 0, header.length);
		System.arraycopy(avFrame.data, 0, frame, header.length, avFrame.data.length);
		mediaPlayer.putFrame(frame, frame.length, 1);// 将数据塞入底层库
	}

	/**
	 * 
	 * @param fps_sampleRate
	 * @param data
	 * @param dataLen
	 * @param isVideo
	 * @param isKeyFrame
	 */
	private synchronized void putFrame(int fps_sampleRate, byte[] data, int dataLen, boolean isVideo, boolean isKeyFrame) {
		// Sizes the array by dataLen but copies all of data, so data.length must not exceed
		// dataLen or arraycopy throws.
		byte[] header = RecoderVideoFrameHeader.parse(fps_sampleRate, dataLen, isVideo, isKeyFrame);
		byte[] frame = new byte[header.length + dataLen];
		System.arraycopy(header, 0, frame, 0, header.length);
		System.arraycopy(data, 0, frame, header.length, data.length);
		mediaPlayer.putFrame(frame, frame.length, 1);// 将数据塞入底层库
	}

	public byte[] parses(int fps, int dataLen, boolean isVideo, boolean isKeyFrame) {

		// Writes little-endian ints into 28 bytes: 1 at offset 0 for a key frame and 2 otherwise,
		// 1 at offset 4 for video and 2 otherwise, dataLen at 8, fps at 12, and 32000 at 16 for
		// audio only; all other bytes stay zero.
		byte[] data = new byte[28];
		System.arraycopy(Packet.intToByteArray_Little(isKeyFrame ? 1 : 2), 0, data, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(isVideo ? 1 : 2), 0, data, 4, 4);
		System.arraycopy(Packet.intToByteArray_Little(dataLen), 0, data, 8, 4);
		System.arraycopy(Packet.intToByteArray_Little(fps), 0, data, 12, 4);
		if (!isVideo) {
			System.arraycopy(Packet.intToByteArray_Little(32000), 0, data, 16, 4);
		}
		return data;
	}

	/** 底层收到一帧时的回调 **/
	private long time = System.currentTimeMillis();

	@Override
	public void decCallBack(DecType decType, byte[] yuvData, int length, int width, int height, int timeStamp,
			int sampleRate, int channels, int param, String mark) {
		// Decoded audio is written only once a first audio frame has created the track; YUV
		// pictures go straight to the view when one is attached.
		if (DecType.AUDIO == decType) {
			if (audioTrack != null) {
				audioTrack.write(yuvData, yuvData.length);
			}
		} else if (DecType.YUV420 == decType && iRearView != null) {
			iRearView.pushVideoData(yuvData, width, height);
		}
		LogUtil.d("decCallBack", "time=" + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
	}


	/**
	 * 拍照
	 */
	public void capture() {
		// Only the second-of-minute is compared, so two captures in one second give
		// yyyyMMdd-HHmmss.jpg and then yyyyMMdd-HHmmss_1.jpg, and a capture at the same second of
		// a later minute also gets a suffix.
		int currentSecond = Calendar.getInstance().get(Calendar.SECOND);
		if (currentSecond == captureSecond) {
			fileCount++;
			picPath = FileUtils.getPicDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_"
					+ fileCount + ".jpg";
		} else {
			fileCount = 0;
			picPath = FileUtils.getPicDir() + File.separator + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
		}
		
		captureSecond = currentSecond;

		// The view is told only when the player reports that the capture succeeded.
		boolean isCapture = mediaPlayer.capture(picPath);
		if (isCapture) {
			iRearView.showCaptureFinishView(picPath);
		}
	}

	/**
	 * 停止录像
	 */
	private void stopRecord() {
		mediaPlayer.stopRecord();
		isRecord = false;
		// A recording with no reported time is deleted, using the recordPath that record() set
		// when it started.
		if (recoreTime==0){
			File file = new File(recordPath);
			if (file.exists()){
				file.delete();
			}
		}
	}

	/**
	 * 停止并释放录像
	 */
	public void releaseRecord() {
		// Does nothing when no recording runs; isRecord is false after stopRecord, so the view
		// receives false as its first argument.
		if (isRecord) {
			stopRecord();
			if (iRearView != null) {
				iRearView.showRecordView(isRecord, true, recordPath);
			}
		}
	}

	/**
	 * 录像
	 */
	public void record() {
		if (isRecord) {
			stopRecord();
			if (iRearView != null) {
				iRearView.showRecordView(isRecord, recoreTime>0, recordPath);
			}
		} else {
			// The time is reset before the recording starts, so a stop that comes before any
			// record callback counts as empty; the file name uses the capture format without a
			// suffix.
			isRecord = true;
			this.recoreTime = 0;
			recordPath = FileUtils.getRecordDir() + File.separator + simpleDateFormat.format(new Date()) + ".mp4";
			mediaPlayer.startRecord(recordPath, 1);
			if (iRearView != null) {
				iRearView.showRecordView(isRecord, true, recordPath);
			}
		}
	}

	/**
	 * 镜像
	 */
	public void mirror() {
		// Sends the flip PTZ command and does nothing without a device; takeReverse sends the
		// mirror command instead.
		if (lanDevice != null) {
			LanConnection conn = lanDevice.getConnection();
			conn.ptz(PtzCmd.PTZ_FLIP);
		}
	}

	public void takeReverse() {
		if (lanDevice != null) {
			LanConnection conn = lanDevice.getConnection();
			conn.ptz(PtzCmd.PTZ_MIRROR);
		}
	}

	/**
	 * 视频数据解码线程
	 */
	private class DecodeThread extends Thread {
		private int lastTimestamp;

		@Override
		public void run() {

			while (isVideoStart) {
			}
		}
	}

	/** 超时检测：3秒内未收到新帧时执行 **/
	Runnable timeoutRun = new Runnable() {
		
		@Override
		public void run() {
			// Runs on the main thread 3000 ms after the last frame; it reports a lost link only
			// while streaming, but always sets isTimeout so the next frame reports the link as
			// back.
			if (isVideoStart) {
				iRearView.changeConnectState(false);
			}
			isTimeout = true;
		}
	};
}

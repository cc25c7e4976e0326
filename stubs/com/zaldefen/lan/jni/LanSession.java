/*
 * Stand-in for the camera's native LAN library and the camera: one simulated "GD845H", no network.
 * Picture: 320 x 240, 15 fps, H.264 Annex B (JCodec). Dark grey (luma 40), a white (235) 48 x 48
 * marker TOP-LEFT (x, y 8..55), a grey (128) 16 px bar moving across x 64..255. PTZ flip puts the
 * marker bottom-left, mirror top-right, both bottom-right.
 * Requests return 0, else -1 or the channel if that is negative.
 */
package com.zaldefen.lan.jni;

import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.contact.AvType;
import com.zaldefen.lan.contact.DevType;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.entity.AvFrame;
import com.zaldefen.lan.entity.DataCarrier;
import com.zaldefen.lan.entity.DownloadInfo;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.result.GetDevAttrResult;
import com.zaldefen.lan.result.GetFileListForDayResult;
import com.zaldefen.lan.result.GetFileListForMonthResult;
import com.zaldefen.lan.result.GetTempResult;
import com.zaldefen.lan.result.GetVideoBrightnessResult;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

/**
 * Simulates a camera session in-process, with all state static and shared by every session:
 * settings sit in one AtomicIntegerArray indexed by the slot constants, and reset() restores their
 * defaults along with the Wi-Fi and temperature values. A daemon timer fires every P ms (66 ms at
 * 15 fps) and, while holding the SESSIONS lock, calls tick on every session registered by av. Each
 * tick gives a session with video on a freshly rendered and encoded frame, and a session with
 * audio on 528 bytes (8 per ms times 66) of an 8-bit encoded 440 Hz tone, both through
 * streamCallback. Photos and recordings are kept in memory in FILES under time-stamped names, and
 * the list and download requests read them from there.
 */
public abstract class LanSession {
    private static final String TYPE = "GD845H", ID = "GD845H5A3C19E7";
    private static final int W = 320, H = 240, FPS = 15, P = 1000 / FPS, RATE = 8000;
    private static final int BRIGHT = 0, QUALITY = 1, AUDIO_SW = 2, AUDIO_LVL = 3, MOTION_SW = 4, MOTION_LVL = 5,
            ELEC = 6, RING = 7, TEMP_SW = 8, UNIT = 9, FLIP = 10, MIRROR = 11, TALK = 12, REC = 13;
    /** Streaming sessions; its lock guards enc and audio and is held during a tick. */
    private static final Set<LanSession> SESSIONS = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> FILES = new ConcurrentSkipListMap<>();
    private static volatile AtomicIntegerArray set;
    private static volatile WifiInfo ap, joined;
    private static volatile String[] temps;
    private static volatile boolean inited;
    private static volatile long clockOffset;

    static {
        reset();
        new Timer("LanSession-stream", true).scheduleAtFixedRate(new TimerTask() {
            long n;

            @Override
            public void run() {
                synchronized (SESSIONS) {
                    for (LanSession s : SESSIONS) {
                        s.tick(n);
                    }
                    n++;
                }
            }
        }, 0, P);
    }

    private boolean audio;
    private H264Encoder enc;

    /**
     * The address, port, device ID and credentials are all ignored and no connection is opened, so
     * every session reaches the same simulated camera and shares its settings and files.
     */
    public LanSession(String addr, int port, String devid, String username, String password) {
    }

    public abstract void eventCallback(int eventType, int eventSubType, String data);

    public abstract void streamCallback(AvFrame avFrame);

    public static int NativeInit(boolean debug) {
        inited = true;
        return 0;
    }

    public static int NativeUninit() {
        inited = false;
        for (LanSession s : SESSIONS) {
            s.releaseSession();
        }
        return 0;
    }

    public static int NativeLanSearchDevice(String devType, int timeoutMs) {
        boolean found = inited && (DevType.ALL.equals(devType) || TYPE.equals(devType));
        LockSupport.parkNanos(found ? 0 : timeoutMs * 1000000L);
        return found ? 1 : 0;
    }

    /**
     * The index is ignored: every index, including one past the number of devices found, fills in
     * the same device and returns 0.
     */
    public static int LanGetDeviceBySearch(int index, LanDevice lanDevice) {
        lanDevice.szDevType = TYPE;
        lanDevice.szDevID = ID;
        lanDevice.szDeviceIP = "127.0.0.1";
        return 0;
    }

    public int checkPmChannel() {
        return inited ? 1 : -1;
    }

    public int releasePmChannel() {
        return 0;
    }

    public int releaseAmChannel() {
        av(0, false, false);
        return av(0, true, false);
    }

    public int releaseSession() {
        releaseAmChannel();
        SESSIONS.remove(this);
        return 0;
    }

    public int NativeConnect() {
        return Math.min(0, checkPmChannel());
    }

    public int NativeStartVideo(int channel) {
        return av(check(channel), true, true);
    }

    public int NativeStopVideo(int channel) {
        return av(check(channel), true, false);
    }

    public int NativeSetVideoQuality(int channel, int videoQuality) {
        return put(channel, QUALITY, videoQuality);
    }

    public int NativeStartAudio(int channel) {
        return av(check(channel), false, true);
    }

    public int NativeStopAudio(int channel) {
        return av(check(channel), false, false);
    }

    public int NativePtzCtrl(int channel, int ptzCmd) {
        int e = check(channel);
        set.addAndGet(ptzCmd == PtzCmd.PTZ_FLIP.value() ? FLIP : MIRROR, e == 0 ? 1 : 0);
        return e;
    }

    public int NativeGetWifiInfo(int channel, List<WifiInfo> out) {
        int e = check(channel);
        for (WifiInfo w : new WifiInfo[] {ap, joined}) {
            if (e == 0 && w != null) {
                out.add(w);
            }
        }
        return e;
    }

    /** wifiType 10 sets the camera's access point, 11 the network it joins. */
    public int NativeSetWifiInfo(int channel, WifiInfo wifiInfo, int wifiType) {
        int e = check(channel);
        if (e == 0 && wifiType == 10) {
            ap = wifiInfo;
        } else if (e == 0) {
            joined = wifiInfo;
        }
        return e;
    }

    public int NativeGetTemp(int channel, GetTempResult out) {
        String[] t = temps;
        out.tempSwitch = set.get(TEMP_SW);
        out.unitSwitch = set.get(UNIT);
        out.curTemp = out.unitSwitch == 1 ? "77.0" : "25.0";
        out.overTemp = t[0];
        out.lowTemp = t[1];
        return check(channel);
    }

    public int NativeSetTempSwitch(int channel, int tempSwitch, int unitSwitch, String overTemp, String lowTemp) {
        int e = put(channel, TEMP_SW, tempSwitch, UNIT, unitSwitch);
        if (e == 0) {
            temps = new String[] {overTemp, lowTemp};
        }
        return e;
    }

    public int NativeSetMotionSwitch(int channel, int switchStatus, int level) {
        return put(channel, MOTION_SW, switchStatus, MOTION_LVL, level);
    }

    public int NativeResetFactory(int channel) {
        int e = check(channel);
        if (e == 0) {
            reset();
        }
        return e;
    }

    public int NativeTransmit(int channel, String data, DataCarrier out) {
        int e = check(channel);
        out.strData = e == 0 ? data : out.strData;
        return e;
    }

    public int NativeStartDownload(int channel, DownloadInfo info) {
        int e = check(channel);
        byte[] data = FILES.get(info.getFilename());
        try {
            if (e == 0 && data != null) {
                Files.write(Paths.get(info.getSavepath()), data);
            }
        } catch (IOException ex) {
            return -1;
        }
        return e == 0 && data == null ? -1 : e;
    }

    public int NativeStopDownload(int channel, DownloadInfo downloadInfo) {
        return check(channel);
    }

    /** type 0 all, 1 photos, 2 recordings. */
    public int NativeGetFileListForDay(int channel, String day, int type, GetFileListForDayResult out) {
        int e = check(channel);
        for (String n : FILES.keySet()) {
            if (e == 0 && n.startsWith(day) && (type == 0 || n.endsWith(type == 1 ? ".jpg" : ".h264"))) {
                out.fileList.add(n);
            }
        }
        return e;
    }

    public int NativeGetFileListForMonth(int channel, String month, GetFileListForMonthResult out) {
        int e = check(channel);
        for (String n : FILES.keySet()) {
            if (e == 0 && n.startsWith(month) && !out.dayList.contains(n.substring(0, 8))) {
                out.dayList.add(n.substring(0, 8));
            }
        }
        return e;
    }

    public int NativeSetAudioSwitch(int channel, int audioSwitch, int audioLevel) {
        return put(channel, AUDIO_SW, audioSwitch, AUDIO_LVL, audioLevel);
    }

    public int NativeSetElectricitySwitch(int channel, int electricitySwitch) {
        return put(channel, ELEC, electricitySwitch);
    }

    public int NativeGetDevAttr(int channel, GetDevAttrResult out) {
        out.devType = TYPE;
        out.devId = ID;
        out.videoQuality = set.get(QUALITY);
        out.audioSwitch = set.get(AUDIO_SW);
        out.audioLevel = set.get(AUDIO_LVL);
        out.motionSwitch = set.get(MOTION_SW);
        out.motionLevel = set.get(MOTION_LVL);
        out.electricitySwitch = set.get(ELEC);
        out.alarmRing = set.get(RING);
        return check(channel);
    }

    public int NativeSetDefaultAlarmRing(int channel, int alarmRing) {
        return put(channel, RING, alarmRing);
    }

    public int NativeCtrlCurAlarmRing(int channel, int ctrlCmd) {
        return check(channel);
    }

    public int NativeStartSpeak(int channel) {
        return put(channel, TALK, 1);
    }

    public int NativeStopSpeak(int channel) {
        return put(channel, TALK, 0);
    }

    /**
     * The speech data is discarded; only the talk flag set by NativeStartSpeak is checked.
     */
    public int NativeSendSpeakData(int channel, byte[] data, int len) {
        int e = check(channel);
        return e == 0 && set.get(TALK) == 0 ? -1 : e;
    }

    public int NativeDeleteFile(int channel, String filepath) {
        int e = check(channel);
        return e == 0 && FILES.remove(filepath) == null ? -1 : e;
    }

    public int NativeGetVideoBrightness(int channel, GetVideoBrightnessResult out) {
        out.brightness = set.get(BRIGHT);
        return check(channel);
    }

    public int NativeSetVideoBrightness(int channel, int brightness) {
        return put(channel, BRIGHT, brightness);
    }

    /**
     * Mode and power are ignored and nothing is stored; only the init and channel check decides
     * the result.
     */
    public int NativeSysReqLed(int channel, int mode, int power) {
        return check(channel);
    }

    public int NativeSysReqRecord(int channel, int recordSwitch, int recordMode) {
        int e = check(channel);
        if (e == 0 && set.getAndSet(REC, recordSwitch == 0 ? 0 : 1) == 1 && recordSwitch == 0) {
            store(channel, ".h264", encode(H264Encoder.createH264Encoder(), render(128)));
        }
        return e;
    }

    public int NativeSysReqShutdown(int channel) {
        return check(channel);
    }

    public int NativeDevTakePhoto(int channel) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        img.getRaster().setDataElements(0, 0, W, H, render(0).getPlaneData(0));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", o);
        } catch (IOException ex) {
            return -1;
        }
        return store(channel, ".jpg", o.toByteArray());
    }

    public int NativeCalibrationTime(int channel, String date, String time) {
        int e = check(channel);
        if (e == 0) {
            clockOffset = Timestamp.valueOf(date + " " + time).getTime() - System.currentTimeMillis();
        }
        return e;
    }

    public int NativeSetWifiNew(int channel, String ssid, String pwd) {
        return NativeSetWifiInfo(channel, wifi(ssid, pwd), 11);
    }

    private static int check(int channel) {
        return channel < 0 ? channel : inited ? 0 : -1;
    }

    private static int put(int channel, int... pairs) {
        int e = check(channel);
        for (int i = 0; e == 0 && i < pairs.length; i += 2) {
            set.set(pairs[i], pairs[i + 1]);
        }
        return e;
    }

    private static void reset() {
        set = new AtomicIntegerArray(new int[] {50, 0, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        ap = wifi("GD845H_3C19E7", "12345678");
        joined = null;
        temps = new String[] {"45", "0"};
    }

    private static WifiInfo wifi(String ssid, String password) {
        WifiInfo w = new WifiInfo();
        w.setWifiSsid(ssid);
        w.setPassword(password);
        return w;
    }

    private static int store(int channel, String ext, byte[] data) {
        int e = check(channel);
        String b = String.format("%tY%<tm%<td_%<tH%<tM%<tS", System.currentTimeMillis() + clockOffset), n = b + ext;
        for (int i = 1; e == 0 && FILES.putIfAbsent(n, data) != null; i++) {
            n = b + "_" + i + ext;
        }
        return e;
    }

    private static Picture render(int bias) {
        boolean f = set.get(FLIP) % 2 != 0, m = set.get(MIRROR) % 2 != 0;
        Picture p = Picture.create(W, H, ColorSpace.YUV420J);
        int bar = 64 + (int) (System.currentTimeMillis() / P * 8 % 177);
        for (int i = 0; i < W * H; i++) {
            int x = m ? W - 1 - i % W : i % W, y = f ? H - 1 - i / W : i / W;
            int v = x >= 8 && x < 56 && y >= 8 && y < 56 ? 235 : x >= bar && x < bar + 16 ? 128 : 40;
            p.getPlaneData(0)[i] = (byte) (v - bias);
        }
        return p;
    }

    private static byte[] encode(H264Encoder h, Picture p) {
        ByteBuffer b = h.encodeFrame(p, ByteBuffer.allocate(W * H * 2)).getData();
        return Arrays.copyOf(b.array(), b.limit());
    }

    private static byte tone(long i) {
        int pcm = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE)), v = pcm < 0 ? -pcm - 1 : pcm;
        int seg = Math.min(7, 32 - Integer.numberOfLeadingZeros(v >> 8));
        return (byte) ((seg << 4 | v >> (seg < 2 ? 4 : seg + 3) & 0x0F) ^ (pcm < 0 ? 0x55 : 0xD5));
    }

    /**
     * Turns video or audio on or off once the request passed (e is 0). A new video stream gets a new
     * encoder, so it starts with a key frame; holding the tick's lock, no frame follows an off.
     */
    private int av(int e, boolean video, boolean on) {
        synchronized (SESSIONS) {
            SESSIONS.add(this);
            if (e == 0 && video) {
                enc = !on ? null : enc != null ? enc : H264Encoder.createH264Encoder();
            } else if (e == 0) {
                audio = on;
            }
        }
        return e;
    }

    private void tick(long n) {
        if (enc != null) {
            byte[] d = encode(enc, render(128));
            deliver(AvType.VIDEO, (d[4] & 0x1F) == 7, FPS, n, d); // key frames start with SPS
        }
        if (audio) {
            byte[] d = new byte[RATE / 1000 * P];
            for (int i = 0; i < d.length; i++) {
                d[i] = tone(n * d.length + i);
            }
            deliver(AvType.AUDIO, false, RATE, n, d);
        }
    }

    private void deliver(int type, boolean key, int rate, long n, byte[] d) {
        AvFrame f = new AvFrame();
        f.nAVType = type;
        f.nIFrame = key;
        f.dwFrameRate = rate;
        f.dwTimeStamp = (int) n * P;
        f.data = d;
        f.dataLen = f.dwSize = d.length;
        try {
            streamCallback(f);
        } catch (RuntimeException ignored) {
        }
    }
}

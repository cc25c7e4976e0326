/*
 * Stand-in for the camera's native LAN library and for the camera itself: one Wi-Fi bike rear-view
 * camera of type "GD845H", simulated in-process. No network traffic at all; the address, port and
 * credentials a session is given are only recorded.
 *
 * Picture: 320 x 240, 15 frames a second, H.264 Annex B (JCodec). Dark grey background (luma 40),
 * a white (luma 235) 48 x 48 marker block in the TOP-LEFT corner (x 8..55, y 8..55) and a mid-grey
 * (luma 128) 16 px wide vertical bar moving across the middle (x 64..255); chroma neutral.
 * PTZ flip turns the picture upside down (marker bottom-left), PTZ mirror left-right (marker
 * top-right); both together put the marker bottom-right.
 */
package com.zaldefen.lan.jni;

import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.contact.AvType;
import com.zaldefen.lan.contact.DevType;
import com.zaldefen.lan.contact.PtzCmd;
import com.zaldefen.lan.entity.*;
import com.zaldefen.lan.result.*;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.*;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

public abstract class LanSession {
    private static final String DEV_TYPE = "GD845H", DEV_ID = "GD845H5A3C19E7";
    private static final int W = 320, H = 240, FPS = 15, RATE = 8000;
    private static final int ERR_INIT = -1, ERR_ARG = -2, ERR_NOFILE = -3, ERR_STATE = -4, ERR_IO = -5;
    // indexes into the camera's int settings
    private static final int BRIGHT = 0, QUALITY = 1, AUDIO_SW = 2, AUDIO_LVL = 3, MOTION_SW = 4,
            MOTION_LVL = 5, ELEC = 6, RING = 7, TEMP_SW = 8, UNIT = 9, LED = 10, FLIP = 11, MIRROR = 12;
    private static final int[] DEFAULTS = {50, 0, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0};

    /** Guards all static (library and camera) state. Lock order: a session, then CAM. */
    private static final Object CAM = new Object();
    private static final Set<LanSession> SESSIONS = new HashSet<LanSession>();
    private static final int[] set = new int[DEFAULTS.length];
    private static final Map<String, long[]> TIMES = new HashMap<String, long[]>();
    private static final Map<String, byte[]> FILES = new LinkedHashMap<String, byte[]>();
    private static boolean inited;
    private static int nextChannel;
    private static WifiInfo ap, joined;
    private static String overTemp, lowTemp;
    private static long clockOffset, recStart, recLast;
    private static ByteArrayOutputStream rec;
    private static H264Encoder recEnc;

    static {
        factorySettings();
    }

    private final String addr, devid, username, password;
    private final int port;
    private int pmChannel = -1, videoGen;
    private boolean video, audio, speaking;
    private long speakBytes;
    private Thread streamThread;

    public LanSession(String addr, int port, String devid, String username, String password) {
        this.addr = addr;
        this.port = port;
        this.devid = devid;
        this.username = username;
        this.password = password;
    }

    /** An event from the device (only ever raised from outside in this stand-in). */
    public abstract void eventCallback(int eventType, int eventSubType, String data);

    /** One audio or video frame, called on the session's stream thread. */
    public abstract void streamCallback(AvFrame avFrame);

    /** Makes the library ready; requests fail until this is called. */
    public static int NativeInit(boolean debug) {
        synchronized (CAM) {
            inited = true;
        }
        return 0;
    }

    /** Closes every open session (stopping their streams); requests fail until NativeInit. */
    public static int NativeUninit() {
        List<LanSession> open;
        synchronized (CAM) {
            inited = false;
            open = new ArrayList<LanSession>(SESSIONS);
        }
        for (LanSession s : open) {
            s.releaseSession();
        }
        return 0;
    }

    /** Devices found: the simulated camera answers DevType.ALL and "GD845H", else none after timeoutMs. */
    public static int NativeLanSearchDevice(String devType, int timeoutMs) {
        synchronized (CAM) {
            if (!inited) {
                return 0;
            }
        }
        if (DevType.ALL.equals(devType) || DEV_TYPE.equals(devType)) {
            return 1;
        }
        try {
            Thread.sleep(Math.max(0, timeoutMs));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /** Copies found device number index (only 0) into lanDevice. */
    public static int LanGetDeviceBySearch(int index, LanDevice lanDevice) {
        if (index != 0 || lanDevice == null) {
            return ERR_ARG;
        }
        lanDevice.szDevType = DEV_TYPE;
        lanDevice.szDevID = DEV_ID;
        lanDevice.szDeviceIP = "127.0.0.1";
        lanDevice.nPort = 8000;
        lanDevice.szUserName = "admin";
        lanDevice.szPassword = "admin";
        return 0;
    }

    /** Opens the command channel when needed; its number, or negative when not initialised. */
    public synchronized int checkPmChannel() {
        synchronized (CAM) {
            if (!inited) {
                return ERR_INIT;
            }
            SESSIONS.add(this);
            if (pmChannel < 0) {
                pmChannel = nextChannel++;
            }
            return pmChannel;
        }
    }

    /** Closes the command channel. */
    public synchronized int releasePmChannel() {
        pmChannel = -1;
        return 0;
    }

    /** Closes the stream channel: stops audio and video. */
    public int releaseAmChannel() {
        stopStream();
        return 0;
    }

    /** Releases both channels; the next request opens them again. */
    public int releaseSession() {
        stopStream();
        synchronized (this) {
            pmChannel = -1;
            speaking = false;
        }
        synchronized (CAM) {
            SESSIONS.remove(this);
        }
        return 0;
    }

    /** Connects (opens the command channel). */
    public int NativeConnect() {
        return Math.min(0, checkPmChannel());
    }

    /** Starts the video stream; a new stream starts with a key frame. */
    public int NativeStartVideo(int channel) {
        return startPart(channel, true);
    }

    /** Stops the video stream. */
    public int NativeStopVideo(int channel) {
        return stopPart(channel, true);
    }

    /** Stores the video quality. */
    public int NativeSetVideoQuality(int channel, int videoQuality) {
        return put(channel, QUALITY, videoQuality);
    }

    /** Starts the audio stream (G.711 A-law, 8000 Hz, a 440 Hz tone). */
    public int NativeStartAudio(int channel) {
        return startPart(channel, false);
    }

    /** Stops the audio stream. */
    public int NativeStopAudio(int channel) {
        return stopPart(channel, false);
    }

    /** PTZ_FLIP toggles upside down, PTZ_MIRROR toggles left-right. */
    public int NativePtzCtrl(int channel, int ptzCmd) {
        int i = ptzCmd == PtzCmd.PTZ_FLIP.value() ? FLIP : ptzCmd == PtzCmd.PTZ_MIRROR.value() ? MIRROR : -1;
        int e = check(channel, i < 0 ? null : "");
        if (e == 0) {
            synchronized (CAM) {
                set[i] ^= 1;
            }
        }
        return e;
    }

    /** Adds the access point's WifiInfo, then the joined network's if one was set. */
    public int NativeGetWifiInfo(int channel, List<WifiInfo> out) {
        int e = check(channel, out);
        if (e == 0) {
            synchronized (CAM) {
                out.add(copy(ap));
                if (joined != null) {
                    out.add(copy(joined));
                }
            }
        }
        return e;
    }

    /** wifiType 10 sets the camera's own access point, 11 the network it joins. */
    public int NativeSetWifiInfo(int channel, WifiInfo wifiInfo, int wifiType) {
        boolean ok = wifiInfo != null && wifiInfo.getWifiSsid() != null && !wifiInfo.getWifiSsid().isEmpty()
                && (wifiType == 10 || wifiType == 11);
        int e = check(channel, ok ? "" : null);
        if (e == 0) {
            synchronized (CAM) {
                if (wifiType == 10) {
                    ap = copy(wifiInfo);
                } else {
                    joined = copy(wifiInfo);
                }
            }
        }
        return e;
    }

    /** A simulated reading plus the alarm settings, in the stored unit (0 Celsius, 1 Fahrenheit). */
    public int NativeGetTemp(int channel, GetTempResult out) {
        int e = check(channel, out);
        if (e == 0) {
            double c = 25 + 0.5 * Math.sin(System.currentTimeMillis() / 10000.0);
            synchronized (CAM) {
                out.tempSwitch = set[TEMP_SW];
                out.unitSwitch = set[UNIT];
                out.curTemp = String.format(Locale.US, "%.1f", set[UNIT] == 1 ? c * 9 / 5 + 32 : c);
                out.overTemp = overTemp;
                out.lowTemp = lowTemp;
            }
        }
        return e;
    }

    /** Stores the temperature alarm settings (unitSwitch 0 Celsius, 1 Fahrenheit). */
    public int NativeSetTempSwitch(int channel, int tempSwitch, int unitSwitch, String overTemp, String lowTemp) {
        int e = check(channel, unitSwitch == 0 || unitSwitch == 1 ? "" : null);
        synchronized (CAM) {
            if (e == 0) {
                set[TEMP_SW] = tempSwitch;
                set[UNIT] = unitSwitch;
                LanSession.overTemp = overTemp;
                LanSession.lowTemp = lowTemp;
            }
        }
        return e;
    }

    /** Stores the motion detection switch and level. */
    public int NativeSetMotionSwitch(int channel, int switchStatus, int level) {
        return put(channel, MOTION_SW, switchStatus, MOTION_LVL, level);
    }

    /** Back to the initial settings; files and clock stay. */
    public int NativeResetFactory(int channel) {
        int e = check(channel);
        if (e == 0) {
            factorySettings();
        }
        return e;
    }

    /** Transparent text channel: the camera answers with the text it received. */
    public int NativeTransmit(int channel, String data, DataCarrier out) {
        int e = check(channel, out);
        if (e == 0) {
            out.strData = data;
        }
        return e;
    }

    /** Writes the named camera file to the save path; negative when there is no such file. */
    public int NativeStartDownload(int channel, DownloadInfo info) {
        int e = check(channel, info, info == null ? null : info.getSavepath());
        if (e != 0) {
            return e;
        }
        byte[] data;
        synchronized (CAM) {
            data = FILES.get(name(info.getFilename()));
        }
        if (data == null) {
            return ERR_NOFILE;
        }
        File to = new File(info.getSavepath()).getAbsoluteFile();
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (FileOutputStream o = new FileOutputStream(to)) {
            o.write(data);
        } catch (IOException ex) {
            return ERR_IO;
        }
        return 0;
    }

    /** Downloads finish within the start request, so there is nothing to stop. */
    public int NativeStopDownload(int channel, DownloadInfo downloadInfo) {
        return check(channel);
    }

    /** Names of one day's (yyyyMMdd) files, oldest first; type 0 all, 1 photos, 2 recordings. */
    public int NativeGetFileListForDay(int channel, String day, int type, GetFileListForDayResult out) {
        boolean ok = day != null && day.matches("\\d{8}") && type >= 0 && type <= 2;
        int e = check(channel, out, ok ? "" : null);
        if (e == 0) {
            for (String n : sortedNames()) {
                if (n.startsWith(day + "_") && (type == 0 || n.endsWith(type == 1 ? ".jpg" : ".h264"))) {
                    out.fileList.add(n);
                }
            }
        }
        return e;
    }

    /** The days (yyyyMMdd) of one month (yyyyMM) that have files, ascending. */
    public int NativeGetFileListForMonth(int channel, String month, GetFileListForMonthResult out) {
        int e = check(channel, out, month != null && month.matches("\\d{6}") ? "" : null);
        if (e == 0) {
            Set<String> days = new TreeSet<String>();
            for (String n : sortedNames()) {
                if (n.startsWith(month)) {
                    days.add(n.substring(0, 8));
                }
            }
            out.dayList.addAll(days);
        }
        return e;
    }

    /** Stores the audio switch and level. */
    public int NativeSetAudioSwitch(int channel, int audioSwitch, int audioLevel) {
        return put(channel, AUDIO_SW, audioSwitch, AUDIO_LVL, audioLevel);
    }

    /** Stores the electricity switch. */
    public int NativeSetElectricitySwitch(int channel, int electricitySwitch) {
        return put(channel, ELEC, electricitySwitch);
    }

    /** Fills the device's identity and settings. */
    public int NativeGetDevAttr(int channel, GetDevAttrResult out) {
        int e = check(channel, out);
        if (e == 0) {
            out.devType = DEV_TYPE;
            out.devId = DEV_ID;
            out.videoQuality = get(QUALITY);
            out.audioSwitch = get(AUDIO_SW);
            out.audioLevel = get(AUDIO_LVL);
            out.motionSwitch = get(MOTION_SW);
            out.motionLevel = get(MOTION_LVL);
            out.electricitySwitch = get(ELEC);
            out.alarmRing = get(RING);
        }
        return e;
    }

    /** Stores the default alarm ring. */
    public int NativeSetDefaultAlarmRing(int channel, int alarmRing) {
        return put(channel, RING, alarmRing);
    }

    /** Controls the ringing alarm (accepted, nothing kept). */
    public int NativeCtrlCurAlarmRing(int channel, int ctrlCmd) {
        return check(channel);
    }

    /** Starts talking to the camera. */
    public int NativeStartSpeak(int channel) {
        return speak(channel, true);
    }

    /** Stops talking to the camera. */
    public int NativeStopSpeak(int channel) {
        return speak(channel, false);
    }

    /** Sends len bytes of talk audio; fails unless speaking was started. */
    public int NativeSendSpeakData(int channel, byte[] data, int len) {
        int e = check(channel, data != null && len >= 0 && len <= data.length ? "" : null);
        synchronized (this) {
            e = e == 0 && !speaking ? ERR_STATE : e;
            speakBytes += e == 0 ? len : 0;
        }
        return e;
    }

    /** Deletes a camera file; negative when there is no such file. */
    public int NativeDeleteFile(int channel, String filepath) {
        int e = check(channel);
        if (e == 0) {
            synchronized (CAM) {
                TIMES.remove(name(filepath));
                return FILES.remove(name(filepath)) != null ? 0 : ERR_NOFILE;
            }
        }
        return e;
    }

    /** Reads the stored brightness. */
    public int NativeGetVideoBrightness(int channel, GetVideoBrightnessResult out) {
        int e = check(channel, out);
        if (e == 0) {
            out.brightness = get(BRIGHT);
        }
        return e;
    }

    /** Stores the brightness, 0..100. */
    public int NativeSetVideoBrightness(int channel, int brightness) {
        return put(channel, BRIGHT, brightness >= 0 && brightness <= 100 ? brightness : -1);
    }

    /** Stores the LED power. */
    public int NativeSysReqLed(int channel, int power) {
        return put(channel, LED, power);
    }

    /** Non-zero starts a camera-side recording, 0 stops it and stores it as a file. */
    public int NativeSysReqRecord(int channel, int recordMode) {
        int e = check(channel);
        synchronized (CAM) {
            if (e == 0 && recordMode != 0 && rec == null) {
                rec = new ByteArrayOutputStream();
                recEnc = H264Encoder.createH264Encoder();
                recStart = System.currentTimeMillis() + clockOffset;
                recLast = System.currentTimeMillis();
                byte[] idr = bytes(recEnc.encodeFrame(render(), ByteBuffer.allocate(W * H * 2)).getData());
                rec.write(idr, 0, idr.length);
            } else if (e == 0 && recordMode == 0 && rec != null) {
                store(recStart, ".h264", rec.toByteArray());
                rec = null;
            }
        }
        return e;
    }

    /** Accepted; the simulated camera stays on. */
    public int NativeSysReqShutdown(int channel) {
        return check(channel);
    }

    /** The camera saves a JPEG of its current picture as a file. */
    public int NativeDevTakePhoto(int channel) {
        int e = check(channel);
        if (e != 0) {
            return e;
        }
        long t;
        synchronized (CAM) {
            t = System.currentTimeMillis() + clockOffset;
        }
        byte[] y = render().getPlaneData(0);
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        byte[] px = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < px.length; i++) {
            px[i] = (byte) (y[i] + 128);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", o);
        } catch (IOException ex) {
            return ERR_IO;
        }
        store(t, ".jpg", o.toByteArray());
        return 0;
    }

    /** Sets the camera clock from "yyyy-MM-dd" and "HH:mm:ss". */
    public int NativeCalibrationTime(int channel, String date, String time) {
        int e = check(channel);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setLenient(false);
        try {
            long t = e == 0 ? f.parse(date + " " + time).getTime() : 0;
            synchronized (CAM) {
                clockOffset = e == 0 ? t - System.currentTimeMillis() : clockOffset;
            }
        } catch (ParseException ex) {
            return ERR_ARG;
        }
        return e;
    }

    /** Sets the network the camera joins. */
    public int NativeSetWifiNew(int channel, String ssid, String pwd) {
        WifiInfo w = new WifiInfo();
        w.setWifiSsid(ssid);
        w.setPassword(pwd);
        return NativeSetWifiInfo(channel, w, 11);
    }

    /** 0, or why a request fails: its negative channel, not initialised, or a missing argument. */
    private static int check(int channel, Object... needed) {
        if (channel < 0) {
            return channel;
        }
        synchronized (CAM) {
            if (!inited) {
                return ERR_INIT;
            }
        }
        return Arrays.asList(needed).contains(null) ? ERR_ARG : 0;
    }

    /** Stores settings given as index, value pairs; a negative value is refused. */
    private static int put(int channel, int... pairs) {
        int e = check(channel);
        for (int i = 1; e == 0 && i < pairs.length; i += 2) {
            e = pairs[i] < 0 ? ERR_ARG : 0;
        }
        synchronized (CAM) {
            for (int i = 0; e == 0 && i < pairs.length; i += 2) {
                set[pairs[i]] = pairs[i + 1];
            }
        }
        return e;
    }

    private static int get(int index) {
        synchronized (CAM) {
            return set[index];
        }
    }

    private static void factorySettings() {
        synchronized (CAM) {
            System.arraycopy(DEFAULTS, 0, set, 0, set.length);
            ap = new WifiInfo();
            ap.setWifiSsid("GD845H_" + DEV_ID.substring(DEV_ID.length() - 6));
            ap.setPassword("12345678");
            joined = null;
            overTemp = "45";
            lowTemp = "0";
        }
    }

    private static WifiInfo copy(WifiInfo w) {
        WifiInfo c = new WifiInfo();
        c.setWifiSsid(w.getWifiSsid());
        c.setPassword(w.getPassword());
        c.setSignalLevel(w.getSignalLevel());
        return c;
    }

    private static String name(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores a file named after camera time t, unique within its second. */
    private static void store(long t, String ext, byte[] data) {
        String base = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(t));
        synchronized (CAM) {
            String n = base + ext;
            for (int i = 1; FILES.containsKey(n); i++) {
                n = base + "_" + i + ext;
            }
            FILES.put(n, data);
            TIMES.put(n, new long[] {t});
        }
    }

    /** File names by camera time, then by when they were stored. */
    private static List<String> sortedNames() {
        List<String> names;
        synchronized (CAM) {
            names = new ArrayList<String>(FILES.keySet());
            Collections.sort(names, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Long.compare(TIMES.get(a)[0], TIMES.get(b)[0]);
                }
            });
        }
        return names;
    }

    /** The current picture (see the header comment); JCodec samples are signed, value - 128. */
    private static Picture render() {
        boolean f = get(FLIP) != 0, m = get(MIRROR) != 0;
        Picture p = Picture.create(W, H, ColorSpace.YUV420J); // chroma planes stay 0: neutral
        byte[] y = p.getPlaneData(0);
        int bar = 64 + (int) (System.currentTimeMillis() / 67 * 8 % 177);
        for (int r = 0; r < H; r++) {
            int sy = f ? H - 1 - r : r;
            for (int c = 0; c < W; c++) {
                int sx = m ? W - 1 - c : c;
                int v = sx >= 8 && sx < 56 && sy >= 8 && sy < 56 ? 235 : sx >= bar && sx < bar + 16 ? 128 : 40;
                y[r * W + c] = (byte) (v - 128);
            }
        }
        return p;
    }

    private static byte[] bytes(ByteBuffer b) {
        byte[] d = new byte[b.remaining()];
        b.get(d);
        return d;
    }

    /** G.711 A-law of one 16-bit linear sample. */
    private static byte alaw(int pcm) {
        int mask = pcm < 0 ? 0x55 : 0xD5, v = pcm < 0 ? -pcm - 1 : pcm, seg = 0;
        while (seg < 8 && v >= 0x100 << seg) {
            seg++;
        }
        int a = seg > 7 ? 0x7F : seg << 4 | (v >> (seg < 2 ? 4 : seg + 3)) & 0x0F;
        return (byte) (a ^ mask);
    }

    private int speak(int channel, boolean on) {
        int e = check(channel);
        synchronized (this) {
            speaking = e == 0 ? on : speaking;
        }
        return e;
    }

    private int startPart(int channel, boolean isVideo) {
        int e = check(channel);
        synchronized (this) {
            if (e == 0 && isVideo && !video) {
                video = true;
                videoGen++;
            }
            audio |= e == 0 && !isVideo;
            if (e == 0 && streamThread == null) {
                streamThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        streamLoop();
                    }
                }, "LanSession-stream");
                streamThread.setDaemon(true);
                streamThread.start();
            }
        }
        return e;
    }

    private int stopPart(int channel, boolean isVideo) {
        int e = check(channel);
        synchronized (this) {
            video &= e != 0 || !isVideo;
            audio &= e != 0 || isVideo;
            if (e != 0 || video || audio) {
                return e;
            }
        }
        stopStream();
        return 0;
    }

    /** Ends the stream thread and waits for it, so no frame follows the return. */
    private void stopStream() {
        Thread t;
        synchronized (this) {
            t = streamThread;
            streamThread = null;
            video = false;
            audio = false;
            notifyAll();
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** One tick every 1/15 s: a video frame when video is on, a tone chunk when audio is on. */
    private void streamLoop() {
        long t0 = System.currentTimeMillis(), samples = 0;
        H264Encoder enc = null;
        int gen = -1;
        for (long tick = 0; ; tick++) {
            boolean v, a;
            synchronized (this) {
                if (streamThread != Thread.currentThread()) {
                    return;
                }
                v = video;
                a = audio;
                if (v && gen != videoGen) {
                    gen = videoGen;
                    enc = H264Encoder.createH264Encoder(); // a new stream starts with a key frame
                }
            }
            int ts = (int) (System.currentTimeMillis() - t0);
            if (v) {
                Picture p = render();
                EncodedFrame ef = enc.encodeFrame(p, ByteBuffer.allocate(W * H * 2));
                deliver(AvType.VIDEO, ef.isKeyFrame(), FPS, ts, bytes(ef.getData()));
                synchronized (CAM) { // a running camera recording takes a frame too, at most FPS a second
                    if (rec != null && System.currentTimeMillis() - recLast >= 1000 / FPS - 5) {
                        recLast = System.currentTimeMillis();
                        byte[] d = bytes(recEnc.encodeFrame(p, ByteBuffer.allocate(W * H * 2)).getData());
                        rec.write(d, 0, d.length);
                    }
                }
            }
            if (a) {
                byte[] d = new byte[(int) ((tick + 1) * RATE / FPS - tick * RATE / FPS)];
                for (int i = 0; i < d.length; i++, samples++) {
                    d[i] = alaw((int) (8000 * Math.sin(2 * Math.PI * 440 * samples / RATE)));
                }
                deliver(AvType.AUDIO, false, RATE, ts, d);
            }
            synchronized (this) {
                long wait = t0 + (tick + 1) * 1000 / FPS - System.currentTimeMillis();
                try {
                    if (wait > 0 && streamThread == Thread.currentThread()) {
                        wait(wait);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void deliver(int type, boolean key, int rate, int ts, byte[] d) {
        AvFrame f = new AvFrame();
        f.nAVType = type;
        f.nIFrame = key;
        f.dwFrameRate = rate;
        f.dwTimeStamp = ts;
        f.lanTimeStamp = System.currentTimeMillis();
        f.data = d;
        f.dataLen = d.length;
        f.dwSize = d.length;
        try {
            streamCallback(f);
        } catch (RuntimeException e) {
            // a consumer's failure must not end the stream
        }
    }
}

/*
 * Replaces the native player SDK's GosMediaPlayer with a pure-Java stand-in on JCodec 0.2.5:
 * H.264 (Annex B) to I420, G.711 A-law to PCM, JPEG capture and MP4 recording by muxing.
 */
package com.gos.avplayer;

import com.gos.avplayer.contact.BufferCacheType;
import com.gos.avplayer.contact.DecType;
import com.gos.avplayer.contact.RecEventType;
import com.gos.avplayer.jni.AvPlayerCodec;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class GosMediaPlayer {
    private static final Set<GosMediaPlayer> LIVE = new HashSet<GosMediaPlayer>();
    private static final AtomicInteger PORTS = new AtomicInteger(1);
    private static volatile boolean inited;

    private final int port = PORTS.getAndIncrement();
    private final Object lock = new Object();
    private volatile BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(25);
    private volatile AvPlayerCodec.OnDecCallBack decCallBack;
    private volatile AvPlayerCodec.OnRecCallBack recCallBack;
    private volatile Thread thread;
    private volatile Yuv last;
    private DecType decType = DecType.YUV420;
    private byte[] dropped; // the video frame refused last (empty if several), to tell a retry from a loss
    // Decode thread only.
    private H264Decoder decoder;
    private byte[][] buf;
    private Size size;
    private boolean needKey = true;
    private int videoNo, audioNo;
    // Recording, guarded by lock.
    private String recPath;
    private SeekableByteChannel recCh;
    private MP4Muxer muxer;
    private MuxerTrack track;
    private int recRate, recFrames;
    private long recSecs;

    /** A decoded I420 picture; 4:2:0 H.264 gives even sizes. */
    private static final class Yuv {
        final byte[] d;
        final int w, h;

        Yuv(byte[] d, int w, int h) {
            this.d = d;
            this.w = w;
            this.h = h;
        }
    }

    /** Sets up the library (only a flag here). */
    public static void init() {
        inited = true;
    }

    /** Stops every player's decode thread and any recording. */
    public static void unInit() {
        GosMediaPlayer[] all;
        synchronized (LIVE) {
            all = LIVE.toArray(new GosMediaPlayer[0]);
            LIVE.clear();
        }
        for (GosMediaPlayer p : all) {
            p.stopThread();
            p.stopRecord();
        }
        inited = false;
    }

    /** Returns this player's play channel number, distinct per player. */
    public int getPort() {
        return port;
    }

    /** Sets what video is decoded to; only YUV420 is produced. */
    public void setDecodeType(DecType decType) {
        this.decType = decType;
    }

    /** Sets the put queue to hold at most frameCount frames; frameSize is not a limit here. */
    public void setBufferSize(BufferCacheType type, int frameCount, int frameSize) {
        queue = new ArrayBlockingQueue<byte[]>(Math.max(1, frameCount));
    }

    /** Sets the receiver of decoded pictures and audio. */
    public void setOnDecCallBack(AvPlayerCodec.OnDecCallBack callBack) {
        decCallBack = callBack;
    }

    /** Sets the receiver of recording progress. */
    public void setOnRecCallBack(AvPlayerCodec.OnRecCallBack callBack) {
        recCallBack = callBack;
    }

    /** Starts the decode thread; interval is how long (ms) it waits for a frame before re-checking. */
    public synchronized boolean start(int interval) {
        if (thread != null) {
            return true;
        }
        final long wait = Math.max(10, interval);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (thread == Thread.currentThread()) {
                    try {
                        byte[] f = queue.poll(wait, TimeUnit.MILLISECONDS);
                        if (f != null) {
                            handle(f);
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // A frame that cannot be handled is skipped.
                    }
                }
            }
        }, "GosMediaPlayer-" + port);
        t.setDaemon(true);
        thread = t;
        synchronized (LIVE) {
            LIVE.add(this);
        }
        t.start();
        return true;
    }

    private void stopThread() {
        Thread t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Queues a copy of one frame (32-byte header, then payload); false if full or not started. */
    public synchronized boolean putFrame(byte[] frame, int len, int channel) {
        if (thread == null || frame == null || len < 32 || len > frame.length) {
            return false;
        }
        byte[] copy = Arrays.copyOf(frame, len);
        copy[0] = 0; // header byte 0 is unused: 1 marks a video frame that follows a lost one
        boolean video = le(copy, 4) != 50 && le(copy, 8) != 51;
        if (video && dropped != null && !Arrays.equals(dropped, copy)) {
            copy[0] = 1;
        }
        if (queue.offer(copy)) {
            dropped = video ? null : dropped;
            return true;
        }
        if (video) {
            copy[0] = 0;
            dropped = dropped == null || Arrays.equals(dropped, copy) ? copy : new byte[0];
        }
        return false;
    }

    private void handle(byte[] f) throws Exception {
        int type = le(f, 4), rate = le(f, 12), ts = le(f, 16), n = le(f, 28);
        byte[] p = Arrays.copyOfRange(f, 32, n > 0 && n <= f.length - 32 ? 32 + n : f.length);
        AvPlayerCodec.OnDecCallBack cb = decCallBack;
        if (type == 50 || le(f, 8) == 51) {
            byte[] pcm = alaw(p);
            if (cb != null) {
                cb.decCallBack(DecType.AUDIO, pcm, pcm.length, 0, 0, ts, rate, 1, audioNo++, null);
            }
            return;
        }
        boolean key = type == 1;
        if (decoder == null) {
            decoder = new H264Decoder();
        }
        if (key) {
            VideoCodecMeta meta = decoder.getCodecMeta(ByteBuffer.wrap(p));
            size = meta != null ? meta.getSize() : size;
            int a = size == null ? 0 : ((size.getWidth() + 15) & ~15) * ((size.getHeight() + 15) & ~15);
            if (buf == null || buf[0].length < a) {
                buf = new byte[][] { new byte[a], new byte[a / 4], new byte[a / 4] };
            }
            needKey = false;
        } else if (f[0] == 1) {
            needKey = true;
        }
        if (needKey || size == null) {
            return;
        }
        record(p, key, rate > 0 ? rate : 15);
        Picture pic = decoder.decodeFrame(ByteBuffer.wrap(p), buf);
        if (pic == null) {
            return;
        }
        pic = pic.cropped();
        int w = pic.getWidth(), h = pic.getHeight(), o = 0;
        byte[] out = new byte[w * h * 3 / 2];
        for (int pl = 0; pl < 3; pl++) {
            byte[] src = pic.getPlaneData(pl);
            for (int i = 0, end = pic.getPlaneWidth(pl) * pic.getPlaneHeight(pl); i < end; i++) {
                out[o++] = (byte) (src[i] + 128); // JCodec samples are value - 128
            }
        }
        last = new Yuv(out, w, h);
        if (cb != null) {
            cb.decCallBack(DecType.YUV420, out, out.length, w, h, ts, 0, 0, videoNo++, null);
        }
    }

    /** Muxes one video frame if recording; reports RecTime under the lock, so none follows stopRecord. */
    private void record(byte[] p, boolean key, int rate) {
        synchronized (lock) {
            if (recPath == null || (muxer == null && !key)) {
                return;
            }
            try {
                if (muxer == null) {
                    recCh = NIOUtils.writableChannel(new File(recPath));
                    muxer = MP4Muxer.createMP4MuxerToChannel(recCh);
                    track = muxer.addVideoTrack(Codec.H264,
                            VideoCodecMeta.createSimpleVideoCodecMeta(size, ColorSpace.YUV420));
                    recRate = rate;
                }
                track.addFrame(Packet.createPacket(ByteBuffer.wrap(p.clone()), recFrames, recRate, 1, recFrames,
                        key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                recFrames++;
                AvPlayerCodec.OnRecCallBack cb = recCallBack;
                if (recFrames / recRate > recSecs) {
                    recSecs = recFrames / recRate;
                    if (cb != null) {
                        cb.recCallBack(RecEventType.RecTime, recSecs, 0);
                    }
                }
            } catch (Exception e) {
                stopRecord();
            }
        }
    }

    /** Writes the last decoded picture to path as a JPEG; false before any picture or on failure. */
    public boolean capture(String path) {
        Yuv y = last;
        if (y == null || path == null) {
            return false;
        }
        int cw = y.w / 2, uo = y.w * y.h, vo = uo + uo / 4;
        BufferedImage img = new BufferedImage(y.w, y.h, BufferedImage.TYPE_INT_RGB);
        for (int r = 0; r < y.h; r++) {
            for (int x = 0; x < y.w; x++) {
                int ci = (r / 2) * cw + x / 2;
                int c = 298 * ((y.d[r * y.w + x] & 0xff) - 16) + 128;
                int d = (y.d[uo + ci] & 0xff) - 128, e = (y.d[vo + ci] & 0xff) - 128;
                img.setRGB(x, r, clip((c + 409 * e) >> 8) << 16 | clip((c - 100 * d - 208 * e) >> 8) << 8
                        | clip((c + 516 * d) >> 8));
            }
        }
        try {
            File file = new File(path).getAbsoluteFile();
            file.getParentFile().mkdirs();
            return ImageIO.write(img, "jpg", file) && file.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts recording the video put from now on (from the next key frame) to an MP4 at path. */
    public boolean startRecord(String path, int type) {
        if (path == null) {
            return false;
        }
        File dir = new File(path).getAbsoluteFile().getParentFile();
        dir.mkdirs();
        synchronized (lock) {
            if (recPath != null || !dir.isDirectory()) {
                return false;
            }
            recPath = path;
            recFrames = 0;
            recSecs = 0;
            return true;
        }
    }

    /** Finishes and closes the recording; false if none was running. */
    public boolean stopRecord() {
        synchronized (lock) {
            if (recPath == null) {
                return false;
            }
            recPath = null;
            try {
                if (muxer != null) {
                    muxer.finish(); // writes the moov box
                }
            } catch (Exception e) {
                // The file stays as far as it got.
            }
            NIOUtils.closeQuietly(recCh);
            muxer = null;
            recCh = null;
            return true;
        }
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }

    private static int clip(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /** G.711 A-law to 16-bit little-endian PCM. */
    static byte[] alaw(byte[] a) {
        byte[] pcm = new byte[a.length * 2];
        for (int i = 0; i < a.length; i++) {
            int v = (a[i] ^ 0x55) & 0xff, seg = (v & 0x70) >> 4, t = (v & 0x0f) << 4;
            t += seg == 0 ? 8 : 0x108;
            if (seg > 1) {
                t <<= seg - 1;
            }
            if ((v & 0x80) == 0) {
                t = -t;
            }
            pcm[2 * i] = (byte) t;
            pcm[2 * i + 1] = (byte) (t >> 8);
        }
        return pcm;
    }
}

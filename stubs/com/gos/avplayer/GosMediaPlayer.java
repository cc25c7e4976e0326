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
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class GosMediaPlayer {
    private static final CopyOnWriteArraySet<GosMediaPlayer> LIVE = new CopyOnWriteArraySet<>();
    private static final AtomicInteger PORTS = new AtomicInteger(1);

    private final int port = PORTS.getAndIncrement();
    private final H264Decoder decoder = new H264Decoder();
    private volatile ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(25);
    private volatile AvPlayerCodec.OnDecCallBack decCallBack;
    private volatile AvPlayerCodec.OnRecCallBack recCallBack;
    private volatile Thread thread;
    private volatile Object[] last; // I420 bytes, width, height
    private byte[][] buf;
    private VideoCodecMeta meta;
    // Recording, guarded by this.
    private String recPath;
    private SeekableByteChannel recCh;
    private MP4Muxer muxer;
    private MuxerTrack track;
    private int recRate, recFrames;

    /** Nothing to set up here. */
    public static void init() {
    }

    /** Stops every player's decode thread and any recording. */
    public static void unInit() {
        for (GosMediaPlayer p : LIVE) {
            LIVE.remove(p);
            Thread t = p.thread;
            p.thread = null;
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            p.stopRecord();
        }
    }

    /** Returns this player's channel number, distinct per player. */
    public int getPort() {
        return port;
    }

    /** Ignored: video is always decoded to YUV420. */
    public void setDecodeType(DecType decType) {
    }

    /** Lets the queue hold at most frameCount frames. */
    public void setBufferSize(BufferCacheType type, int frameCount, int frameSize) {
        queue = new ArrayBlockingQueue<>(frameCount);
    }

    /** Sets the receiver of decoded pictures and audio. */
    public void setOnDecCallBack(AvPlayerCodec.OnDecCallBack callBack) {
        decCallBack = callBack;
    }

    /** Sets the receiver of recording progress. */
    public void setOnRecCallBack(AvPlayerCodec.OnRecCallBack callBack) {
        recCallBack = callBack;
    }

    /** Starts the daemon decode thread; it polls the queue every interval ms. */
    public synchronized boolean start(int interval) {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (thread == Thread.currentThread()) {
                        try {
                            byte[] f = queue.poll(interval, TimeUnit.MILLISECONDS);
                            if (f != null) {
                                handle(f);
                            }
                        } catch (Exception e) {
                            // Skip a bad frame.
                        }
                    }
                }
            }, "GosMediaPlayer-" + port);
            thread.setDaemon(true);
            LIVE.add(this);
            thread.start();
        }
        return true;
    }

    /** Ends this player's decode thread; frames put after it are refused. */
    public synchronized void stop() {
        LIVE.remove(this);
        thread = null;
    }

    /** Queues a copy of a frame (32-byte header, then payload); false if full or not started. */
    public boolean putFrame(byte[] frame, int len, int channel) {
        return thread != null && queue.offer(Arrays.copyOf(frame, len));
    }

    private void handle(byte[] f) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        int type = b.getInt(4), rate = b.getInt(12), ts = b.getInt(16); // RecoderVideoFrameHeader
        byte[] p = Arrays.copyOfRange(f, 32, f.length);
        if (type == 50) {
            byte[] pcm = alaw(p);
            decCallBack.decCallBack(DecType.AUDIO, pcm, pcm.length, 0, 0, ts, rate, 1, 0, null);
            return;
        }
        if (type == 1) {
            meta = decoder.getCodecMeta(ByteBuffer.wrap(p));
            int a = ((meta.getSize().getWidth() + 15) & ~15) * ((meta.getSize().getHeight() + 15) & ~15);
            buf = new byte[][] { new byte[a], new byte[a / 4], new byte[a / 4] };
        }
        if (meta == null) {
            return;
        }
        record(p, type == 1, rate > 0 ? rate : 15);
        Picture pic = decoder.decodeFrame(ByteBuffer.wrap(p), buf).cropped();
        int w = pic.getWidth(), h = pic.getHeight(), o = 0;
        byte[] out = new byte[w * h * 3 / 2];
        for (int pl = 0; pl < 3; pl++) {
            byte[] src = pic.getPlaneData(pl);
            for (int i = 0; i < (pl == 0 ? w * h : w * h / 4); i++) {
                out[o++] = (byte) (src[i] + 128); // JCodec samples are value - 128
            }
        }
        last = new Object[] { out, w, h };
        decCallBack.decCallBack(DecType.YUV420, out, out.length, w, h, ts, 0, 0, 0, null);
    }

    private synchronized void record(byte[] p, boolean key, int rate) {
        if (recPath == null || (muxer == null && !key)) {
            return;
        }
        try {
            if (muxer == null) {
                recCh = NIOUtils.writableChannel(new File(recPath));
                muxer = MP4Muxer.createMP4MuxerToChannel(recCh);
                track = muxer.addVideoTrack(Codec.H264, meta);
                recRate = rate;
            }
            track.addFrame(Packet.createPacket(ByteBuffer.wrap(p.clone()), recFrames, recRate, 1, recFrames,
                    key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            if (++recFrames % recRate == 0) {
                recCallBack.recCallBack(RecEventType.RecTime, recFrames / recRate, 0);
            }
        } catch (Exception e) {
            stopRecord();
        }
    }

    /** Saves the last decoded picture to path as a JPEG; false before any picture. */
    public boolean capture(String path) {
        Object[] l = last;
        if (l == null) {
            return false;
        }
        byte[] d = (byte[]) l[0];
        int w = (Integer) l[1], n = w * (Integer) l[2];
        BufferedImage img = new BufferedImage(w, n / w, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < n; i++) {
            int ci = n + i / w / 2 * (w / 2) + i % w / 2, c = 298 * ((d[i] & 0xff) - 16) + 128;
            int u = (d[ci] & 0xff) - 128, v = (d[ci + n / 4] & 0xff) - 128;
            img.setRGB(i % w, i / w, clip(c + 409 * v) << 16 | clip(c - 100 * u - 208 * v) << 8 | clip(c + 516 * u));
        }
        try {
            return ImageIO.write(img, "jpg", new File(path));
        } catch (Exception e) {
            return false;
        }
    }

    /** Records the video from the next key frame to an MP4 at path; false if already recording. */
    public synchronized boolean startRecord(String path, int type) {
        if (recPath != null) {
            return false;
        }
        recPath = path;
        recFrames = 0;
        return true;
    }

    /** Finishes and closes the recording; false if none was running. */
    public synchronized boolean stopRecord() {
        if (recPath == null) {
            return false;
        }
        recPath = null;
        try {
            if (muxer != null) {
                muxer.finish();
            }
        } catch (Exception e) {
            // Keep what was written.
        }
        NIOUtils.closeQuietly(recCh);
        muxer = null;
        return true;
    }

    private static int clip(int v) {
        return Math.min(255, Math.max(0, v >> 8));
    }

    /** G.711 A-law to 16-bit little-endian PCM. */
    static byte[] alaw(byte[] a) {
        byte[] pcm = new byte[a.length * 2];
        for (int i = 0; i < a.length; i++) {
            int v = (a[i] ^ 0x55) & 0xff, seg = v >> 4 & 7, t = (v & 15) << 4 | 8;
            t = seg > 0 ? (t + 0x100) << (seg - 1) : t;
            t = v < 0x80 ? -t : t;
            pcm[2 * i] = (byte) t;
            pcm[2 * i + 1] = (byte) (t >> 8);
        }
        return pcm;
    }
}

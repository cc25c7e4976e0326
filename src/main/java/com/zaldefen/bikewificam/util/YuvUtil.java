package com.zaldefen.bikewificam.util;

public class YuvUtil {

    /**
     * Turns an I420 picture a quarter clockwise: a width x height picture comes back as
     * height x width, each plane turned alike.
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int width, int height) {
        byte[] out = new byte[data.length];
        int chromaSize = (width / 2) * (height / 2);
        int i = rotatePlane(data, 0, width, height, out, 0);
        i = rotatePlane(data, width * height, width / 2, height / 2, out, i);
        rotatePlane(data, width * height + chromaSize, width / 2, height / 2, out, i);
        return out;
    }

    private static int rotatePlane(byte[] src, int offset, int width, int height, byte[] dst, int i) {
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                dst[i++] = src[offset + y * width + x];
            }
        }
        return i;
    }
}

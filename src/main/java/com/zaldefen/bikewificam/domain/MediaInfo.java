package com.zaldefen.bikewificam.domain;

/**
 * One saved photo or recording, as the media list shows it.
 */
public class MediaInfo implements Comparable<MediaInfo> {
    public static final int TYPE_PICTURE = 100;
    public static final int TYPE_VIDEO = 101;

    public String fileName;
    public long lastModifyTime;
    /**
     * 100 for a picture, 101 for a video.
     */
    public int type;

    /**
     * Newest first: the larger lastModifyTime sorts before the smaller.
     */
    @Override
    public int compareTo(MediaInfo another) {
        return Long.compare(another.lastModifyTime, lastModifyTime);
    }
}

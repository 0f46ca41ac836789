/*
 * Holds two encoding caps: a width of 1920 and a bitrate of 2,500,000.
 */
package com.cynorel.faceflare.make.newmake;

/**
 * 视频编码的宽度与码率上限。
 */
public final class VideoEncodeLimits {
    public static final int maxWidth = 1920;
    public static final long maxBitrate = 2_500_000L;
}

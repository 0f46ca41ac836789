/*
 * Classifies codec color format codes as planar or semi-planar and converts planar YUV420 frames
 * to packed BGR bytes. It uses integer BT.601 limited-range math. The format checks only report a
 * layout. The converter itself always reads the input as three separate planes.
 */
package com.cynorel.faceflare.make.newmake;

/**
 * YUV420 平面数据到 RGB 字节的转换工具。
 */
public final class YuvConverter {

    public static final float scaleFactor = 0.3f;
    public static final double maxFrameRate = 30.0;
    public static final int frameRate = 15;

    /**
     * True only for the plain and packed planar codes, where U and V sit in separate planes.
     */
    public static boolean isPlanarFormatCode(int colorFormat) {
        return colorFormat == CodecColorFormats.yuv420PlanarFormat
                || colorFormat == CodecColorFormats.yuv420PlanarPackedFormat;
    }

    /**
     * True for the four interleaved-chroma codes, two standard and two vendor-specific.
     */
    public static boolean isSemiPlanarFormatCode(int colorFormat) {
        return colorFormat == CodecColorFormats.yuv420SemiPlanarFormat
                || colorFormat == CodecColorFormats.yuv420PackedSemiPlanarFormat
                || colorFormat == CodecColorFormats.vendorPackedSemiPlanarFormat
                || colorFormat == CodecColorFormats.vendorSemiPlanarFormat;
    }

    /**
     * Does not look at the color format and always treats srcData as planar Y, U, V.
     */
    public static void convertFrame(byte[] srcData, int width, int height, byte[] dstData) {
        yuv420ToBgr(srcData, width, height, dstData);
    }

    public static boolean isPlanarColorFormat(int colorFormat) {
        return isPlanarFormatCode(colorFormat);
    }

    public static boolean isSemiPlanarColorFormat(int colorFormat) {
        return isSemiPlanarFormatCode(colorFormat);
    }

    /**
     * 输入为 Y、U、V 三个平面依次排列；输出每像素按 B、G、R 顺序写入。
     */
    public static void yuv420ToBgr(byte[] yuv, int width, int height, byte[] bgr) {
        // Assumes even width and height. yuv must hold at least width*height*3/2 bytes and bgr at
        // least width*height*3. For 4x2: Y is bytes 0-7, U is bytes 8-9, V is bytes 10-11, and bgr
        // takes 24 bytes.
        int frameSize = width * height;
        // Each chroma plane is half width and half height, so one U/V sample covers a 2x2 block of
        // Y pixels.
        int chromaRowStride = width / 2;
        // The V plane starts frameSize + uPlaneSize bytes in; for 4x2 that is 8 + 2 = 10.
        int uPlaneSize = chromaRowStride * (height / 2);
        int bgrIndex = 0;
        for (int j = 0; j < height; j++) {
            int yRow = j;
            int uvRow = yRow / 2;
            for (int i = 0; i < width; i++) {
                // Masking with 0xFF reads the signed Java byte as 0..255.
                int y = yuv[yRow * width + i] & 0xFF;
                int uvCol = i / 2;
                // Centering chroma on 128 makes neutral gray give u = v = 0.
                int u = (yuv[frameSize + uvRow * chromaRowStride + uvCol] & 0xFF) - 128;
                int v = (yuv[frameSize + uPlaneSize + uvRow * chromaRowStride + uvCol] & 0xFF) - 128;
                // These coefficients are BT.601 factors times 256 (298 ≈ 1.164·256), and the +128
                // below rounds before the shift by 8. With u = v = 0, y = 16 gives 0 and y = 235
                // gives (65262 + 128) >> 8 = 255.
                int c = (y - 16) * 298;
                int r = (c + 409 * v + 128) >> 8;
                int g = (c - 100 * u - 208 * v + 128) >> 8;
                int b = (c + 516 * u + 128) >> 8;
                // Saturated colors can push results past 0..255, so each channel is clamped before
                // it is cast to a byte.
                r = r < 0 ? 0 : (r > 255 ? 255 : r);
                g = g < 0 ? 0 : (g > 255 ? 255 : g);
                b = b < 0 ? 0 : (b > 255 ? 255 : b);
                // Each pixel is written as three bytes in B, G, R order, matching the method name.
                bgr[bgrIndex++] = (byte) b;
                bgr[bgrIndex++] = (byte) g;
                bgr[bgrIndex++] = (byte) r;
            }
        }
    }
}

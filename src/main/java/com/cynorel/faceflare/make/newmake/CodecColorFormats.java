package com.cynorel.faceflare.make.newmake;

import org.jetbrains.annotations.NotNull;

/**
 * 编码器颜色格式常量集合。
 */
public final class CodecColorFormats {

    @NotNull
    public static final CodecColorFormats INSTANCE = new CodecColorFormats();

    /**
     * YuvConverter compares raw ints against these values, so each one must equal the codec's own
     * color format code.
     */
    public static final int yuv420PlanarFormat = 19;
    public static final int yuv420SemiPlanarFormat = 21;
    public static final int yuv420PlanarPackedFormat = 20;
    public static final int yuv420PackedSemiPlanarFormat = 39;
    public static final int vendorPackedSemiPlanarFormat = 0x7F000100;
    public static final int flexibleYuv420Format = 0x7F420888;
    public static final int vendorSemiPlanarFormat = 0x7FA30C00;
}

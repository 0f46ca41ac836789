/*
 * Gives readable names to the MediaCodecInfo YUV420 color format codes. YuvConverter sorts these
 * codes into planar and semi-planar groups. The flexible format is in neither group it tests.
 */
package com.cynorel.faceflare.make.newmake;

import android.media.MediaCodecInfo;
import org.jetbrains.annotations.NotNull;

/**
 * 编码器颜色格式常量集合。
 */
public final class CodecColorFormats {

    @NotNull
    public static final CodecColorFormats INSTANCE = new CodecColorFormats();

    public static final int yuv420PlanarFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    public static final int yuv420SemiPlanarFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    /**
     * The packed planar code is grouped with plain planar by YuvConverter.isPlanarFormatCode.
     */
    public static final int yuv420PlanarPackedFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
    public static final int yuv420PackedSemiPlanarFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
    /**
     * This vendor code and the other vendor semi-planar code below both count as semi-planar in
     * YuvConverter.isSemiPlanarFormatCode.
     */
    public static final int vendorPackedSemiPlanarFormat = MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
    public static final int flexibleYuv420Format = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    public static final int vendorSemiPlanarFormat = MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar;
}

package com.cynorel.faceflare.make

import android.graphics.Bitmap

/**
 * 帧数据结构
 * 
 * 包含帧的Bitmap和相关索引信息
 */
data class CachedFrame(
    val bitmap: Bitmap,            // 解码后的Bitmap
    val index: Long,               // 帧索引
    val progress: Float,           // 当前进度
    val extractDuration: Long,     // 提取耗时
    val landmarks: Array<Float>? = null, // 人脸关键点
    val yuvNV21: ByteArray? = null, // 原始 YUV (NV21)
    val yuvWidth: Int = 0,
    val yuvHeight: Int = 0,
    val yuvI420: ByteArray? = null, // I420 数据
    val i420Width: Int = 0,
    val i420Height: Int = 0,
    val timestamp: Long = System.currentTimeMillis(), // 时间戳
    val processTime: Long? = null  // 处理耗时，处理前为 null
) {
    // The frame loops read the fields through these accessors.
    fun fetchBitmap() = bitmap
    fun fetchIndex() = index
    fun fetchProgress() = progress
    fun fetchExtractDuration() = extractDuration
    fun fetchLandmarks() = landmarks
    fun fetchYuvNV21() = yuvNV21
    fun fetchYuvWidth() = yuvWidth
    fun fetchYuvHeight() = yuvHeight
    fun fetchYuvI420() = yuvI420
    fun fetchI420Width() = i420Width
    fun fetchI420Height() = i420Height
}

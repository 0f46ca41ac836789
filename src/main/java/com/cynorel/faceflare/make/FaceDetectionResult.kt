package com.cynorel.faceflare.make

import android.graphics.Bitmap

/**
 * 人脸检测结果数据类
 */
data class FaceDetectionResult(
    val frameIndex: Long,
    val bitmap: Bitmap,
    val facePoints: Array<Float>,
    val detectionTime: Long,
    val extractDuration: Long,
    val progress: Float,
    val timestamp: Long = System.currentTimeMillis(),
    /** Already handed on; such a result is skipped. */
    val isProcessed: Boolean = false
)

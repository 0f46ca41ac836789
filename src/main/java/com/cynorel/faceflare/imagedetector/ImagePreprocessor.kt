/*
 * Downscales large bitmaps before face detection, then maps the detector's coordinates back into
 * the original bitmap's pixel space. optimizedFaceDetection drives the flow: createProcessedImage
 * picks a factor through computeScale and builds the smaller bitmap, and the caller-supplied
 * detector runs on an InputImage of that bitmap. scaleCoordinates then divides the detector's
 * values by the same factor. ProcessedImage carries the factor and both sizes between these steps,
 * so the inverse mapping and the timing log read one consistent record.
 */
package com.cynorel.faceflare.imagedetector

import android.graphics.Bitmap
import logging.AppLog
import com.google.mlkit.vision.common.InputImage
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 图像预处理优化
 * 自适应缩放策略，大图限制处理分辨率
 */
object ImagePreprocessor {

    /**
     * Pairs the source and downscaled bitmaps with the factor that links them; when no scaling
     * happens, both bitmap fields hold the same instance and scaleFactor is 1.
     */
    data class ProcessedImage(
        val originalBitmap: Bitmap,
        val scaledBitmap: Bitmap,
        val scaleFactor: Float,
        val originalWidth: Int,
        val originalHeight: Int,
        val scaledWidth: Int,
        val scaledHeight: Int
    )

    // 缓存
    private val cache = mutableMapOf<String, ProcessedImage>()
    const val MAX_CACHE_SIZE = 10

    // 配置参数
    const val MAX_DIMENSION = 640        // 最大处理边长
    const val TARGET_WIDTH = 480
    const val TARGET_HEIGHT = 270

    fun clearCache() {
        cache.clear()
        AppLog.tag("ImagePreprocessor").e("缓存已清空")
    }

    fun getCacheStatus(): String {
        return "缓存大小: ${cache.size}/$MAX_CACHE_SIZE"
    }

    /**
     * Buckets by the longer side, so a 1920x1080 image gets 0.33 and a 640x480 image stays at 1.0;
     * the one factor is applied to both sides, which keeps the aspect ratio.
     */
    private fun computeScale(width: Int, height: Int): Float {
        val maxDim = max(width, height)
        return when {
            maxDim <= 640 -> 1.0f
            maxDim <= 1280 -> 0.50f
            maxDim <= 1920 -> 0.33f
            maxDim <= 2560 -> 0.25f
            else -> 0.20f
        }
    }

    private fun createProcessedImage(bitmap: Bitmap): ProcessedImage {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        val scaleFactor = computeScale(originalWidth, originalHeight)
        if (scaleFactor >= 1.0f) {
            return ProcessedImage(bitmap, bitmap, 1.0f, originalWidth, originalHeight, originalWidth, originalHeight)
        }
        // Conversion truncates toward zero, so 1920x1080 at 0.33 gives about 633x356.
        val scaledWidth = (originalWidth * scaleFactor).toInt()
        val scaledHeight = (originalHeight * scaleFactor).toInt()
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        return ProcessedImage(bitmap, scaledBitmap, scaleFactor, originalWidth, originalHeight, scaledWidth, scaledHeight)
    }

    // 将缩放图上的坐标换算回原图，-1 表示缺失的点
    fun scaleCoordinates(
        coordinates: Array<Float>,
        processedImage: ProcessedImage
    ): Array<Float> {
        // With no downscaling, the input array itself is returned rather than a new one.
        if (processedImage.scaleFactor >= 1.0f) {
            return coordinates
        }
        // Multiplies each value by the reciprocal: 0.33 gives about 3.03, so x=100 on the scaled
        // image maps to about 303. The -1 markers pass through unchanged, so missing points stay
        // recognizable.
        val inverseScale = 1.0f / processedImage.scaleFactor
        return Array(coordinates.size) { i ->
            if (coordinates[i] != -1f) coordinates[i] * inverseScale else -1f
        }
    }

    fun logScaling(originalSize: Int, scaledSize: Int) {
        AppLog.tag("ImagePreprocessor").e("图像缩放: $originalSize → $scaledSize")
    }


    suspend fun optimizedFaceDetection(
        originalBitmap: Bitmap,
        originalDetector: suspend (InputImage) -> Array<Float>
    ): Array<Float> {
        val startTime = System.currentTimeMillis()
        val processedImage = createProcessedImage(originalBitmap)
        val preprocessTime = System.currentTimeMillis() - startTime
        val detectionStartTime = System.currentTimeMillis()
        // Rotation 0 is passed, so the detector treats the bitmap as already upright.
        val image = InputImage.fromBitmap(processedImage.scaledBitmap, 0)
        val coordinates = originalDetector(image)
        val detectTime = System.currentTimeMillis() - detectionStartTime
        val postProcessStartTime = System.currentTimeMillis()
        val transformedCoordinates = scaleCoordinates(coordinates, processedImage)
        val postProcessTime = System.currentTimeMillis() - postProcessStartTime
        val totalTime = System.currentTimeMillis() - startTime
        val log = AppLog.tag("ImagePreprocessor")
        log.e("优化人脸检测完成 - 人脸数: ${coordinates.size}")
        log.e("步骤: 预处理=${preprocessTime}ms, 检测=${detectTime}ms, 后处理=${postProcessTime}ms, 总计=${totalTime}ms")
        // The factor is logged as its rounded reciprocal, so 0.33 shows as 3x and 1.0 as 1x.
        log.e("缩放: ${(1.0f / processedImage.scaleFactor).roundToInt()}x - 大小: ${processedImage.originalWidth}x${processedImage.originalHeight} → ${processedImage.scaledWidth}x${processedImage.scaledHeight}")
        return transformedCoordinates
    }
}

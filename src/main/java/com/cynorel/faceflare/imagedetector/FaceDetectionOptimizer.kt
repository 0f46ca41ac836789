package com.cynorel.faceflare.imagedetector

import android.graphics.Rect
import com.google.mlkit.vision.common.InputImage
import logging.AppLog
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * FaceDetectionOptimizer - Frame interpolation and interval control for face detection.
 * 
 * Runs the detector only on some frames and fills the frames in between
 * by linear interpolation between the last two detected frames.
 */
object FaceDetectionOptimizer {
    
    /**
     * History buffer configuration
     */
    const val MAX_HISTORY_SIZE = 5
    
    /**
     * Frame interval settings
     * DEFAULT_FRAME_SKIP = 3: runs detection every 3 frames by default
     */
    private val history = mutableListOf<FaceDetectionData>()
    private const val DEFAULT_FRAME_SKIP = 3
    private var frameInterval = DEFAULT_FRAME_SKIP
    
    /**
     * Adaptive interval settings
     */
    private var stableFrameInterval = 3    // Interval restored when motion is high
    private var minFrameInterval = 2        // Minimum interval (maximum sampling)
    private var maxFrameInterval = 6        // Maximum interval (minimum sampling)
    private var motionThreshold = 0.03f     // Threshold to detect significant motion (relative to face size)
    
    /**
     * Toggle interpolation on/off
     * When true: interpolates face points between actually detected frames
     * When false: forces detection on every frame regardless of interval setting
     */
    private var optimizationEnabled = true
    
    /**
     * Toggle adaptive interval on/off
     * When true: dynamically adjusts frame interval based on motion magnitude
     * - High motion: interval reset to the stable interval
     * - Low motion: longer interval, up to the maximum
     */
    private var adaptiveIntervalEnabled = true
    
    /**
     * Turns optimization off and on, then restores the original state.
     */
    fun selfTest() {
        // The current setting is saved so the test leaves optimization as it found it.
        val original = optimizationEnabled
        setOptimizationEnabled(false)
        AppLog.tag("FaceOptimizer")
        setOptimizationEnabled(true)
        AppLog.tag("FaceOptimizer")
        setOptimizationEnabled(original)
        AppLog.tag("FaceOptimizer")
    }
    
    /**
     * FaceDetectionData: Captures a complete face detection result.
     * 
     * Immutable struct holding:
     * - frameIndex: Sequence number for frame ordering
     * - facePoints: Flattened detected face points
     * - boundingBox: Bounding box of the detected face points
     * - detectionTime: Duration of the detection in milliseconds
     * 
     * Used for history tracking and motion velocity calculation.
     */
    data class FaceDetectionData(
        val frameIndex: Int,
        val facePoints: Array<Float>,
        val boundingBox: Rect,
        val detectionTime: Long
    ) {
        /**
         * Equality and hashCode use frameIndex only, so two results for the same frame are equal
         * whatever their points.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as FaceDetectionData
            return frameIndex == other.frameIndex
        }
        
        override fun hashCode(): Int = frameIndex
    }
    
    /**
     * optimizedDetectorFaceProcess: Detects faces at configured intervals with interpolation.
     * 
     * Strategy:
     * 1. If optimization disabled, runs detector on every frame
     * 2. First frame always runs detection
     * 3. Runs detection only at interval boundaries (every N frames) or when there is no history
     * 4. For skipped frames, interpolates between last two detections
     */
    suspend fun optimizedDetectorFaceProcess(
        image: InputImage,
        frameIndex: Int,
        originalDetector: suspend (InputImage) -> Array<Float>
    ): Array<Float>? {
        // If optimization disabled, run detector every frame
        if (!optimizationEnabled) {
            AppLog.tag("FaceOptimizer")
            return originalDetector(image)
        }
        
        // First frame always runs detection
        val isFirstFrame = frameIndex == 0
        
        // Calculate whether this frame should run detection based on interval
        val shouldRunDetection = when {
            isFirstFrame -> {
                AppLog.tag("FaceOptimizer")
                true
            }
            // Regular interval check: (frame % interval == 0)
            frameIndex % frameInterval == 0 -> {
                AppLog.tag("FaceOptimizer")
                true
            }
            // Safety: If no history yet, must run detection
            history.isEmpty() -> {
                AppLog.tag("FaceOptimizer")
                true
            }
            // Otherwise use interpolation for this frame
            else -> {
                AppLog.tag("FaceOptimizer")
                false
            }
        }
        
        // Return interpolated result for non-detection frames
        if (!shouldRunDetection) {
            // Example: with detections at frames 3 and 6, frame 7 gives offset 1 and span 3, so
            // the ratio is 1/3. Each coordinate then lies a third of the way from the frame-3
            // value to the frame-6 value.
            val predicted = predictFacePoints(frameIndex)
            AppLog.tag("FaceOptimizer")
            return predicted
        }
        
        // Run actual detection
        val startTime = System.currentTimeMillis()
        val result = originalDetector(image)
        // This holds the end timestamp. The stored detectionTime is the difference from startTime.
        val detectionTime = System.currentTimeMillis()
        
        // An empty result is returned but not recorded, and the interval is not adapted.
        if (result.isNotEmpty()) {
            // Extract bounding box from face points
            val boundingBox = computeFaceBox(result)
            val detectionData = FaceDetectionData(
                frameIndex = frameIndex,
                facePoints = result,
                boundingBox = boundingBox,
                detectionTime = detectionTime - startTime
            )
            
            // Recording must come before adapting, because adaptFrameInterval compares the newest
            // two history entries.
            recordResult(detectionData)
            
            // Apply adaptive interval if enabled
            if (adaptiveIntervalEnabled) {
                adaptFrameInterval()
            }
            
            AppLog.tag("FaceOptimizer")
        }
        
        return result
    }
    
    /**
     * Adapts frame interval based on detected motion change
     * Facial motion magnitude is measured relative to the previous face diagonal
     */
    @Synchronized
    private fun adaptFrameInterval() {
        // At least two recorded detections are needed to measure motion.
        if (history.size < 2) return

        val last = history.last()
        val previous = history[history.size - 2]

        val centerLast = last.boundingBox.centerX() to last.boundingBox.centerY()
        val centerPrevious = previous.boundingBox.centerX() to previous.boundingBox.centerY()
        val dx = (centerLast.first - centerPrevious.first).toFloat()
        val dy = (centerLast.second - centerPrevious.second).toFloat()

        val prevWidth = previous.boundingBox.width().toFloat()
        val prevHeight = previous.boundingBox.height().toFloat()
        // The floor of 1 keeps a zero-size box from causing a division by zero.
        val faceSize = hypot(prevWidth, prevHeight).coerceAtLeast(1f)

        val centerShift = hypot(dx, dy)
        // Example: the previous box is 300x400 (diagonal 500) and the center moves 6 px, so 6 /
        // 500 = 0.012. That is below 0.03 and counts as low motion.
        val relativeMotion = centerShift / faceSize

        val current = frameInterval
        when {
            // Low motion lengthens the interval by one per detection, up to maxFrameInterval.
            // Higher motion only brings an interval above stableFrameInterval back down to it; an
            // interval at or below it, for example one set to 2 through setFrameInterval, is left
            // unchanged.
            relativeMotion < motionThreshold -> {
                val next = (current + 1).coerceAtMost(maxFrameInterval)
                if (next != current) {
                    frameInterval = next
                }
                AppLog.tag("FaceOptimizer")
            }
            current > stableFrameInterval -> {
                frameInterval = stableFrameInterval
                AppLog.tag("FaceOptimizer")
            }
        }
    }
    
    /**
     * computeFaceBox: Derives bounding box from the face points.
     * 
     * @param facePoints Flattened array [x1, y1, x2, y2, ...]
     * @return Android Rect with min/max of all valid points
     */
    private fun computeFaceBox(facePoints: Array<Float>): Rect {
        // Fewer than 10 values (5 points) gives a fixed 100x100 box at the origin. The array is
        // read as x,y pairs, so its length is expected to be even.
        if (facePoints.size < 10) return Rect(0, 0, 100, 100)
        
        var minX = Float.MAX_VALUE
        var maxX = Float.MIN_VALUE
        var minY = Float.MAX_VALUE
        var maxY = Float.MIN_VALUE
        
        (0 until facePoints.size step 2).forEach {
            val x = facePoints[it]
            val y = facePoints[it + 1]
            // -1 marks a missing coordinate, and a pair is skipped if either value is -1.
            if (x != -1f && y != -1f) {
                minX = min(minX, x)
                maxX = max(maxX, x)
                minY = min(minY, y)
                maxY = max(maxY, y)
            }
        }
        
        // Every point was missing, so the same fixed box is returned.
        if (minX == Float.MAX_VALUE) return Rect(0, 0, 100, 100)
        
        // toInt truncates toward zero, so fractional edges round inward for positive coordinates.
        return Rect(
            minX.toInt(),
            minY.toInt(),
            maxX.toInt(),
            maxY.toInt()
        )
    }
    
    /**
     * Adds result to history buffer (max 5 entries, FIFO eviction).
     * Used for motion velocity calculation and position prediction.
     */
    @Synchronized
    fun recordResult(detectionData: FaceDetectionData) {
        history.add(detectionData)
        // Only the newest MAX_HISTORY_SIZE entries are kept; the oldest is dropped first.
        if (history.size > MAX_HISTORY_SIZE) {
            history.removeAt(0)
        }
    }
    
    /**
     * predictFacePoints: Interpolates face position for non-detection frames.
     * 
     * Algorithm:
     * 1. Get last two detected frames
     * 2. Compute ratio: (currentFrame - lastDetected) / (lastDetected - prevDetected)
     * 3. Linear blend each coordinate between the two detections
     * 
     * @return Interpolated [x1, y1, ...] array or empty if no history
     */
    @Synchronized
    fun predictFacePoints(frameIndex: Int): Array<Float> {
        if (history.isEmpty()) return arrayOf()
        // With one detection, its own array is returned unblended.
        if (history.size == 1) return history.last().facePoints
        
        // Get last two detections for interpolation
        val lastEvent = history.last()
        val prevEvent = history[history.size - 2]
        
        val totalFrameSpan = lastEvent.frameIndex - prevEvent.frameIndex
        val currentFrameOffset = frameIndex - lastEvent.frameIndex
        
        // The span is 0 when the two newest entries share a frameIndex.
        if (totalFrameSpan == 0) return lastEvent.facePoints
        
        val progressRatio = currentFrameOffset.toFloat() / totalFrameSpan
        
        AppLog.tag("FaceOptimizer")
        
        return blendFacePoints(prevEvent.facePoints, lastEvent.facePoints, progressRatio)
    }
    
    /**
     * Linear interpolation between two face point sets
     * interpolationFactor: 0.0 = oldPoints, 1.0 = newPoints
     */
    private fun blendFacePoints(oldPoints: Array<Float>, newPoints: Array<Float>, interpolationFactor: Float): Array<Float> {
        // Arrays of different lengths cannot be blended, so the newest points are returned as they
        // are.
        if (oldPoints.size != newPoints.size) return newPoints
        
        val result = Array(oldPoints.size) { 0f }
        result.indices.forEach {
            val oldVal = oldPoints[it]
            val newVal = newPoints[it]
            
            // -1 stays in the output only when both sides are missing. Otherwise the side that has
            // a value is used.
            if (oldVal == -1f && newVal == -1f) {
                result[it] = -1f
            } else if (oldVal == -1f) {
                result[it] = newVal
            } else if (newVal == -1f) {
                // Keep old position if new one is invalid
                result[it] = oldVal
            } else {
                // Linear interpolation
                result[it] = oldVal + (newVal - oldVal) * interpolationFactor
            }
        }
        
        return result
    }
    
    @Synchronized
    fun removeAllItems() {
        history.clear()
    }
    
    /**
     * Frame interval controls for performance tuning
     * Higher value = fewer detections
     */
    @Synchronized
    fun getFrameInterval(): Int = frameInterval

    @Synchronized
    fun setFrameInterval(interval: Int) {
        // Zero or negative values are ignored, which keeps the modulo on frameInterval from
        // dividing by zero.
        if (interval > 0) {
            frameInterval = interval
        }
    }
    
    /**
     * Whether interpolation is enabled.
     */
    fun isOptimizationEnabled(): Boolean = optimizationEnabled
    
    /**
     * setOptimizationEnabled: Controls whether interpolation is active.
     * 
     * @param enabled true to skip frames with interpolation, false for every-frame detection
     */
    @Synchronized
    fun setOptimizationEnabled(enabled: Boolean) {
        optimizationEnabled = enabled
        AppLog.tag("FaceOptimizer")
    }
    
    /**
     * Gets current optimization statistics
     */
    fun describeStats(): String {
        return "历史记录数：${history.size}，跳帧间隔：$frameInterval，插值：${if (optimizationEnabled) "开" else "关"}"
    }
    
    /**
     * Returns the current interpolation interval configuration for UI display.
     */
    fun describeInterpolation(): String {
        return "插值：${if (optimizationEnabled) "开" else "关"}，跳帧：$frameInterval"
    }
}

/*
 * Shows a bitmap fitted and centered inside the view with each detected face's bounding box
 * outlined, and turns a tap into either a face crop or a cancel. onMeasure computes the fit scale
 * and letterbox offsets that both onDraw and onTouchEvent rely on, so measurement has to happen
 * before drawing or touches give meaningful results. On a tap, the touch point is mapped back into
 * bitmap pixels and the first face whose bounding box contains it is chosen. computeFaceRect then
 * derives a padded square crop, and onFaceClick receives the cropped bitmap plus ten landmark
 * values; a tap that hits no face calls onCancel instead.
 */
package com.cynorel.faceflare.imagedetector.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import logging.AppLog
import kotlin.math.max

/**
 * 画框视图
 */
@SuppressLint("ViewConstructor")
class FaceOverlayView(
    context: Context,
    private val bitmap: Bitmap,
    private val faces: List<Face>,
    private val onFaceClick: (Bitmap, Array<Float>) -> Unit,
    private val onCancel: () -> Unit
) : View(context) {
    /**
     * Fit scale and letterbox offsets set in onMeasure; the defaults describe an unscaled image
     * drawn at the top-left corner.
     */
    private var scale: Float = 1f
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    /**
     * Stroke width is in bitmap pixels because rectangles are drawn after canvas.scale, so the
     * line appears 4 times the scale wide on screen.
     */
    private val paint: Paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }


    /**
     * Returns a square crop region in bitmap pixels, clamped to the image. It is built from
     * whichever of the five landmarks exist, or from the detector's bounding box when none do; an
     * empty result falls back to the raw bounding box.
     */
    internal fun computeFaceRect(
        detection: Face,
        imageWidth: Int,
        imageHeight: Int
    ): Rect {
        // 关键点类型：左眼、右眼、鼻子、左嘴角、右嘴角
        val keypoints = listOfNotNull(
            detection.getLandmark(FaceLandmark.LEFT_EYE)?.position,
            detection.getLandmark(FaceLandmark.RIGHT_EYE)?.position,
            detection.getLandmark(FaceLandmark.NOSE_BASE)?.position,
            detection.getLandmark(FaceLandmark.MOUTH_LEFT)?.position,
            detection.getLandmark(FaceLandmark.MOUTH_RIGHT)?.position
        )

        val left: Float
        val top: Float
        val right: Float
        val bottom: Float

        if (keypoints.isNotEmpty()) {
            var minX = Float.MAX_VALUE
            var maxX = -Float.MAX_VALUE
            var minY = Float.MAX_VALUE
            var maxY = -Float.MAX_VALUE

            for (kp in keypoints) {
                minX = minOf(minX, kp.x)
                maxX = maxOf(maxX, kp.x)
                minY = minOf(minY, kp.y)
                maxY = maxOf(maxY, kp.y)
            }

            // Padding scales with the landmark spread and is larger vertically: a 100x80 spread
            // grows by 120 on each side in both directions, giving 340x320 before squaring.
            val paddingX = (maxX - minX) * 1.2f
            val paddingY = (maxY - minY) * 1.5f
            minX -= paddingX
            minY -= paddingY
            maxX += paddingX
            maxY += paddingY

            left = minX
            top = minY
            right = maxX
            bottom = maxY
        } else {
            val box = detection.boundingBox
            // Without landmarks, the box grows by 40% of its size on each side, so a 100-wide box
            // becomes 180 wide.
            val paddingX = box.width() * 0.4f
            val paddingY = box.height() * 0.4f
            left = box.left - paddingX
            top = box.top - paddingY
            right = box.right + paddingX
            bottom = box.bottom + paddingY
        }

        // Squares the region around its center using the longer side, so 340x320 becomes 340x340.
        val cx = (left + right) / 2f
        val cy = (top + bottom) / 2f
        val side = max(right - left, bottom - top) / 2f
        val l = cx - side
        val t = cy - side
        val r = cx + side
        val b = cy + side
        var result = RectF(l, t, r, b)

        // Checking width alone is enough because the rect is square at this point; a 150-wide
        // square gets 25 added on every side to reach 200.
        val minSize = 200f
        if (result.width() < minSize) {
            val add = (minSize - result.width()) / 2f
            result.set(result.left - add, result.top - add, result.right + add, result.bottom + add)
            AppLog.tag("FaceOverlay").e("人脸区域过小，已扩展到最小尺寸")
        }

        // Left and top are held within 0..size-1, and right and bottom within 1..size, so at the
        // image edges the clamped region can end up narrower or shorter than a square.
        val clampedLeft = result.left.coerceAtLeast(0f).coerceAtMost((imageWidth - 1).toFloat()).toInt()
        val clampedTop = result.top.coerceAtLeast(0f).coerceAtMost((imageHeight - 1).toFloat()).toInt()
        val clampedRight = result.right.coerceAtLeast(1f).coerceAtMost(imageWidth.toFloat()).toInt()
        val clampedBottom = result.bottom.coerceAtLeast(1f).coerceAtMost(imageHeight.toFloat()).toInt()

        val clampedRect = Rect(clampedLeft, clampedTop, clampedRight, clampedBottom)
        val finalWidth = clampedRect.width()
        val finalHeight = clampedRect.height()
        AppLog.tag("FaceOverlay").e("裁剪尺寸: ${finalWidth}x${finalHeight}")
        if (finalWidth < 150 || finalHeight < 150) {
            AppLog.tag("FaceOverlay").e("警告: 裁剪区域过小")
        }
        // Rect.isEmpty is true for a zero or negative width or height.
        return if (clampedRect.isEmpty) detection.boundingBox else clampedRect
    }

    /**
     * Translate is applied before scale, so the offsets stay in view pixels while the bitmap and
     * boxes are drawn in bitmap pixels. restoreToCount in finally undoes both, even if drawing
     * throws.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val state = canvas.save()
        canvas.translate(offsetX, offsetY)
        try {
            canvas.scale(scale, scale)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            faces.forEach { face ->
                canvas.drawRect(face.boundingBox, paint)
            }
        } finally {
            canvas.restoreToCount(state)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // resolveSize asks for the bitmap's own size but accepts the parent's limit. The smaller
        // axis ratio then fits the whole bitmap: a 1000x500 bitmap in a 500x500 view gets scale
        // 0.5, offsetX 0 and offsetY 125.
        val width = View.resolveSize(bitmapWidth, widthMeasureSpec)
        val height = View.resolveSize(bitmapHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        val scaleX = width.toFloat() / bitmap.width
        val scaleY = height.toFloat() / bitmap.height
        scale = Math.min(scaleX, scaleY)
        offsetX = (width.toFloat() - bitmap.width * scale) / 2f
        offsetY = (height.toFloat() - bitmap.height * scale) / 2f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Inverts the onDraw transform; with the 0.5 scale and 125 offset above, a tap at
            // (100, 200) maps to bitmap point (200, 150).
            val adjX = (event.x - offsetX) / scale
            val adjY = (event.y - offsetY) / scale
            val clickedFaces = faces.filter { it.boundingBox.contains(adjX.toInt(), adjY.toInt()) }
            if (clickedFaces.isNotEmpty()) {
                // When boxes overlap, the order of the faces list decides which face is picked.
                val face = clickedFaces[0]
                val faceRect = computeFaceRect(face, bitmap.width, bitmap.height)
                // Clamps again so that x+width and y+height stay inside the bitmap, as
                // createBitmap requires; if createBitmap still rejects the arguments, a full copy
                // of the bitmap is used instead.
                val cropLeft = faceRect.left.coerceAtLeast(0).coerceAtMost(bitmap.width - 1)
                val cropTop = faceRect.top.coerceAtLeast(0).coerceAtMost(bitmap.height - 1)
                val maxW = bitmap.width - cropLeft
                val maxH = bitmap.height - cropTop
                val cropWidth = faceRect.width().coerceAtLeast(1).coerceAtMost(maxW)
                val cropHeight = faceRect.height().coerceAtLeast(1).coerceAtMost(maxH)
                val croppedBitmap = try {
                    Bitmap.createBitmap(bitmap, cropLeft, cropTop, cropWidth, cropHeight)
                } catch (e: IllegalArgumentException) {
                    bitmap.copy(Bitmap.Config.ARGB_8888, false)
                }
                val leftEye = face.getLandmark(FaceLandmark.LEFT_EYE)?.position
                val rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE)?.position
                val nose = face.getLandmark(FaceLandmark.NOSE_BASE)?.position
                val mouthLeft = face.getLandmark(FaceLandmark.MOUTH_LEFT)?.position
                val mouthRight = face.getLandmark(FaceLandmark.MOUTH_RIGHT)?.position
                // Five landmarks flattened as x,y pairs in a fixed order, with -1 for any missing
                // one, the same marker scaleCoordinates passes through. The values are in
                // full-bitmap coordinates, not relative to the crop.
                val keypoints = arrayOf(
                    leftEye?.x ?: -1f,
                    leftEye?.y ?: -1f,
                    rightEye?.x ?: -1f,
                    rightEye?.y ?: -1f,
                    nose?.x ?: -1f,
                    nose?.y ?: -1f,
                    mouthLeft?.x ?: -1f,
                    mouthLeft?.y ?: -1f,
                    mouthRight?.x ?: -1f,
                    mouthRight?.y ?: -1f
                )
                onFaceClick(croppedBitmap, keypoints)
            } else {
                onCancel()
            }
            // Every event is consumed, and only ACTION_DOWN triggers a callback, so each press
            // fires exactly one of onFaceClick or onCancel.
            return true
        }
        return true
    }
}

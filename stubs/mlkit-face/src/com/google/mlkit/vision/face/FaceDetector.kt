// STAND-IN for com.google.mlkit.vision.face.FaceDetector (com.google.mlkit:face-detection, not served;
// its detector is Android-native). It hands the image on to OpenCV's Haar cascades (org.openpnp:opencv,
// cascades from Debian's opencv-data: haarcascade_frontalface_default.xml and haarcascade_eye.xml).
// Measured: the face box, and the eyes when the eye cascade finds them in the box's upper half.
// Estimated from the box and eyes (the cascades give no such points): an eye the cascade missed (from
// the box), the nose base and the mouth corners (fixed proportions of the eye distance), and the roll
// (the eye line's angle; 0 unless both eyes were measured). Results come as a Task, like ML Kit's.
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import kotlin.math.atan2
import kotlin.math.hypot
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfRect
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.opencv.objdetect.CascadeClassifier

class FaceDetector internal constructor(private val options: FaceDetectorOptions) : Closeable {

    fun process(image: InputImage): Task<List<Face>> =
        try {
            Tasks.forResult(detect(grayOf(image)))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    override fun close() {}

    private fun detect(gray: Mat): List<Face> {
        val found = MatOfRect()
        // One cascade pass for both performance modes: 1.1 scale steps, 5 neighbours (finer steps
        // gave false faces on the test photos). minFaceSize is the head's width over the image width;
        // the cascade's box spans about 3/4 of a head (temple to temple).
        val minSide = maxOf(24.0, 0.75 * options.minFaceSize * gray.cols().toDouble())
        synchronized(Cascades) {
            Cascades.face.detectMultiScale(gray, found, 1.1, 5, 0, Size(minSide, minSide), Size())
        }
        return found.toArray().map { r ->
            val box = Rect(r.x, r.y, r.x + r.width, r.y + r.height)
            if (options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL) withLandmarks(gray, box)
            else Face(box, 0f, emptyList())
        }
    }

    private fun withLandmarks(gray: Mat, box: Rect): Face {
        val w = box.width().toDouble()
        val upper = gray.submat(box.top, box.top + box.height() * 11 / 20, box.left, box.right)
        val eyes = MatOfRect()
        synchronized(Cascades) {
            Cascades.eye.detectMultiScale(upper, eyes, 1.1, 4, 0, Size(w * 0.12, w * 0.12), Size(w * 0.5, w * 0.5))
        }
        val centres = eyes.toArray().sortedByDescending { it.area() }
            .map { PointF(box.left + it.x + it.width / 2f, box.top + it.y + it.height / 2f) }
        val cx = box.exactCenterX()
        // image-left eye = the subject's right eye; a side the cascade missed is estimated from the box
        val imgLeft = centres.firstOrNull { it.x < cx }
        val imgRight = centres.firstOrNull { it.x >= cx }
        val eyeY = box.top + box.height() * 0.4f
        val l = imgLeft ?: imgRight?.let { PointF(2 * cx - it.x, it.y) } ?: PointF(box.left + box.width() * 0.3f, eyeY)
        val r = imgRight ?: imgLeft?.let { PointF(2 * cx - it.x, it.y) } ?: PointF(box.left + box.width() * 0.7f, eyeY)
        val roll = if (imgLeft != null && imgRight != null) {
            Math.toDegrees(atan2((r.y - l.y).toDouble(), (r.x - l.x).toDouble())).toFloat()
        } else 0f
        // Estimates from the eyes: nose base 0.65 and mouth 1.05 eye distances below their midpoint,
        // mouth corners 0.4 eye distances either side of the mouth's centre.
        val d = hypot(r.x - l.x, r.y - l.y)
        val ux = (r.x - l.x) / d
        val uy = (r.y - l.y) / d
        val mx = (l.x + r.x) / 2f
        val my = (l.y + r.y) / 2f
        fun below(k: Float, side: Float) = PointF(mx - uy * k * d + ux * side * d, my + ux * k * d + uy * side * d)
        val landmarks = listOf(
            FaceLandmark(FaceLandmark.LEFT_EYE, r),
            FaceLandmark(FaceLandmark.RIGHT_EYE, l),
            FaceLandmark(FaceLandmark.NOSE_BASE, below(0.65f, 0f)),
            FaceLandmark(FaceLandmark.MOUTH_LEFT, below(1.05f, 0.4f)),
            FaceLandmark(FaceLandmark.MOUTH_RIGHT, below(1.05f, -0.4f)),
            FaceLandmark(FaceLandmark.MOUTH_BOTTOM, below(1.2f, 0f)),
        )
        return Face(box, roll, landmarks)
    }

    /** Grey pixels of the image, turned upright by its rotation (ML Kit reports upright coordinates). */
    private fun grayOf(image: InputImage): Mat {
        Cascades.load()
        val bitmap: Bitmap? = image.bitmapInternal
        val gray = Mat(image.height, image.width, CvType.CV_8UC1)
        if (bitmap != null) {
            val px = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(px, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val bytes = ByteArray(px.size) { i ->
                val c = px[i]
                (((c shr 16 and 0xff) * 299 + (c shr 8 and 0xff) * 587 + (c and 0xff) * 114) / 1000).toByte()
            }
            gray.put(0, 0, bytes)
        } else {
            // NV21 / YV12 / a byte buffer: the first width*height bytes are the luma plane
            val buffer = image.byteBuffer ?: throw IllegalArgumentException("unsupported InputImage format ${image.format}")
            val bytes = ByteArray(image.width * image.height)
            buffer.duplicate().apply { rewind() }.get(bytes)
            gray.put(0, 0, bytes)
        }
        Imgproc.equalizeHist(gray, gray)
        val code = when (image.rotationDegrees) {
            90 -> Core.ROTATE_90_CLOCKWISE
            180 -> Core.ROTATE_180
            270 -> Core.ROTATE_90_COUNTERCLOCKWISE
            else -> return gray
        }
        return Mat().also { Core.rotate(gray, it, code) }
    }

    private object Cascades {
        private const val DIR = "/usr/share/opencv4/haarcascades"
        val face: CascadeClassifier by lazy { classifier("haarcascade_frontalface_default.xml") }
        val eye: CascadeClassifier by lazy { classifier("haarcascade_eye.xml") }
        private val loaded by lazy { nu.pattern.OpenCV.loadLocally() }

        fun load() = loaded

        private fun classifier(name: String): CascadeClassifier {
            load()
            val dir = System.getProperty("faceflare.haarcascades") ?: DIR
            return CascadeClassifier("$dir/$name").also {
                check(!it.empty()) { "Haar cascade $dir/$name missing (Debian package opencv-data)" }
            }
        }
    }
}

/*
 * Runs ML Kit face detection on bitmaps and InputImages and turns each face into a flat array of
 * ten floats: x/y pairs for five landmarks, with -1 where a landmark is missing. Each suspend
 * entry point wraps a Tasks call in suspendCoroutine and hands the continuation to one of the
 * nested callback classes. Those callbacks resume it with landmarks, an empty result or the
 * exception, and after an empty fast pass they may start a second pass with an accurate detector
 * built for that call. The throttled paths share lastRetryAt, so a retry is skipped while another
 * began less than TIMEOUT_MS earlier. Rotation and EXIF helpers build DetectionSample objects and
 * map their points back to source pixels, and startFaceSelection crops a chosen face to a cached
 * JPEG with landmarks relative to the crop.
 */
package com.cynorel.faceflare.imagedetector

import android.content.Context
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.media.ExifInterface
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.cynorel.faceflare.imagedetector.widget.FaceOverlayView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import java.util.Objects
import kotlin.coroutines.Continuation

object FaceDetectorManager {

    /**
     * roll is headEulerAngleZ of the largest face in faces; bitmap is the sample's bitmap, which
     * is recycled through its DetectionSample, not through this object.
     */
    data class OrientationHit(
        val faces: List<Face>,
        val bitmap: Bitmap,
        val roll: Float
    )

    /**
     * Ends the retry chain of FaceDetectRetryCallback: it resumes with every face's landmarks,
     * largest first, or with an empty list, and never starts a further retry.
     */
    class FaceLandmarkCallback(private val continuation: Continuation<List<Array<Float>>>, private val rotation: Int) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            continuation.resumeWith(Result.success(topFaceLandmarksOf(rotation, faces)))
        }

        override fun invoke(faces: List<Face>) {
            handleFaces(faces)
        }
    }

    /**
     * Resumes with an empty list instead of the exception, so a failed retry reaches the caller as
     * "no face".
     */
    class DetectFailureListener(private val continuation: Continuation<List<Array<Float>>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("FaceDetect")
            Objects.toString(e)
            // Whichever listener fires resumes the continuation, and only once per detection task.
            continuation.resumeWith(Result.success(emptyList()))
        }
    }

    // On an empty result, runs a second detector unless one already ran within TIMEOUT_MS.
    class FaceDetectRetryCallback(private val continuation: Continuation<List<Array<Float>>>, private val image: InputImage, private val rotation: Int) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            if (faces.isNotEmpty()) {
                continuation.resumeWith(Result.success(topFaceLandmarksOf(rotation, faces)))
            } else {
                val nowMs = System.currentTimeMillis()
                // Example: with lastRetryAt = 10_000, a time of 10_600 gives 600 < 1000, so the
                // caller gets an empty list; at 11_000 the gap is 1000, which is not below the
                // limit, so the retry runs.
                val withinWindow = nowMs - lastRetryAt < TIMEOUT_MS
                if (withinWindow) {
                    continuation.resumeWith(Result.success(emptyList()))
                } else {
                    // The stamp is set before the retry starts, so empty results that arrive while
                    // it runs are throttled as well.
                    lastRetryAt = nowMs
                    // A new accurate client is built for each retry; a min face size of 0.05 (head
                    // width as a fraction of image width) also accepts smaller faces.
                    val retryDetector = FaceDetection.getClient(
                        FaceDetectorOptions.Builder()
                            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                            .setMinFaceSize(0.05f)
                            .build()
                    )
                    // The success and failure listeners each resume the same continuation, and the
                    // task calls only one of them.
                    retryDetector.process(image).addOnSuccessListener(FunctionSuccessListener(FaceLandmarkCallback(continuation, rotation))).addOnFailureListener(DetectFailureListener(continuation))
                }
            }
        }

        override fun invoke(faces: List<Face>) {
            handleFaces(faces)
        }
    }

    /**
     * Passes the failure on, so the suspended caller sees the exception thrown.
     */
    class LandmarkErrorListener(private val continuation: Continuation<List<Array<Float>>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("Performance")
            continuation.resumeWith(Result.failure(e))
        }
    }

    // On an empty result, always runs a second detector on the same image.
    class PrimaryFaceCallback(private val startedAt: Long, private val image: InputImage, private val continuation: Continuation<Array<Float>>) : (List<Face>) -> Unit {
        /**
         * Unlike the throttled callbacks, every empty fast result here costs a full accurate pass.
         */
        fun handleFaces(faces: List<Face>) {
            System.currentTimeMillis()
            if (faces.isEmpty()) {
                Timber.tag("FaceDetect")
                val retryDetector = FaceDetection.getClient(
                    FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .setMinFaceSize(0.05f)
                        .build()
                )
                // If the retry fails, the caller gets an empty array rather than an exception.
                retryDetector.process(image).addOnSuccessListener(FunctionSuccessListener(PrimaryFaceRetryCallback(startedAt, continuation))).addOnFailureListener(PrimaryFaceRetryFailureListener(continuation))
                // Returning here keeps the continuation from being resumed twice, since the retry
                // resumes it later.
                return
            }
            // faces is non-empty on this path, so the maxBy inside pickFace always has an element.
            continuation.resumeWith(Result.success(landmarkArrayOf(pickFace(faces))))
        }

        override fun invoke(faces: List<Face>) {
            handleFaces(faces)
        }
    }

    class PrimaryFaceRetryCallback(private val startedAt: Long, private val continuation: Continuation<Array<Float>>) : (List<Face>) -> Unit {
        /**
         * An empty array means both the fast pass and the accurate pass found no face.
         */
        fun handleFaces(faces: List<Face>) {
            if (faces.isEmpty()) {
                Timber.tag("FaceDetect")
                System.currentTimeMillis()
                continuation.resumeWith(Result.success(emptyArray<Float>()))
                return
            }
            Timber.tag("FaceDetect")
            faces.size
            continuation.resumeWith(Result.success(landmarkArrayOf(pickFace(faces))))
        }

        override fun invoke(faces: List<Face>) {
            handleFaces(faces)
        }
    }

    /**
     * Turns a failed accurate retry into the same empty array as "no face".
     */
    class PrimaryFaceRetryFailureListener(private val continuation: Continuation<Array<Float>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("FaceDetect")
            Objects.toString(e)
            continuation.resumeWith(Result.success(emptyArray<Float>()))
        }
    }

    /**
     * Only a failure of the first, fast pass comes back to detectLandmarksSingle as an exception.
     */
    class PrimaryFaceErrorListener(private val startedAt: Long, private val continuation: Continuation<Array<Float>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            System.currentTimeMillis()
            Timber.tag("Performance")
            continuation.resumeWith(Result.failure(e))
        }
    }

    // On an empty result, runs a second detector unless one already ran within TIMEOUT_MS.
    class ThrottledFaceCallback(private val continuation: Continuation<Array<Float>>, private val image: InputImage, private val startedAt: Long) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            if (faces.isNotEmpty()) {
                continuation.resumeWith(Result.success(landmarkArrayOf(pickFace(faces))))
                return
            }
            val nowMs = System.currentTimeMillis()
            // The same window check as FaceDetectRetryCallback, written the other way round: a gap
            // of exactly 1000 ms allows the retry.
            if (nowMs - lastRetryAt >= TIMEOUT_MS) {
                lastRetryAt = nowMs
                val retryDetector = FaceDetection.getClient(
                    FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .setMinFaceSize(0.05f)
                        .build()
                )
                retryDetector.process(image).addOnSuccessListener(FunctionSuccessListener(ThrottledFaceRetryCallback(startedAt, continuation))).addOnFailureListener(ThrottledFaceRetryFailureListener(continuation))
                // The retry callbacks resume the continuation, so this one must not.
                return
            }
            Timber.tag("FaceDetect")
            // Inside the window the caller gets an empty array at once, with no second detection.
            continuation.resumeWith(Result.success(emptyArray<Float>()))
        }

        override fun invoke(faces: List<Face>) {
            handleFaces(faces)
        }
    }

    /**
     * Second pass of the throttled path: landmarks of the largest face, or an empty array.
     */
    class ThrottledFaceRetryCallback(private val startedAt: Long, private val continuation: Continuation<Array<Float>>) : (List<Face>) -> Unit {
        fun handleFaces(faces: List<Face>) {
            if (faces.isEmpty()) {
                Timber.tag("FaceDetect")
                System.currentTimeMillis()
                continuation.resumeWith(Result.success(emptyArray<Float>()))
                return
            }
            continuation.resumeWith(Result.success(landmarkArrayOf(pickFace(faces))))
        }

        override fun invoke(faces: List<Face>) {
            handleFaces(faces)
        }
    }

    /**
     * A failed throttled retry reads as "no face", not as an error.
     */
    class ThrottledFaceRetryFailureListener(private val continuation: Continuation<Array<Float>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("FaceDetect")
            Objects.toString(e)
            continuation.resumeWith(Result.success(emptyArray<Float>()))
        }
    }

    /**
     * A failure of the fast pass on the throttled path is rethrown from optimizedDetectFaces.
     */
    class ThrottledFaceErrorListener(private val startedAt: Long, private val continuation: Continuation<Array<Float>>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            Timber.tag("Performance")
            System.currentTimeMillis()
            continuation.resumeWith(Result.failure(e))
        }
    }

    // Adapts a Kotlin function to the Tasks success callback.
    class FunctionSuccessListener<T>(private val function: (T) -> Unit) : OnSuccessListener<T> {
        override fun onSuccess(result: T) {
            function(result)
        }
    }

    /**
     * The scope argument is ignored; decoding runs on whatever thread invokes this.
     */
    class OrientedBitmapLoader(private val context: Context, private val uri: Uri) : suspend (CoroutineScope) -> Bitmap {
        override suspend fun invoke(scope: CoroutineScope): Bitmap {
            return decodeOrientedBitmap(context, uri)
        }
    }
    /** Shortest time between two accurate retries of the throttled (frame-by-frame) detection. */
    const val TIMEOUT_MS = 1000L
    @Volatile var lastRetryAt = 0L

    /**
     * Built on first use and shared by every entry point: fast mode with all landmarks.
     */
    private val fastDetector by lazy {
        FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .build()
        )
    }

    /** [bitmap] is the source turned clockwise by [degrees], then scaled by [scale]. */
    class DetectionSample(
        val bitmap: Bitmap, val degrees: Int, val scale: Float,
        val sourceWidth: Int, val sourceHeight: Int, private val owned: Boolean,
    ) {
        /**
         * Only bitmaps made by createSample are owned, so a sample that wraps the caller's bitmap
         * never recycles it.
         */
        fun recycle() { if (owned) bitmap.recycle() }

        /** A point of this sample back in source pixels. */
        fun toSource(x: Float, y: Float): PointF {
            // The scale is undone first, then the clockwise turn. Example: a 400x300 source turned
            // 90 and scaled 0.5; sample point (30, 50) gives rx=60, ry=100, which maps to source
            // (100, 300-60=240).
            val rx = x / scale
            val ry = y / scale
            return when (degrees) {
                90 -> PointF(ry, sourceHeight - rx)
                180 -> PointF(sourceWidth - rx, sourceHeight - ry)
                270 -> PointF(sourceWidth - ry, rx)
                else -> PointF(rx, ry)
            }
        }
    }

    /** [maxSide] = Int.MAX_VALUE keeps the full size. */
    fun createSample(bitmap: Bitmap, degrees: Int, maxSide: Int): DetectionSample {
        // Example: a 4000x3000 bitmap with maxSide 1000 gives scale 0.25; with Int.MAX_VALUE the
        // ratio is far above 1, so the scale is capped at 1.
        val scale = minOf(1f, maxSide.toFloat() / max(bitmap.width, bitmap.height))
        // With no turn and no shrink the source itself is wrapped, unowned, and no copy is made.
        if (degrees % 360 == 0 && scale >= 1f) {
            return DetectionSample(bitmap, 0, 1f, bitmap.width, bitmap.height, owned = false)
        }
        // The bitmap is rotated, then scaled, the reverse of the order that toSource undoes.
        val matrix = Matrix().apply { postRotate(degrees.toFloat()); postScale(scale, scale) }
        val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // degrees is stored modulo 360, so 450 behaves like 90 in toSource.
        return DetectionSample(turned, degrees % 360, scale, bitmap.width, bitmap.height, owned = true)
    }

    /** A face box of the sample in source pixels, clamped to the source. */
    fun computeBoundingRect(rect: Rect, sample: DetectionSample, sourceWidth: Int, sourceHeight: Int): Rect {
        // Two opposite corners are mapped; a turn can swap which one ends up top-left, hence the
        // min/max below, and each edge is clamped to the source size.
        val a = sample.toSource(rect.left.toFloat(), rect.top.toFloat())
        val b = sample.toSource(rect.right.toFloat(), rect.bottom.toFloat())
        return Rect(
            min(a.x, b.x).toInt().coerceIn(0, sourceWidth), min(a.y, b.y).toInt().coerceIn(0, sourceHeight),
            max(a.x, b.x).toInt().coerceIn(0, sourceWidth), max(a.y, b.y).toInt().coerceIn(0, sourceHeight),
        )
    }

    /** x/y pairs of the sample in source pixels; -1 (missing) stays -1. */
    fun unscalePoints(points: Array<Float>, sample: DetectionSample): Array<Float> {
        val out = points.copyOf()
        // Walks whole x/y pairs only; with an odd length the last value is copied unchanged.
        for (i in 0 until points.size - 1 step 2) {
            // A pair is skipped if either value is negative, so -1 stays -1 instead of being
            // mapped to a real-looking coordinate.
            if (points[i] < 0f || points[i + 1] < 0f) continue
            val p = sample.toSource(points[i], points[i + 1])
            out[i] = p.x
            out[i + 1] = p.y
        }
        return out
    }

    /** Subject-left eye, subject-right eye, nose base, mouth left, mouth right as x/y pairs, -1 if missing. */
    fun landmarkArrayOf(face: Face): Array<Float> =
        arrayOf(FaceLandmark.LEFT_EYE, FaceLandmark.RIGHT_EYE, FaceLandmark.NOSE_BASE, FaceLandmark.MOUTH_LEFT, FaceLandmark.MOUTH_RIGHT)
            .flatMap { type -> face.getLandmark(type)?.position.let { listOf(it?.x ?: -1f, it?.y ?: -1f) } }
            .toTypedArray()

    /** The largest face. */
    fun pickFace(faces: List<Face>): Face = faces.maxBy { it.boundingBox.width() * it.boundingBox.height() }

    /** Landmarks of every face, largest first ([rotation] is the image's, already applied by the detector). */
    fun topFaceLandmarksOf(rotation: Int, faces: List<Face>): List<Array<Float>> =
        faces.sortedByDescending { it.boundingBox.width() * it.boundingBox.height() }.map { landmarkArrayOf(it) }

    /** Landmarks of the largest face; on none, the accurate detector retries. Empty = no face. */
    suspend fun detectLandmarksSingle(image: InputImage): Array<Float> = suspendCoroutine { cont ->
        val startedAt = System.currentTimeMillis()
        // Every path through the callbacks resumes cont exactly once.
        fastDetector.process(image)
            .addOnSuccessListener(FunctionSuccessListener(PrimaryFaceCallback(startedAt, image, cont)))
            .addOnFailureListener(PrimaryFaceErrorListener(startedAt, cont))
    }

    /**
     * Rotation 0: the bitmap is treated as upright, and landmarks come back in its own pixels.
     */
    suspend fun detectLandmarksSingle(bitmap: Bitmap): Array<Float> = detectLandmarksSingle(InputImage.fromBitmap(bitmap, 0))

    /** For frame after frame: the accurate retry runs at most once per [TIMEOUT_MS]. */
    suspend fun optimizedDetectFaces(bitmap: Bitmap): Array<Float> = suspendCoroutine { cont ->
        val image = InputImage.fromBitmap(bitmap, 0)
        val startedAt = System.currentTimeMillis()
        // Fast pass first; ThrottledFaceCallback decides whether an accurate retry is allowed.
        fastDetector.process(image)
            .addOnSuccessListener(FunctionSuccessListener(ThrottledFaceCallback(cont, image, startedAt)))
            .addOnFailureListener(ThrottledFaceErrorListener(startedAt, cont))
    }

    /** Turns the bitmap by 0/90/180/270 until the largest face stands upright; landmarks in source pixels. */
    suspend fun detectLandmarksTryingOrientations(bitmap: Bitmap): Array<Float> {
        // best keeps the hit with the smallest absolute roll together with its sample; every
        // sample not kept is recycled at once.
        var best: Pair<OrientationHit, DetectionSample>? = null
        var failure: Exception? = null
        // The order matters because the loop stops at the first orientation whose roll is within
        // 45 degrees.
        for (degrees in intArrayOf(0, 90, 180, 270)) {
            // Full size, so scale stays 1 and only the turn has to be undone later.
            val sample = createSample(bitmap, degrees, Int.MAX_VALUE)
            // A failed detection is recorded in failure and counts as no face, so the other
            // orientations are still tried.
            val faces = suspendCoroutine { cont ->
                fastDetector.process(InputImage.fromBitmap(sample.bitmap, 0))
                    .addOnSuccessListener { cont.resume(it) }.addOnFailureListener { failure = it; cont.resume(emptyList<Face>()) }
            }
            if (faces.isEmpty()) { sample.recycle(); continue }
            val hit = OrientationHit(faces, sample.bitmap, pickFace(faces).headEulerAngleZ)
            // Example: 0 degrees gives roll 80 and is kept; 90 degrees gives roll -10, and 10 <
            // 80, so it replaces the first (whose sample is recycled); 10 <= 45 then stops the
            // loop.
            if (best == null || abs(hit.roll) < abs(best.first.roll)) { best?.second?.recycle(); best = hit to sample } else sample.recycle()
            if (abs(hit.roll) <= 45f) break
        }
        // With no hit at all, the last recorded failure is thrown; with neither a hit nor a
        // failure, an empty array is returned. Once any face was found, earlier failures are
        // ignored.
        val (hit, sample) = best ?: failure?.let { throw it } ?: return emptyArray()
        // The points are mapped back to source pixels into a copy before the sample is recycled.
        return unscalePoints(landmarkArrayOf(pickFace(hit.faces)), sample).also { sample.recycle() }
    }

    /** Decodes the image upright by its EXIF orientation. */
    fun decodeOrientedBitmap(context: Context, uri: Uri): Bitmap {
        // The first stream is used up by decoding; a null bitmap becomes an
        // IllegalArgumentException.
        val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("cannot decode $uri")
        // A second stream is opened for the EXIF data; any error while reading it falls back to
        // normal orientation.
        val orientation = runCatching {
            context.contentResolver.openInputStream(uri)!!.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        // Only pure turns are applied; flipped and transposed orientations return the bitmap as
        // decoded.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> return bitmap
        }
        // Full size, so the returned bitmap is only turned, never scaled.
        return createSample(bitmap, degrees, Int.MAX_VALUE).bitmap
    }

    /**
     * Lets the user pick a face of [bitmap]: one face is taken at once, several are shown in a
     * [FaceOverlayView] (tap a box = choose, elsewhere = cancel → [onFail]). The crop is saved as a
     * JPEG; [onSuccess] gets its URI string, its path and the landmarks in the crop's pixels
     * (empty landmarks = no face found).
     */
    fun startFaceSelection(
        context: Context,
        bitmap: Bitmap,
        onSuccess: (String, String, Array<Float>) -> Unit,
        onFail: () -> Unit,
    ) {
        // Tasks listeners added without an executor run on the main thread, where the dialog is
        // created.
        fastDetector.process(InputImage.fromBitmap(bitmap, 0)).addOnSuccessListener { faces ->
            if (faces.isEmpty()) return@addOnSuccessListener onSuccess("", "", emptyArray())
            // dialog stays null unless several faces are shown, so deliver's dismiss does nothing
            // on the other paths.
            var dialog: Dialog? = null
            // overlay and deliver refer to each other; overlay is assigned below before deliver
            // can run.
            lateinit var overlay: FaceOverlayView
            fun deliver(face: Face) {
                dialog?.dismiss()
                runCatching {
                    val rect = overlay.computeFaceRect(face, bitmap.width, bitmap.height)
                    // Bitmap.createBitmap throws if the rect leaves the bitmap, and runCatching
                    // turns that into onFail.
                    val crop = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
                    // The cacheDir/face_select folder is created if missing; files are named by
                    // millisecond time.
                    val file = File(File(context.cacheDir, "face_select").apply { mkdirs() }, "face_${System.currentTimeMillis()}.jpg")
                    file.outputStream().use { crop.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    val points = landmarkArrayOf(face)
                    // Example: landmark x = 250 with rect.left = 200 becomes 50; -1 entries are
                    // left as they are.
                    for (i in points.indices) if (points[i] >= 0f) points[i] -= if (i % 2 == 0) rect.left else rect.top
                    Triple(Uri.fromFile(file).toString(), file.absolutePath, points)
                }.onSuccess { (uri, path, points) -> onSuccess(uri, path, points) }.onFailure { onFail() }
            }
            // A tapped face is found again by comparing landmark arrays by content, so faces with
            // equal arrays resolve to the first of them.
            overlay = FaceOverlayView(context, bitmap, faces, { _, points ->
                deliver(faces.first { landmarkArrayOf(it).contentEquals(points) })
            }, { dialog?.dismiss(); onFail() })
            // A single face skips the dialog, but overlay is still built first because deliver
            // reads it.
            if (faces.size == 1) return@addOnSuccessListener deliver(faces[0])
            // With no top activity to host the dialog, the largest face is chosen without asking.
            val activity = ActivityUtils.getTopActivity() ?: return@addOnSuccessListener deliver(pickFace(faces))
            // The dialog cannot be cancelled, so only the overlay's choose and cancel callbacks
            // close it.
            dialog = Dialog(activity).apply { setContentView(overlay); setCancelable(false); show() }
        }.addOnFailureListener { onFail() }
    }
}

/*
 * Finds faces in still images and sampled video frames with ML Kit, crops each face to a square
 * JPEG in the app cache and returns DetectedFace records. Still images go from detectFromUri to
 * detectFromBitmap and then to detectFacesInAnyOrientation, which tries the fast detector at
 * several rotations and refines the chosen pass with the accurate detector. Video goes through
 * detectFromContentUri, which detects faces in up to three frames and passes them to
 * selectBestFaces to merge by embedding similarity. Every pass builds a FaceDetectorManager sample
 * and recycles it afterwards; boxes and landmarks are mapped back to source pixels. Results are
 * ordered by faceScore.
 */
package com.cynorel.faceflare.detail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.cynorel.App
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.imagedetector.FaceDetectorManager
import com.cynorel.faceflare.imagedetector.FaceDetectorManager.DetectionSample
import com.cynorel.faceflare.imagedetector.FaceEmbedder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.max
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

object MultiFaceDetector {
  /**
   * Smaller size limit that sideways fast passes try only when the full-size attempt throws or its
   * detector fails.
   */
  private const val MAX_DETECT_SIDE = 1600

  /**
   * A roll (headEulerAngleZ) within 45 degrees of zero counts as upright. ROTATIONS is also the
   * order of attempts, so 0 degrees is tried first.
   */
  private const val UPRIGHT_TOLERANCE_DEG  = 45f
  private val ROTATIONS = intArrayOf(0, 90, 180, 270)

  /**
   * Minimum FaceEmbedder.dot value for two candidates to count as the same face in
   * selectBestFaces.
   */
  private const val MATCH_THRESHOLD = 0.50f

  /**
   * Created on first use, with all landmarks enabled; its larger minimum face size skips small
   * faces to keep the per-rotation passes cheap.
   */
  private val fastDetector: FaceDetector by lazy {
      FaceDetection.getClient(
        FaceDetectorOptions.Builder()
          .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
          .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
          .setMinFaceSize(0.12f)
          .build(),
      )
  }

  /**
   * Used to refine a chosen fast pass, or alone when no fast pass succeeds; its 0.05 minimum size
   * admits smaller faces than the fast detector.
   */
  private val accurateDetector: FaceDetector by lazy {
      FaceDetection.getClient(
        FaceDetectorOptions.Builder()
          .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
          .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
          .setMinFaceSize(0.05f)
          .build(),
      )
  }

  /**
   * Detector box and ten landmark coordinates, both already mapped into source-bitmap pixels.
   */
  data class FaceOnSource(
    val boundingBox: Rect,
    val points: Array<Float>,
  ) { val rect: Rect get() = boundingBox }

  /**
   * Keeps the rotation and size limit of a fast pass so refineWithAccurate can rebuild the same
   * sample.
   */
  private data class FastPass(
    val degrees: Int,
    val maxSide: Int,
    val upright: Boolean,
    val faces: List<FaceOnSource>,
  )

  suspend fun detectFromUri(context: Context, uri: Uri): List<DetectedFace> =
      withContext(Dispatchers.IO) {
        /**
         * Returns an empty list when the URI cannot be opened or decoded.
         */
        val bitmap = loadBitmap(context, uri) ?: return@withContext emptyList()
        detectFromBitmap(context, bitmap, uri)
      }

  suspend fun detectFromContentUri(context: Context, uri: Uri): List<DetectedFace> =
      withContext(Dispatchers.IO) {
        var mmr: MediaMetadataRetriever? = null
        try {
          mmr = MediaMetadataRetriever()
          // If openFileDescriptor returns null, the retriever is pointed at the URI directly and
          // descriptor stays null.
          val descriptor =
              context.contentResolver.openFileDescriptor(uri, "r") ?: run {
                mmr.setDataSource(context, uri)
                null
              }
          descriptor?.use { pfd -> mmr.setDataSource(pfd.fileDescriptor) }

          // Duration metadata is in milliseconds and is converted to microseconds; missing or
          // unparseable values become 0, which sampleTimes treats as unknown.
          val durUs =
              (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) * 1000

          val times = sampleTimes(durUs)
          // Counts across all frames so every saved crop gets its own index.
          var faceCounter = 0

          // OPTION_CLOSEST_SYNC picks the sync frame nearest t; frames the retriever cannot return
          // are skipped.
          val candidates =
              times.toList().mapIndexedNotNull { sampleIndex, t ->
                  val bmp =
                      mmr.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                          ?: return@mapIndexedNotNull null
                  try {
                      // Only a frame at time 0 goes straight to the rotation search; later frames
                      // try upright accurate detection first and fall back to the search only when
                      // it finds nothing.
                      val source =
                          if (t == 0L) detectFacesInAnyOrientation(bmp)
                          else detectAccurateOnly(bmp).ifEmpty { detectFacesInAnyOrientation(bmp) }
                      source.map { onSource ->
                          FaceCandidate(
                              face = extractFace(onSource, bmp, uri, faceCounter++),
                              sampleIndex = sampleIndex,
                              quality = 0f,
                          )
                      }
                  } finally {
                    // Crops have already been written to disk by extractFace; quality is computed
                    // afterwards from the DetectedFace records alone.
                    bmp.recycle()
                  }
                      .map { it.copy(quality = faceScore(it.face)) }
              }
                  .flatten()

          // Any exception while reading the video yields an empty list, and the retriever is
          // released in every case.
          selectBestFaces(candidates).sortedByDescending { faceScore(it) }
        } catch (e: Exception) {
          emptyList()
        } finally {
          mmr?.release()
        }
      }

  suspend fun detectFromBitmap(context: Context, bitmap: Bitmap, uri: Uri): List<DetectedFace> =
      withContext(Dispatchers.IO) {
        // The caller keeps ownership of bitmap; it is never recycled here. Indices follow the
        // detector's order.
        val source = detectFacesInAnyOrientation(bitmap)
        if (source.isEmpty()) return@withContext emptyList()
        source
            .mapIndexed { index, onSource -> extractFace(onSource, bitmap, uri, index) }
            .sortedByDescending { faceScore(it) }
      }

  /**
   * Returns null when the stream cannot be opened, decoding fails or any exception is thrown.
   */
  internal fun loadBitmap(context: Context, uri: Uri): Bitmap? {
      return try {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
      } catch (e: Exception) {
        null
      }
  }

  /**
   * Runs the fast detector at each rotation. The first upright pass is refined right away;
   * otherwise the sideways pass with the most faces is refined, or the accurate detector runs alone.
   */
  internal suspend fun detectFaces(bitmap: Bitmap) = detectFacesInAnyOrientation(bitmap)

  /**
   * A zero-sized bitmap gives no faces. A fast pass that finds no faces or fails returns null and
   * is skipped.
   */
  private suspend fun detectFacesInAnyOrientation(bitmap: Bitmap): List<FaceOnSource> {
      if (bitmap.width <= 0 || bitmap.height <= 0) return emptyList()

      var bestSideways: FastPass? = null
      for (deg in ROTATIONS) {
          val pass = detectFastPass(bitmap, deg) ?: continue
          if (pass.upright) return refineWithAccurate(bitmap, pass)
          // The strict comparison means a tie keeps the rotation tried earlier.
          if (bestSideways == null || pass.faces.size > bestSideways.faces.size) bestSideways = pass
      }

      // When every fast pass came back null, the accurate detector runs once on the unrotated
      // image.
      return if (bestSideways != null) refineWithAccurate(bitmap, bestSideways)
      else detectAccurateOnly(bitmap)
  }

  /**
   * quality starts at 0 and is replaced with faceScore once the face has been extracted;
   * sampleIndex identifies the frame.
   */
  data class FaceCandidate(
    val face: DetectedFace,
    val sampleIndex: Int,
    val quality: Float,
  ) { val score: Float get() = quality }

  internal fun selectBestFaces(candidates: List<FaceCandidate>): List<DetectedFace> {
      if (candidates.isEmpty()) return emptyList()

      // Only faces that carry an embedding can be matched across frames.
      val embeddedCount = candidates.count { it.face.embedding != null }

      // Too few embeddings to match faces across samples: keep the sample with the best total quality.
      if (embeddedCount < 2) {
          // For example, a frame with faces scoring 100 and 50 (sum 150) beats a frame with a
          // single face scoring 120.
          return candidates
              .groupBy { it.sampleIndex }
              .maxBy { (_, samples) -> samples.sumOf { it.quality.toDouble() } }
              .value
              .map { it.face }
      }

      // Sorting first makes each group's first member its highest-quality face, which is the
      // member later candidates are compared against.
      val sorted = candidates.sortedByDescending { it.quality }
      val representatives = mutableListOf<MutableList<FaceCandidate>>()

      // Greedy grouping: a candidate joins the first group whose lead embedding scores at least
      // MATCH_THRESHOLD against it; a candidate without an embedding always starts its own group.
      for (c in sorted) {
          val emb = c.face.embedding
          val matched =
              emb?.let { e ->
                  representatives.firstOrNull { rep ->
                      rep.first().face.embedding?.let { FaceEmbedder.dot(e, it) >= MATCH_THRESHOLD } == true
                  }
              }
          if (matched != null) matched.add(c) else representatives.add(mutableListOf(c))
      }

      // Faces seen in more samples rank first, then by their best quality; at most two are kept.
      return representatives
          .sortedWith(
            compareByDescending<MutableList<FaceCandidate>> { it.size }
              .thenByDescending { rep -> rep.maxOf { it.quality } },
          )
          .take(2)
          .map { rep -> rep.maxBy { it.quality }.face }
  }

  /** Frame times in microseconds to sample from a video of the given duration. */
  internal fun sampleTimes(durUs: Long): LongArray =
      when {
        // Unknown duration: sample at 0, 0.5 s and 1 s.
        durUs <= 0 -> longArrayOf(0L, 500_000L, 1_000_000L)
        durUs <= 1_000_000L -> {
          // mid is never above 500_000 here, so both entries equal mid and distinct leaves one
          // time; an 800_000 µs clip gives [400_000].
          val mid = durUs / 2
          longArrayOf(minOf(500_000L, mid), mid).distinct().toLongArray()
        }
        else -> longArrayOf(500_000L, durUs / 2, durUs * 9 / 10)
      }

  /**
   * Note that the DetectedFace bounding box is the square crop rectangle, not the detector's box.
   * Each call creates a new file and a random faceId.
   */
  internal suspend fun extractFace(
    onSource: FaceOnSource,
    bitmap: Bitmap,
    imageUri: Uri,
    faceIndex: Int,
  ): DetectedFace = withContext(Dispatchers.IO) {
      val rect = cropRegion(onSource, bitmap.width, bitmap.height)
      // Copies the crop region; cropRegion keeps it inside the bitmap.
      val faceBmp = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())

      // The points stay in the source image's pixels (the make pipeline reads them so); -1f = missing.
      val p = onSource.points

      val savedPath = saveFaceJpeg(faceBmp, faceIndex)

      DetectedFace(
        faceId = java.util.UUID.randomUUID().toString(),
        facePoints = p,
        croppedFacePath = savedPath,
        croppedFaceUri = Uri.fromFile(File(savedPath)),
        boundingBox = DetectedFace.FaceBoundingBox(rect.left.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.bottom.toFloat()),
        originalImageUri = imageUri,
        originalImagePath = imageUri.toString(),
        sourceWidth = bitmap.width,
        sourceHeight = bitmap.height,
      )
  }

  /**
   * Multiplies area by 0.25 plus a frontal term in (0, 1]. Eyes at x 100 and 160 with the nose at
   * x 130 give frontal 1, so area × 1.25. A nose at x 160 gives 1/(1 + 30/60) ≈ 0.67, so area ×
   * 0.92. A missing eye or nose x, or eyes under 1 px apart, leaves area × 0.25.
   */
  internal fun faceScore(face: DetectedFace): Float {
      val areaScore = face.boundingBox.width * face.boundingBox.height
      val pts = face.facePoints
      var frontal = 0f
      if (pts.size >= 6 && pts[0] >= 0f && pts[2] >= 0f && pts[4] >= 0f) {
          val eyeDx = pts[2] - pts[0]
          val eyeDy = pts[3] - pts[1]
          val eyeDist = kotlin.math.hypot(eyeDx.toDouble(), eyeDy.toDouble()).toFloat()
          if (eyeDist >= 1f) {
              val midX = (pts[0] + pts[2]) / 2f
              val offCentre = kotlin.math.abs(pts[4] - midX)
              frontal = 1f / (1f + offCentre / eyeDist)
          }
      }
      return areaScore * (0.25f + frontal)
  }

  private suspend fun detectFastPass(bitmap: Bitmap, degrees: Int): FastPass? {
      // The 0-degree pass tries full size only. A detector failure moves on to the next limit, but
      // an empty result returns null at once.
      val limits =
          if (degrees == 0) intArrayOf(Int.MAX_VALUE) else intArrayOf(Int.MAX_VALUE, MAX_DETECT_SIDE)
      for (maxSide in limits) {
          val sample = try {
              FaceDetectorManager.createSample(bitmap, degrees, maxSide)
          } catch (e: Throwable) {
            continue
          }
          try {
              val faces =
                  runCatching {
                          runDetector(fastDetector, InputImage.fromBitmap(sample.bitmap, 0))
                        }
                        .getOrNull() ?: continue
              if (faces.isEmpty()) return null
              // The largest face alone decides whether the pass is upright.
              val primary = faces.maxBy { it.boundingBox.width() * it.boundingBox.height() }
              return FastPass(
                degrees = degrees,
                maxSide = maxSide,
                upright = isNearUpright(primary),
                faces = faces.map { face -> detectFaceFromScaled(face, sample, bitmap.width, bitmap.height) },
              )
          } catch (e: Throwable) {
            continue
          } finally {
            // Runs on every exit, including the returns above.
            sample.recycle()
          }
      }
      return null
  }

  /**
   * The accurate result replaces the fast faces only when it finds strictly more faces; any
   * failure keeps the fast faces.
   */
  private suspend fun refineWithAccurate(bitmap: Bitmap, pass: FastPass): List<FaceOnSource> {
      val sample = try {
          FaceDetectorManager.createSample(bitmap, pass.degrees, pass.maxSide)
      } catch (e: Throwable) {
        return pass.faces
      }
      try {
          val detected = runDetector(accurateDetector, InputImage.fromBitmap(sample.bitmap, 0))
          if (detected.size <= pass.faces.size) return pass.faces
          return detected.map { face -> detectFaceFromScaled(face, sample, bitmap.width, bitmap.height) }
      } catch (e: Throwable) {
        return pass.faces
      } finally {
        sample.recycle()
      }
  }

  /**
   * Unrotated and full size. A failure while creating the sample or running the detector gives an
   * empty list.
   */
  private suspend fun detectAccurateOnly(bitmap: Bitmap): List<FaceOnSource> {
      val sample = try {
          FaceDetectorManager.createSample(bitmap, 0, Int.MAX_VALUE)
      } catch (e: Throwable) {
        return emptyList()
      }
      try {
          val detected = runDetector(accurateDetector, InputImage.fromBitmap(sample.bitmap, 0))
          if (detected.isEmpty()) return emptyList()
          return detected.map { face -> detectFaceFromScaled(face, sample, bitmap.width, bitmap.height) }
      } catch (e: Throwable) {
        return emptyList()
      } finally {
        sample.recycle()
      }
  }

  /**
   * Folds the roll into 0..180; for example, 350 becomes 10 (upright) and -170 becomes 170 (not
   * upright). NaN or infinite values count as not upright.
   */
  private fun isNearUpright(face: Face): Boolean {
      val rz = face.headEulerAngleZ
      if (!rz.isFinite()) return false
      val r = abs(rz) % 360f
      return (if (r > 180f) 360f - r else r) <= UPRIGHT_TOLERANCE_DEG
  }

  private fun faceArea(rect: Rect): Int = rect.width() * rect.height()

  /**
   * Suspends until the ML Kit task finishes, then resumes with the faces or rethrows the task's
   * exception.
   */
  private suspend fun runDetector(
    detector: FaceDetector,
    image: InputImage,
  ): List<Face> =
      suspendCoroutine { cont ->
          detector
              .process(image)
              .addOnSuccessListener { cont.resume(it) }
              .addOnFailureListener { cont.resumeWithException(it) }
      }

  /**
   * Landmarks are read in sample coordinates and both they and the box are mapped back through
   * FaceDetectorManager. The order is left eye, right eye, nose base, mouth left, mouth right;
   * faceScore depends on it through indices 0 to 4.
   */
  private fun detectFaceFromScaled(
    face: Face,
    sample: DetectionSample,
    sourceWidth: Int,
    sourceHeight: Int,
  ): FaceOnSource {
      val faceSample = sample
      // Five landmarks as x/y pairs, -1f where a landmark is missing
      val points =
          arrayOf(
            face.getLandmark(FaceLandmark.LEFT_EYE)?.position?.x ?: -1f,
            face.getLandmark(FaceLandmark.LEFT_EYE)?.position?.y ?: -1f,
            face.getLandmark(FaceLandmark.RIGHT_EYE)?.position?.x ?: -1f,
            face.getLandmark(FaceLandmark.RIGHT_EYE)?.position?.y ?: -1f,
            face.getLandmark(FaceLandmark.NOSE_BASE)?.position?.x ?: -1f,
            face.getLandmark(FaceLandmark.NOSE_BASE)?.position?.y ?: -1f,
            face.getLandmark(FaceLandmark.MOUTH_LEFT)?.position?.x ?: -1f,
            face.getLandmark(FaceLandmark.MOUTH_LEFT)?.position?.y ?: -1f,
            face.getLandmark(FaceLandmark.MOUTH_RIGHT)?.position?.x ?: -1f,
            face.getLandmark(FaceLandmark.MOUTH_RIGHT)?.position?.y ?: -1f,
          )
      return FaceOnSource(
        boundingBox =
            FaceDetectorManager.computeBoundingRect(face.boundingBox, faceSample, sourceWidth, sourceHeight),
        points = FaceDetectorManager.unscalePoints(points, faceSample),
      )
  }

  /**
   * Names combine the index and the current time. Write and compression exceptions propagate to
   * the caller.
   */
  internal fun saveFaceJpeg(bitmap: Bitmap, faceIndex: Int): String {
      val dir = File(App.app.cacheDir, "detected_faces")
      if (!dir.exists()) dir.mkdirs()
      val file = File(dir, "face_${faceIndex}_${System.currentTimeMillis()}.jpg")
      file.outputStream().use { out ->
          bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
          out.flush()
      }
      return file.absolutePath
  }

  internal fun cropRegion(onSource: FaceOnSource, bitmapW: Int, bitmapH: Int): Rect {

      val validPoints = ArrayList<Pair<Float, Float>>(5)
      // Stops before a trailing unpaired value; a pair with either coordinate negative is dropped.
      for (i in 0 until onSource.points.size - 1 step 2) {
          val px = onSource.points[i]
          val py = onSource.points[i + 1]
          if (px >= 0f && py >= 0f) validPoints.add(Pair(px, py))
      }

      // Landmarks spanning x 100..160 and y 200..260 give w = h = 60 and a region of x 28..232 and
      // y 110..350, before clamping to the bitmap.
      val faceRegion =
          if (validPoints.size >= 2) {
              var x1 = Float.MAX_VALUE
              var y1 = Float.MAX_VALUE
              var x2 = -Float.MAX_VALUE
              var y2 = -Float.MAX_VALUE
              for (p in validPoints) {
                  if (p.first < x1) x1 = p.first
                  if (p.second < y1) y1 = p.second
                  if (p.first > x2) x2 = p.first
                  if (p.second > y2) y2 = p.second
              }

              val w = x2 - x1
              val h = y2 - y1

              // Pad by 1.2x the landmark spread sideways and 1.5x vertically
              RectF(
                (x1 - w * 1.2f).coerceAtLeast(0f),
                (y1 - h * 1.5f).coerceAtLeast(0f),
                (x2 + w * 1.2f).coerceAtMost(bitmapW.toFloat()),
                (y2 + h * 1.5f).coerceAtMost(bitmapH.toFloat()),
              )
          } else {
              // With fewer than two usable landmarks, the box is widened by 40% of its size on every side.
              val b = onSource.boundingBox
              val bw = b.width().toFloat() * 0.4f
              val bh = b.height().toFloat() * 0.4f

              RectF(
                (b.left.toFloat() - bw).coerceAtLeast(0f),
                (b.top.toFloat() - bh).coerceAtLeast(0f),
                (b.right.toFloat() + bw).coerceAtMost(bitmapW.toFloat()),
                (b.bottom.toFloat() + bh).coerceAtMost(bitmapH.toFloat()),
              )
          }

      // Square box centred on the face region
      val cx = (faceRegion.left + faceRegion.right) / 2f
      val cy = (faceRegion.top + faceRegion.bottom) / 2f
      val w = faceRegion.width()
      val h = faceRegion.height()
      // Half of the larger side: a 204×240 region gives side 120, so the square is 240×240 around
      // the centre.
      val side = max(w, h) / 2f

      val square = RectF(cx - side, cy - side, cx + side, cy + side)

      // Clamping keeps the rectangle inside the bitmap so createBitmap in extractFace stays in
      // bounds. toInt truncates, and a square cut by an edge comes out non-square.
      val l =
          square.left
              .coerceAtLeast(0f)
              .coerceAtMost((bitmapW - 1).toFloat())
              .toInt()
      val t =
          square.top
              .coerceAtLeast(0f)
              .coerceAtMost((bitmapH - 1).toFloat())
              .toInt()
      val r =
          square.right
              .coerceAtLeast(1f)
              .coerceAtMost(bitmapW.toFloat())
              .toInt()
      val b =
          square.bottom
              .coerceAtLeast(1f)
              .coerceAtMost(bitmapH.toFloat())
              .toInt()
      return Rect(l, t, r, b)
  }
}

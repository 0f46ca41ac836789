package com.cynorel.faceflare.detail

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.cynorel.faceflare.detail.MultiFaceDetector.FaceOnSource
import com.cynorel.faceflare.detail.model.DetectedFace

// more entry points of MultiFaceDetector (MultiFaceDetector.kt)

    /**
     * Detects faces in the given bitmap and maps the two largest ones to [DetectedFace].
     * Returns an empty list when no face is found or detection fails.
     */
    suspend fun MultiFaceDetector.detectAllFacesFromBitmap(bitmap: Bitmap, imageUri: Uri): List<DetectedFace> {
        return try {
            val allFaces = detectFaces(bitmap)

            if (allFaces.isEmpty()) {
                return emptyList()
            }

            // Keep the two largest faces
            val topFaces = allFaces
                .sortedWith(BitmapFaceScoreComparator())
                .take(2)

            // The index passed on is the rank by size, 0 for the largest face.
            topFaces.mapIndexed { index, faceOnSource ->
                extractFace(faceOnSource, bitmap, imageUri, index)
            }
        } catch (e: Exception) {
            // Any exception thrown during detection or extraction yields an empty list rather than
            // propagating.
            emptyList()
        }
    }

    /**
     * Loads the image behind the given URI, detects its faces and maps the four largest ones to [DetectedFace].
     * Returns an empty list when the image can't be loaded, no face is found or detection fails.
     */
    suspend fun MultiFaceDetector.detectAllFacesFromImage(context: Context, imageUri: Uri): List<DetectedFace> {
        return try {
            // A null bitmap means the URI could not be decoded.
            val bitmap = loadBitmap(context, imageUri)
            if (bitmap == null) {
                return emptyList()
            }


            val allFaces = detectFaces(bitmap)

            if (allFaces.isEmpty()) {
                return emptyList()
            }

            // Keep up to four of the largest faces
            val topFaces = allFaces
                .sortedWith(ImageFaceScoreComparator())
                .take(4)


            topFaces.mapIndexed { index, faceOnSource ->
                extractFace(faceOnSource, bitmap, imageUri, index)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Area in pixels from the rect edges, e.g. left 10, top 20, right 110, bottom 220 gives 100 *
     * 200 = 20000; an empty or inverted rect gives zero or less and so ranks last.
     */
    private fun rectArea(r: android.graphics.Rect): Int = (r.right - r.left) * (r.bottom - r.top)

    // Orders faces from largest to smallest area
    private class ImageFaceScoreComparator : Comparator<FaceOnSource> {
        override fun compare(o1: FaceOnSource, o2: FaceOnSource): Int {

            // Arguments are swapped so larger areas sort first; sortedWith is stable, so equal
            // areas keep detection order.
            return (rectArea(o2.rect)).compareTo(rectArea(o1.rect))
        }
    }

    // Orders faces from largest to smallest area
    private class BitmapFaceScoreComparator : Comparator<FaceOnSource> {
        override fun compare(o1: FaceOnSource, o2: FaceOnSource): Int {

            return (rectArea(o2.rect)).compareTo(rectArea(o1.rect))
        }
    }

    // Orders faces left to right by the centre of their bounding box
    private class CenterXComparator : Comparator<DetectedFace> {
        override fun compare(o1: DetectedFace, o2: DetectedFace): Int =
            o1.boundingBox.centerX.compareTo(o2.boundingBox.centerX)
    }

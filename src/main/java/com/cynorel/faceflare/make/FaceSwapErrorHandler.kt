package com.cynorel.faceflare.make

import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.swaplib.NativeLib
import com.cynorel.swaplib.model.FSHandle
import com.cynorel.swaplib.model.FrameInfo
import logging.AppLog

/**
 * The make jobs' calls into the face-swap engine ([NativeLib]): failures become false/null (and a
 * log line) instead of exceptions, so a job decides itself whether to stop or keep the original.
 */
object FaceSwapErrorHandler {

    enum class ErrorType { SET_SRC_FAILED, SWAP_FAILED }

    /** The message shown to the user for a failed step. */
    fun messageFor(type: ErrorType): String = when (type) {
        ErrorType.SET_SRC_FAILED -> App.app.getString(R.string.select_avatar_fail)
        ErrorType.SWAP_FAILED -> App.app.getString(R.string.str_swap_face_fail)
    }

    fun getErrorMessage(type: ErrorType): String = messageFor(type)

    /** Sets [source] with its face landmarks [faceData] as the engine's source face; true on success. */
    fun checkSingleFace(mEngine: FSHandle?, source: FrameInfo?, options: Array<Float>, faceData: Array<Float>): Boolean {
        if (mEngine == null || source == null || faceData.isEmpty()) return false
        return try {
            NativeLib.INSTANCE.DLFaceSwapSetSrc(mEngine, source, options, faceData) == 0
        } catch (e: Throwable) {
            AppLog.e("FaceSwapErrorHandler", "DLFaceSwapSetSrc failed", e)
            false
        }
    }

    /** Swaps the source face onto the face at landmarks [faceData] in [target]; null without a handle, a target or points, or when the engine fails. An error of the engine's call is passed on. */
    fun swapFace(mEngine: FSHandle?, target: FrameInfo?, faceData: Array<Float>): FrameInfo? {
        if (mEngine == null || target == null || faceData.isEmpty()) return null
        return NativeLib.INSTANCE.DLFaceSwapFromBuffer(mEngine, target, faceData)
    }

    /** [swapFace], with an error of the engine's call (a missing library too) turned into null. */
    fun swapFaceSafely(mEngine: FSHandle?, target: FrameInfo?, faceData: Array<Float>): FrameInfo? = try {
        swapFace(mEngine, target, faceData)
    } catch (e: Throwable) {
        AppLog.e("FaceSwapErrorHandler", "DLFaceSwapFromBuffer failed", e)
        null
    }
}

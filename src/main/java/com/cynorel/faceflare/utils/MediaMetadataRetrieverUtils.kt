package com.cynorel.faceflare.utils

import android.media.MediaMetadataRetriever
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MediaMetadataRetrieverUtils {

    suspend fun safeRelease(retriever: MediaMetadataRetriever?) {
        if (retriever == null) return

        // The blocking get() runs on IO so the caller's thread is not held.
        withContext(Dispatchers.IO) {
            // release() may hang on some devices, so wait at most 5 seconds for it
            try {
                CompletableFuture.runAsync { retriever.release() }
                    .get(5, TimeUnit.SECONDS)
            } catch (e: TimeoutException) {
                // release did not finish in time; give up waiting
                Unit
            } catch (e: Exception) {
                // release failed; nothing else to do
                Unit
            }
        }
    }

    /**
     * Returns at once; release runs on a new thread and its failures are ignored.
     */
    fun releaseAsync(retriever: MediaMetadataRetriever?) {
        if (retriever == null) return

        try {
            Thread {
                try {
                    retriever.release()
                } catch (e: Exception) {
                    // release failed; nothing else to do
                }
            }.start()
        } catch (e: Exception) {
            // the release thread could not be started
        }
    }

    /**
     * The retriever is released whether the block returns or throws, so it must not outlive the
     * block.
     */
    suspend fun <T> use(block: suspend (MediaMetadataRetriever) -> T): T {
        val retriever = MediaMetadataRetriever()
        try {
            return block(retriever)
        } finally {
            safeRelease(retriever)
        }
    }
}

/*
 * Streams an HTTP GET body into a file on the IO dispatcher and returns the file, or the failure,
 * wrapped in a Result.
 */
package com.cynorel.faceflare.utils

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a URL into a file, reporting progress in percent when the size is known.
 */
object FileDownloader {
    private val client by lazy { OkHttpClient() }

    suspend fun downloadFile(url: String, dest: File, onProgress: ((Int) -> Unit)? = null): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                // use closes the response, and the inner use blocks close both streams, whether
                // the copy finishes or throws.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                    val body = response.body ?: throw IOException("Empty body for $url")
                    // contentLength is -1 when the server gives no size; percent then stays -1 and
                    // onProgress is never called.
                    val total = body.contentLength()
                    dest.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        dest.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            var lastPercent = -1
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                // Reports only when the whole percent changes. For a total of
                                // 50000 bytes, the first 8192-byte read gives 819200 / 50000 = 16.
                                // onProgress runs on the IO thread.
                                val percent = if (total > 0) (done * 100 / total).toInt() else -1
                                if (percent >= 0 && percent != lastPercent) {
                                    lastPercent = percent
                                    onProgress?.invoke(percent)
                                }
                            }
                        }
                    }
                }
                dest
            }
        }
}

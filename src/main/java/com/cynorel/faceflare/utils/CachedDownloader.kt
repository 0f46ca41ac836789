/*
 * Resolves a URL to a local file under the app cache directory, downloading only when no non-empty
 * copy is already stored. The file name is the MD5 hex of the URL plus its extension, and that
 * same name keys a per-file Mutex, so concurrent calls for one URL run one at a time. Each new
 * download goes to a .downloading file, is renamed into place, and is followed by trimDirectory,
 * which deletes the oldest unlocked files until the directory fits the limit from
 * computeCacheLimit.
 */
package com.cynorel.faceflare.utils

import android.os.StatFs
import android.webkit.MimeTypeMap
import com.cynorel.App
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * CachedDownloader
 * 缓存下载器：
 * - 以 URL 作为缓存 key，MD5 作为文件名
 * - 命中缓存时直接返回缓存文件（不重复下载）
 * - 未命中时，使用 FileDownloader 下载到 .downloading 临时文件并自动重命名
 * - 限制缓存目录总大小：按可用空间计算上限（64MB ~ 300MB），目录超限时自动裁剪最久未访问的缓存
 * 使用方法
 * ```
 * val result = CachedDownloader.getOrDownload(
 *     url = "https://example.com/music.mp3",
 *     onProgress = { percent -> Log.d("CachedDownloader", "下载进度: $percent%") }
 * )
 * result.onSuccess { file ->
 *      Log.d("CachedDownloader", "文件路径: ${file.absolutePath}")
 * }.onFailure { e ->
 *      Log.e("CachedDownloader", "下载失败: ${e.message}")
 * }
 * ```
 */
object CachedDownloader {
    private const val CACHE_SUBDIR = "template_cache"

    /**
     * One Mutex per cache file name, created on first use and kept for later calls; trimDirectory
     * reads it to skip files in use.
     */
    private val locks = ConcurrentHashMap<String, Mutex>()

    /**
     * 下载或获取缓存文件
     * @param url 下载链接
     * @param subDir 目录，默认 [CACHE_SUBDIR]
     * @param onProgress 下载进度回调（0..100）
     */
    suspend fun getOrDownload(
        url: String,
        subDir: String? = null,
        onProgress: ((Int) -> Unit)? = null
    ): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            val baseDir = File(App.app.cacheDir, subDir ?: CACHE_SUBDIR)
            if (!baseDir.exists()) baseDir.mkdirs()

            // An empty or missing extension falls back to bin, so the name always has a suffix;
            // for the sample music.mp3 URL it is the 32-character hash plus .mp3.
            val ext = MimeTypeMap.getFileExtensionFromUrl(url)?.lowercase(Locale.ROOT).orEmpty().ifBlank { "bin" }
            val cacheFileName = "${md5Hex(url)}.$ext"
            val finalFile = File(baseDir, cacheFileName)

            // withLock is inline, so return@runCatching below leaves the lock and runCatching
            // directly, releasing the mutex on the way out.
            locks.getOrPut(cacheFileName) { Mutex() }.withLock {
            // 命中缓存直接返回
            if (finalFile.exists() && finalFile.length() > 0L) {
                // Touching the modification time on a hit is what makes trimDirectory's
                // oldest-first order act as least recently used.
                finalFile.setLastModified(System.currentTimeMillis())
                return@runCatching finalFile
            }

            // 先下载到 .downloading 再重命名
            val downloadingFile = File(baseDir, cacheFileName + ".downloading")
            if (downloadingFile.exists()) { downloadingFile.delete() }

            try {
                val downloaded = FileDownloader.downloadFile(url, downloadingFile, onProgress).getOrThrow() // 使用现有下载器
                // 原子移动：如果目标存在且非空则删除临时文件；否则覆盖 finalFile 后重命名
                if (finalFile.exists() && finalFile.length() > 0L) {
                    downloadingFile.delete()
                } else {
                    if (finalFile.exists()) finalFile.delete()
                    downloaded.renameTo(finalFile)
                }

                finalFile.setLastModified(System.currentTimeMillis())

                // 下载后执行一次目录大小裁剪逻辑
                trimDirectory(baseDir)
            } catch (e: Throwable) {
                // 失败时清理临时文件后继续抛出
                if (downloadingFile.exists()) downloadingFile.delete()
                throw e
            }

            finalFile
            }
        }
    }

    /** 目录裁剪：最多占用的字节 */
    private const val MAX_CACHE_BYTES: Long = 300L * 1024 * 1024 // 300MB

    /** 最少也要保留的目录大小下限 */
    private const val MIN_CACHE_BYTES: Long = 64L * 1024 * 1024 // 64MB

    /**
     * The result always lies between 64 MB and 300 MB: both low-space branches are raised to the
     * 64 MB floor, and with 5,000 MB available the tenth, 500 MB, is capped at 300 MB; if StatFs
     * throws, the maximum is used.
     */
    private fun computeCacheLimit(dir: File): Long {
        return try {
            val stat = StatFs(dir.absolutePath)
            val available = stat.availableBytes
            // 10% 可用空间，但不超过 300MB，不低于 64MB
            val target = when {
                available < 200 * 1024 * 1024 -> 32L * 1024 * 1024  // <200MB 可用 → 缓存32MB
                available < 500 * 1024 * 1024 -> 48L * 1024 * 1024  // <500MB 可用 → 缓存48MB
                else -> (available / 10).coerceAtMost(MAX_CACHE_BYTES)
            }
            target.coerceAtLeast(MIN_CACHE_BYTES)
        } catch (_: Throwable) {
            MAX_CACHE_BYTES
        }
    }

    private class LastModifiedComparator : Comparator<File> {
        override fun compare(a: File, b: File): Int = compareValues(a.lastModified(), b.lastModified())
    }

    /**
     * Each byte becomes two lowercase hex digits, with a leading zero below 16, so 10 gives 0a and
     * the result is always 32 characters.
     */
    private fun md5Hex(s: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return buildString(bytes.size * 2) {
            for (b in bytes) {
                val v = b.toInt() and 0xFF
                if (v < 16) append('0')
                append(Integer.toString(v, 16))
            }
        }
    }

    /**
     * 对任意目录执行与模板缓存相同的大小控制与LRU清理
     */
    private fun trimDirectory(dir: File) {
        if (!dir.exists()) return
        val files = dir.listFiles()?.filter { it.isFile } ?: return
        var total = files.sumOf { it.length() }
        val limit = computeCacheLimit(dir)
        if (total <= limit) return

        val sortedOldestFirst = files.sortedWith(LastModifiedComparator())
        for (file in sortedOldestFirst) {
            if (total <= limit) break
            // Files whose name without .downloading has a held mutex are skipped; since
            // getOrDownload calls this while holding its own lock, the file just stored is never
            // deleted here.
            if (locks[file.name.removeSuffix(".downloading")]?.isLocked == true) continue
            val size = file.length()
            if (file.delete()) total -= size
        }
    }
}

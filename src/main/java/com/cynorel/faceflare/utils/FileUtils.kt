/*
 * Holds file helpers. The path lookups resolve URIs to paths or display names, and the async form
 * moves the same lookup onto the IO dispatcher. createFile builds on resolveDir to make folders
 * under filesDir. copyToMedia tries the saved folder first and falls back to a MediaStore insert.
 * The object also copies bundled assets and orders files by numeric name.
 */
package com.cynorel.faceflare.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object FileUtils {
    /**
     * Runs the content-resolver query on Dispatchers.IO, so a main-thread caller can await the
     * path without blocking.
     */
    suspend fun getRealPathFromUriAsync(context: Context, uri: Uri) = withContext(Dispatchers.IO) {
        getRealPathFromUri(context, uri)
    }

    fun getRealPathFromUri(context: Context, uri: Uri) = getPath(context, uri)

    /** Project output folders under filesDir. */
    enum class FileType(val directoryName: String) { PROJECT("project") }

    /**
     * The file-system path behind [uri]: the path of a file:// URI, or the MediaStore data column
     * of a content:// URI; null when the provider has none.
     */
    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        null, "file" -> uri.path
        "content" -> runCatching {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }.getOrNull()
        else -> null
    }

    /**
     * Falls back to the last path segment when the query throws, returns no cursor or has no row.
     */
    fun displayName(context: Context, uri: Uri): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment

    /** filesDir/[dir]/[sub], not created. */
    fun resolveDir(context: Context, dir: String, sub: String): File = File(File(context.filesDir, dir), sub)

    /** Creates and returns the folder filesDir/[dir]/[name]. */
    fun createFile(context: Context, dir: String, name: String): File = resolveDir(context, dir, name).apply { mkdirs() }

    /**
     * Copies [file] into the folder chosen in Settings (SaveLocationStore) when it is still granted,
     * else into the shared Pictures or Movies collection (by its extension), and returns the new
     * item's URI, or null when the copy fails.
     */
    fun copyToMedia(context: Context, file: File): Uri? {
        // An unknown or missing extension defaults to image/jpeg, so such a file goes to Pictures.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "image/jpeg"
        // MediaStore is used only when the saved-folder copy returns null.
        SaveLocationStore.copyToSavedFolder(context, file, mime)?.let { return it }
        val isVideo = mime.startsWith("video/")
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            // The RELATIVE_PATH key is set only from Android Q (API 29) upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.MediaColumns.RELATIVE_PATH, if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
        }
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        // A failed or null insert returns null before any bytes are written.
        val uri = runCatching { resolver.insert(collection, values) }.getOrNull() ?: return null
        return runCatching {
            // The !! turns a null stream into an exception, which getOrElse handles like any write
            // failure.
            resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            uri
        }.getOrElse {
            // Removes the inserted row, so a failed copy leaves no empty media entry.
            resolver.delete(uri, null, null)
            null
        }
    }

    /**
     * Returns 200 both when the file already exists and after copying. An existing target is never
     * overwritten.
     */
    suspend fun copyAssetToInternalStorage(context: Context, fileName: String): Int = withContext(Dispatchers.IO) {
        val targetFile = File(context.filesDir, fileName)

        if (targetFile.exists()) {
            return@withContext 200
        }

        context.assets.open(fileName).buffered().use { inputStream ->
            targetFile.outputStream().buffered(65536).use { outputStream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // read returns -1 at end of stream, and the > 0 test ends the loop.
                while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            }
        }
        200
    }

    /**
     * 文件名数字比较器
     */
    class FileNameNumberComparator : Comparator<File> {
        /**
         * A base name that is not an integer maps to Int.MAX_VALUE, so such files sort after
         * numbered ones and compare equal to each other. For example "2.jpg" < "10.jpg" <
         * "cover.jpg", where string order would put "10" first.
         */
        override fun compare(file1: File, file2: File): Int {
            // 提取文件名中的数字
            val number1 = file1.nameWithoutExtension.toIntOrNull() ?: Int.MAX_VALUE
            val number2 = file2.nameWithoutExtension.toIntOrNull() ?: Int.MAX_VALUE

            return number1.compareTo(number2)
        }
    }
}

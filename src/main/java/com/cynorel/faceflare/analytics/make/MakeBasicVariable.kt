/*
 * Resolves a display file name from a Uri, picking the source by Uri scheme and by the calling
 * thread. On the main thread, content Uris use the text after the last '/' of the last path
 * segment. Elsewhere they query the ContentResolver's DISPLAY_NAME column. File Uris use the File
 * name. The suspend variant runs the same lookup on Dispatchers.IO, so content Uris then always go
 * through the provider query. Any exception or other scheme yields an empty string.
 */
package com.cynorel.faceflare.analytics.make

import android.content.ContentResolver
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import com.cynorel.App
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MakeBasicVariable {
    
    var lastFileName: String = ""
    
    var lastFileType: String = ""
    
    /**
     * 从 Uri 中解析文件名（同步方法）
     */
    fun getFileNameFromUri(uri: Uri?): String? {
        // The outer runCatching turns any failure of the query into "", and the trailing ?: ""
        // means callers never actually receive null.
        return runCatching {
            var fileName: String? = null
            if (uri?.scheme == ContentResolver.SCHEME_CONTENT) {
                // 检查是否在主线程
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // 在主线程中，使用快速方法（uri.lastPathSegment 不访问 ContentProvider）
                    fileName = uri.lastPathSegment?.substringAfterLast('/') ?: ""
                } else {
                    // 在后台线程中，可以安全地使用 ContentProvider
                    val contentResolver: ContentResolver = App.app.contentResolver
                    contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        // An empty cursor or a missing DISPLAY_NAME column leaves fileName null,
                        // which ends as "" because the scheme check below does not match content
                        // Uris.
                        if (cursor.moveToFirst() && nameIndex != -1) {
                            fileName = cursor.getString(nameIndex)
                        }
                    }
                }
            }
            // The main-thread content branch sets "" rather than null, so only file Uris reach
            // this fallback.
            if (fileName == null && uri?.scheme == ContentResolver.SCHEME_FILE) {
                // A null path makes the !! throw; the inner runCatching then yields "" without
                // failing the whole lookup.
                fileName = runCatching { File(uri.path!!).name }.getOrNull() ?: ""
            }
            fileName
        }.getOrNull() ?: ""
    }
    
    /**
     * 从 Uri 中解析文件名（异步方法，可在任意线程调用）
     * 在协程中执行，避免阻塞主线程
     */
    suspend fun getFileNameFromUriAsync(uri: Uri?): String {
        return withContext(Dispatchers.IO) {
            getFileNameFromUri(uri) ?: ""
        }
    }
}

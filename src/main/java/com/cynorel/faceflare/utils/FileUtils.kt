package com.cynorel.faceflare.utils

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object FileUtils {
    suspend fun getRealPathFromUriAsync(context: Context, uri: Uri) = withContext(Dispatchers.IO) {
        getRealPathFromUri(context, uri)
    }

    suspend fun copyAssetToInternalStorage(context: Context, fileName: String): Int = withContext(Dispatchers.IO) {
        val targetFile = File(context.filesDir, fileName)

        // An existing file is left untouched and still reports 200, even if the asset has since
        // changed.
        if (targetFile.exists()) {
            return@withContext 200
        }

        context.assets.open(fileName).buffered().use { inputStream ->
            targetFile.outputStream().buffered(65536).use { outputStream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // read returns -1 at end of stream, which ends the loop.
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
        override fun compare(file1: File, file2: File): Int {
            // 提取文件名中的数字
            val number1 = file1.nameWithoutExtension.toIntOrNull() ?: Int.MAX_VALUE
            // Names that are not plain integers sort last, e.g. 2.jpg before 10.jpg before
            // cover.jpg.
            val number2 = file2.nameWithoutExtension.toIntOrNull() ?: Int.MAX_VALUE

            return number1.compareTo(number2)
        }
    }
}

/*
 * Extracts a zip archive into one flat directory, and returns the app's internal and external
 * files directory paths as strings. unzip reads entries one at a time through a single
 * ZipInputStream. It skips macOS metadata, directory entries and entries with no file name, and
 * writes each remaining entry under its bare file name in the target directory. An IOException
 * stops extraction and is only printed, so files written before it stay on disk.
 */
package com.cynorel.faceflare.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtils {
    fun getInternalFilesDirPath(context: Context): String {
        return context.filesDir.absolutePath
    }

    fun getExternalFilesDirPath(context: Context): String {
        val path = context.getExternalFilesDir(null)
        // getExternalFilesDir returns null when shared storage is unavailable; that case yields an
        // empty string rather than a path.
        return if (path != null) {
            path.absolutePath
        } else {
            ""
        }
    }

    fun unzip(zipFilePath: String, targetDirectory: String) {
        try {
            val zipFile = File(zipFilePath)
            val destDir = File(targetDirectory)
            if (!destDir.exists()) {
                destDir.mkdirs()
            }

            ZipInputStream(FileInputStream(zipFile)).use { inputStream ->
                var entry = inputStream.nextEntry
                while (entry != null) {
                    val entryName = entry.name
                    // Skip macOS metadata entries
                    if (entryName.startsWith("__MACOSX") || entryName.startsWith("._")) {
                        inputStream.closeEntry()
                        entry = inputStream.nextEntry
                        continue
                    }
                    // Catches metadata files inside folders, which the prefix check above misses:
                    // "data/._icon.png" starts with "data", but its bare name is "._icon.png".
                    if (File(entryName).name.startsWith("._")) {
                        inputStream.closeEntry()
                        entry = inputStream.nextEntry
                        continue
                    }
                    // Only the bare file name is used, so entries are flattened into the target directory
                    val fileName = File(entry.name).name

                    if (entry.isDirectory || fileName.isEmpty()) {
                        inputStream.closeEntry()
                        entry = inputStream.nextEntry
                        continue
                    }
                    // Because paths are dropped, "img/a/b.png" is written to
                    // targetDirectory/b.png, and a later entry with the same bare name overwrites
                    // the earlier file.
                    val outputFile = File(destDir, fileName)
                    val outputDir = outputFile.parentFile
                    if (outputDir != null && !outputDir.exists()) {
                        outputDir.mkdirs()
                    }

                    FileOutputStream(outputFile).use { outputStream ->
                        val buffer = ByteArray(4096)
                        var bytesRead: Int
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so this loop copies exactly one entry.
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                    }
                    inputStream.closeEntry()
                    entry = inputStream.nextEntry
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

/*
 * Downloads an update APK through the system DownloadManager and hands the finished file to the
 * package installer. enqueueDownload checks the install permission, queues the request and saves
 * the returned id in private shared preferences. onDownloadComplete accepts only an id equal to
 * that saved one, so only the most recently queued download leads to installApk. queryProgress
 * reads the same DownloadManager row for progress display and does not use the saved id. Failures
 * while queueing or installing are logged and shown as a toast instead of being thrown.
 */
package update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.model.AppUpdateData
import com.cynorel.faceflare.utils.ToastHelper
import logging.AppLog

object ApkDownloadInstaller {
    private const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    private const val PREFS_NAME = "apk_download_installer"
    private const val PREF_DOWNLOAD_ID = "download_id"
    private const val LOG_TAG = "ApkDownloadInstaller"

    /**
     * Snapshot of one DownloadManager row: status holds the raw STATUS_ constant, and completed
     * and failed are fixed from it when the object is built.
     */
    data class DownloadProgress(
        val progress: Int,
        val downloadedBytes: Long,
        val totalBytes: Long,
        val status: Int
    ) {
        val completed: Boolean = status == DownloadManager.STATUS_SUCCESSFUL
        val failed: Boolean = status == DownloadManager.STATUS_FAILED
    }

    /**
     * Returns the new download id, or null when the URL is unusable, the install permission is
     * missing, or queueing throws.
     */
    fun enqueueDownload(context: Context, update: AppUpdateData): Long? {
        // A null or blank URL returns null without any toast.
        val apkUrl = update.apkUrl?.takeIf { it.isNotBlank() } ?: return null
        val appContext = context.applicationContext

        // Nothing is queued until the permission is granted, so the caller has to call again after
        // the user returns from settings.
        if (!canInstallUnknownApps(context)) {
            ToastHelper.show(context.getString(R.string.str_enable_install_unknown_apps))
            openUnknownSourcesSettings(context)
            return null
        }

        return runCatching {
            val uri = Uri.parse(apkUrl)
            val fileName = resolveFileName(uri, update)
            // The file goes to the app-specific external Downloads folder under the resolved name,
            // and the notification stays visible after completion.
            val request = DownloadManager.Request(uri)
                .setTitle(fileName)
                .setDescription(context.getString(R.string.str_update_download_description))
                .setMimeType(APK_MIME_TYPE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
                .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, fileName)

            // The id is saved right away so onDownloadComplete can recognise this download; a
            // later call overwrites it.
            val downloadId = appContext.getSystemService(DownloadManager::class.java)!!.enqueue(request)
            storeDownloadId(appContext, downloadId)
            downloadId
        }.onFailure {
            AppLog.tag(LOG_TAG).w("Failed to enqueue APK download", it)
            ToastHelper.show(context.getString(R.string.str_update_download_failed))
        }.getOrNull()
    }

    /**
     * Returns null when the cursor is null or no row matches the id.
     */
    fun queryProgress(context: Context, downloadId: Long): DownloadProgress? {
        val query = DownloadManager.Query().setFilterById(downloadId)
        return context.getSystemService(DownloadManager::class.java)!!.query(query)?.use { cursor ->
            if (!cursor.moveToFirst()) {
                return@use null
            }

            val downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            // The percentage is computed as a Long before narrowing, for example 30,000,000 of
            // 120,000,000 bytes gives 3,000,000,000 / 120,000,000 = 25; a total of zero or less
            // gives 0.
            val progress = if (total > 0) {
                ((downloaded * 100L) / total).toInt().coerceIn(0, 100)
            } else {
                0
            }

            // A successful status forces 100 even when the byte counts disagree.
            DownloadProgress(
                progress = if (status == DownloadManager.STATUS_SUCCESSFUL) 100 else progress,
                downloadedBytes = downloaded,
                totalBytes = total,
                status = status
            )
        }
    }

    /**
     * Ignores any id that differs from the one saved by enqueueDownload.
     */
    fun onDownloadComplete(context: Context, downloadId: Long) {
        if (getStoredDownloadId(context) != downloadId) {
            return
        }

        val query = DownloadManager.Query().setFilterById(downloadId)
        context.getSystemService(DownloadManager::class.java)!!.query(query)?.use { cursor ->
            if (!cursor.moveToFirst()) {
                ToastHelper.show(context.getString(R.string.str_update_download_failed))
                return@use
            }

            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            // Other statuses, such as pending or paused, do nothing.
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> installApk(context, downloadId)
                DownloadManager.STATUS_FAILED -> ToastHelper.show(context.getString(R.string.str_update_download_failed))
            }
        }
    }

    /**
     * The read grant lets the installer open the content URI from DownloadManager, and NEW_TASK
     * allows starting from a context that is not an Activity.
     */
    private fun installApk(context: Context, downloadId: Long) {
        runCatching {
            val uri = context.getSystemService(DownloadManager::class.java)!!.getUriForDownloadedFile(downloadId)
                ?: error("Downloaded APK uri is null")
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, APK_MIME_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            context.startActivity(intent)
        }.onFailure {
            AppLog.tag(LOG_TAG).w("Failed to open APK installer", it)
            ToastHelper.show(context.getString(R.string.str_update_install_failed))
        }
    }

    /**
     * Before Android O there is no per-app install permission, so true is returned.
     */
    private fun canInstallUnknownApps(context: Context): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            context.packageManager.canRequestPackageInstalls()
    }

    private fun openUnknownSourcesSettings(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        runCatching {
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${context.packageName}")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }.onFailure {
            AppLog.tag(LOG_TAG).w("Failed to open unknown sources settings", it)
        }
    }

    private fun getStoredDownloadId(context: Context): Long {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(PREF_DOWNLOAD_ID, -1L)
    }

    private fun storeDownloadId(context: Context, downloadId: Long) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(PREF_DOWNLOAD_ID, downloadId)
            .apply()
    }

    private fun resolveFileName(uri: Uri, update: AppUpdateData): String {
        // Prefer the APK name from the URL, else build one from the version info
        val lastSegment = uri.lastPathSegment
            ?.substringAfterLast("/")
            ?.takeIf { it.endsWith(".apk", ignoreCase = true) }
        // A URL without an .apk last segment falls back to a version-based name, for example
        // versionName 2.1 and versionCode 42 give beauto-2.1-42.apk, and missing values become
        // latest and 0.
        if (!lastSegment.isNullOrBlank()) {
            return lastSegment
        }

        return "beauto-${update.versionName?.takeIf { it.isNotBlank() } ?: "latest"}-${update.versionCode?.toString() ?: "0"}.apk"
    }
}

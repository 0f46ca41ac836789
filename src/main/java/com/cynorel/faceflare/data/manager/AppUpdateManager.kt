/*
 * Asks the server whether a newer APK exists and decides whether to offer it, honouring a one-day
 * dismissal of a single version code kept in private shared preferences. checkForUpdate and
 * checkForUpdateOrThrow both run fetchUpdate on the IO dispatcher; the first turns any failure
 * into null, while the second lets the ApiException or network error reach the caller.
 * ignoreVersion writes the dismissed code and time that isVersionIgnored later reads.
 */
package com.cynorel.faceflare.data.manager

import android.content.Context
import com.cynorel.faceflare.data.api.ApiException
import com.cynorel.faceflare.data.model.AppUpdateData
import com.cynorel.faceflare.utils.LanguageHelper
import app.network.ApiClient
import app.network.FaceFlareApi
import update.ApkDownloadInstaller
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppUpdateManager {

    private const val TAG = "AppUpdateManager"
    private const val PREFS_NAME = "app_update_prefs"
    private const val KEY_IGNORED_VERSION_CODE = "ignored_version_code"
    private const val KEY_IGNORED_AT = "ignored_at"
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private const val DISMISS_DURATION_MS = 24 * 60 * 60 * 1000L

    /**
     * Built on first use, so no service is created until an update check runs.
     */
    private val apiService: FaceFlareApi by lazy {
        createApiService()
    }

    private fun createApiService(): FaceFlareApi {
        return ApiClient.createService(FaceFlareApi::class.java)
    }

    suspend fun checkForUpdate(
        context: Context,
        respectDismissCooldown: Boolean = true
    ): AppUpdateData? = withContext(Dispatchers.IO) {
        // Any thrown error, including the ApiException from a failed response, ends as null here.
        return@withContext runCatching {
            fetchUpdate(context, respectDismissCooldown)
        }.getOrElse {
            Timber.tag(TAG)
            null
        }
    }

    suspend fun checkForUpdateOrThrow(
        context: Context,
        respectDismissCooldown: Boolean = true
    ): AppUpdateData? = withContext(Dispatchers.IO) {
        return@withContext fetchUpdate(context, respectDismissCooldown)
    }

    private suspend fun fetchUpdate(
        context: Context,
        respectDismissCooldown: Boolean = true
    ): AppUpdateData? {
        val response = apiService.checkAppUpdate(
            "web",
            "app.beauto",
            LanguageHelper.getCurrentLanguageTag()
        )

        if (response.isFail()) {
            throw ApiException(response)
        }

        val updateInfo = response.data ?: return null
        if (!updateInfo.hasUpdate || updateInfo.apkUrl.isNullOrBlank()) {
            return null
        }
        // Forced updates skip the cooldown; for example, versionCode 42 dismissed an hour ago is
        // hidden only when forceUpdate is false.
        if (respectDismissCooldown && !updateInfo.forceUpdate && isVersionIgnored(context, updateInfo.versionCode)) {
            Timber.tag(TAG)
            return null
        }
        return updateInfo
    }

    fun ignoreVersion(context: Context, versionCode: Int?) {
        // A null code is never stored, and isVersionIgnored never matches a null code either.
        if (versionCode == null) return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_IGNORED_VERSION_CODE, versionCode)
            .putLong(KEY_IGNORED_AT, System.currentTimeMillis())
            .apply()
    }

    private fun isVersionIgnored(context: Context, versionCode: Int?): Boolean {
        if (versionCode == null) return false
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val ignoredVersionCode = prefs.getInt(KEY_IGNORED_VERSION_CODE, -1)
        val ignoredAt = prefs.getLong(KEY_IGNORED_AT, 0L)
        // Only a dismissal of this exact code counts; a non-positive timestamp means nothing was
        // stored.
        if (ignoredVersionCode != versionCode || ignoredAt <= 0L) return false

        val elapsed = System.currentTimeMillis() - ignoredAt
        // A negative elapsed time is rejected too; for example, a dismissal 23 hours ago hides the
        // update, while one 25 hours ago offers it again.
        return elapsed in 0 until DISMISS_DURATION_MS
    }

    fun enqueueDownload(context: Context, update: AppUpdateData): Long? {
        return ApkDownloadInstaller.enqueueDownload(context, update)
    }
}

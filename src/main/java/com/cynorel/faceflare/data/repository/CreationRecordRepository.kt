/*
 * Reports a user's creation event to the server, sending the stored token as a Bearer header, and
 * keeps every outcome inside this method so callers never see a failure. With no token it logs and
 * returns before any network call; a server failure logs a warning, and a thrown exception is
 * logged at debug level.
 */
package com.cynorel.faceflare.data.repository

import com.cynorel.faceflare.data.model.ApiResponse
import com.cynorel.faceflare.data.model.CreationRecordRequest
import logging.AppLog
import app.network.ApiClient
import app.network.FaceFlareApi

/**
 * 创作记录仓库 / 埋点上报仓库
 *
 * 负责将用户的创作行为上报到服务端。
 */
object CreationRecordRepository {

    private const val TAG = "CreationRecordRepository"

    /**
     * Built on first use and then shared by every report, so no service is created until something
     * is reported.
     */
    private val apiService: FaceFlareApi by lazy {
        ApiClient.createService(FaceFlareApi::class.java)
    }

    /**
     * 上报创作记录
     *
     * 静默上报，失败不影响用户功能。
     *
     * @param recordType 记录类型
     * @param templateUuid 可选，风格 UUID
     */
    suspend fun reportCreationSuccess(recordType: String, templateUuid: String? = null) {
        val token = UserRepository.getToken()
        if (token.isNullOrEmpty()) {
            AppLog.tag(TAG).d("[creationRecord] No token, skip recording: type=$recordType")
            return
        }

        try {
            val response: ApiResponse<*> = apiService.recordCreation(
                token = "Bearer $token",
                request = CreationRecordRequest(
                    recordType = recordType,
                    templateUuid = templateUuid
                )
            )

            if (response.isSuccess) {
                // Only the first eight characters of the template UUID are logged; a null UUID
                // prints as null.
                AppLog.tag(TAG).d("[creationRecord] Recorded successfully: type=$recordType, templateUuid=${templateUuid?.take(8)}")
            } else {
                AppLog.tag(TAG).w("[creationRecord] Server error: code=${response.code}, msg=${response.msg}")
            }
        } catch (e: Exception) {
            AppLog.tag(TAG).d("[creationRecord] Network error (non-critical): ${e.message}")
        }
    }
}

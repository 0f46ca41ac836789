/*
 * Wraps each model download and model setup milestone in a fixed event name and parameter map,
 * passes it to AnalyticsManager.trackNamedEvent, and then writes a debug log. The object holds no
 * state: each call builds a new map. Time and size values are passed through unchanged, in
 * whatever unit the caller measured them.
 */
package com.cynorel.faceflare.analytics

import timber.log.Timber

/**
 * 模型下载数据上报扩展
 */
object ModelDownloadAnalytics {

    /**
     * 模型下载开始事件
     */
    fun trackModelDownloadStart(downloadUrl: String) {
        // The debug log is written only after trackNamedEvent returns, so an exception thrown
        // there skips the log line.
        AnalyticsManager.trackNamedEvent(
            eventName = "model_download_start",
            parameters = mapOf(
                "download_url" to downloadUrl
            )
        )

        Timber.tag("ModelDownloadAnalytics").d("trackModelDownloadStart")
    }

    /**
     * 模型下载成功事件
     */
    fun trackModelDownloadSuccess(downloadUrl: String, downloadTime: Long, fileSize: Long) {
        // download_time and file_size are boxed Long values, not strings, so their numeric type
        // reaches the manager.
        AnalyticsManager.trackNamedEvent(
            eventName = "model_download_success",
            parameters = mapOf(
                "download_url" to downloadUrl,
                "download_time" to downloadTime,
                "file_size" to fileSize
            )
        )

        Timber.tag("ModelDownloadAnalytics").d("trackModelDownloadSuccess")
    }

    /**
     * 模型下载失败事件
     */
    fun trackModelDownloadFailed(downloadUrl: String, downloadTime: Long, failReason: String) {
        // fail_reason is passed as given; nothing here limits its length or content.
        AnalyticsManager.trackNamedEvent(
            eventName = "model_download_failed",
            parameters = mapOf(
                "download_url" to downloadUrl,
                "download_time" to downloadTime,
                "fail_reason" to failReason
            )
        )

        Timber.tag("ModelDownloadAnalytics").d("trackModelDownloadFailed")
    }

    /**
     * 模型系统初始化完成事件
     */
    fun trackModelInitComplete(downloadRequired: Boolean, initTime: Long) {
        // download_required is a Boolean and init_time a Long; both are passed to the manager
        // unchanged.
        AnalyticsManager.trackNamedEvent(
            eventName = "model_init_complete",
            parameters = mapOf(
                "download_required" to downloadRequired,
                "init_time" to initTime
            )
        )

        Timber.tag("ModelDownloadAnalytics").d("trackModelInitComplete")
    }
}

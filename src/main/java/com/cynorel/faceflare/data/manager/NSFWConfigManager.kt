/*
 * Reads the "nsfw" remote config entry and passes its image, video and template thresholds to
 * NSFWDetector. initialize applies the locally held entry at once. It then applies the entry again
 * on every emission of configsFlow, reading the key back from the repository instead of using the
 * emitted map.
 */
package com.cynorel.faceflare.data.manager

import com.cynorel.faceflare.data.repository.RemoteConfigRepository
import com.cynorel.faceflare.nsfw.NSFWDetector
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import model.NSFWConfig
import logging.AppLog

/**
 * NSFW 内容检测配置管理器
 * 通过 RemoteConfigRepository 的配置更新自动刷新
 */
object NSFWConfigManager {
    private const val TAG = "NSFWConfigManager"
    private const val NSFW_KEY = "nsfw"

    private val gson = Gson()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * 初始化
     * 首先加载已有配置，然后订阅配置更新
     */
    fun initialize() {
        AppLog.tag(TAG)
        // 立即加载已有配置
        loadCachedConfig()

        scope.launch {
            RemoteConfigRepository.configsFlow.collect {
                parseConfig(RemoteConfigRepository.getConfigJson(NSFW_KEY))
            }
        }
    }

    /**
     * 加载已有配置
     */
    private fun loadCachedConfig() {
        val json = RemoteConfigRepository.getConfigJson(NSFW_KEY)
        parseConfig(json)
    }

    /**
     * 解析 NSFW 配置并更新检测器
     */
    private fun parseConfig(json: JsonElement?) {
        // A missing entry or a parse error never reaches setThresholds, so the detector keeps
        // whatever thresholds it already had.
        if (json == null) {
            AppLog.tag(TAG)
            return
        }
        try {
            val config = gson.fromJson(json, NSFWConfig::class.java)
            NSFWDetector.setThresholds(
                customImage = config.imageThreshold,
                customVideo = config.videoThreshold,
                template = config.templateThreshold
            )
        } catch (e: Exception) {
            AppLog.tag(TAG)
        }
    }
}

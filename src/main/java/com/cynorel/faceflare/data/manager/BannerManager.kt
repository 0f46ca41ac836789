/*
 * Keeps one in-memory banner list built from the remote config entry "home_banner" and exposes it
 * as a StateFlow and as plain getters. initialize parses the locally held entry first, so the list
 * is filled at once. It then re-parses on every emission of configsFlow on a background scope.
 * refreshBanners asks the repository to fetch. Every path writes through parseBanners, which
 * replaces the list only with a non-empty parsed result.
 */
package com.cynorel.faceflare.data.manager

import com.cynorel.faceflare.data.repository.RemoteConfigRepository
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.Banner
import model.BannerResponse
import logging.AppLog

/**
 * Banner 管理器 - 单例全局管理
 * 通过 RemoteConfigRepository 的配置更新自动刷新
 */
object BannerManager {
    private const val TAG = "BannerManager"
    private const val BANNER_KEY = "home_banner"
    private val gson = Gson()
    fun initialize() {
        AppLog.tag(TAG)
        loadCachedBanners()

        scope.launch {
            RemoteConfigRepository.configsFlow.collect { configs ->
                val json = configs[BANNER_KEY]?.value
                parseBanners(json)
            }
        }
    }

    /**
     * 刷新 Banner 数据
     * @return 刷新结果，成功返回 Banner 列表，失败返回异常
     */
    suspend fun refreshBanners(): Result<List<Banner>> {
        // A fetch is forced only when no banner config is cached yet; with a cached entry the
        // repository decides on its own whether to fetch.
        return try {
            AppLog.tag(TAG)
            val hasCached = RemoteConfigRepository.getConfig(BANNER_KEY) != null
            val result = RemoteConfigRepository.fetchConfigs(forceRefresh = !hasCached)
            // The result is the state after parsing, so a missing, empty or malformed config
            // returns the previous banners as a success rather than an error.
            result.map { configs ->
                parseBanners(configs[BANNER_KEY]?.value)
                val bannerCount = bannersState.value.size
                if (bannerCount == 0) {
                    AppLog.tag(TAG)
                } else {
                    AppLog.tag(TAG)
                }
                bannersState.value
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.tag(TAG)
            Result.failure(e)
        }
    }

    /**
     * 异步刷新 Banner 数据（不阻塞调用方）
     */
    fun refreshBannersAsync() {
        // A call made while an earlier refresh is still running is dropped, not queued.
        if (refreshJob?.isActive == true) return
        refreshJob = scope.launch {
            refreshBanners()
        }
    }

    private fun loadCachedBanners() {
        val json = RemoteConfigRepository.getConfigJson(BANNER_KEY)
        parseBanners(json)
    }

    /**
     * Null input, an empty banners array and a parse exception all leave the current list as it
     * was, so a bad update never clears banners already shown.
     */
    private fun parseBanners(json: JsonElement?) {
        if (json == null) {
            AppLog.tag(TAG)
            return
        }
        try {
            val response = gson.fromJson(json, BannerResponse::class.java)
            if (response.banners.isEmpty()) {
                AppLog.tag(TAG)
                return
            }
            bannersState.value = response.banners
            AppLog.tag(TAG)
        } catch (e: Exception) {
            AppLog.tag(TAG)
        }
    }

    /** 后台协程作用域 */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** 当前 Banner 列表 */
    private val bannersState = MutableStateFlow<List<Banner>>(emptyList())

    private var refreshJob: Job? = null

    // ===== Flow API =====

    val banners: StateFlow<List<Banner>> = bannersState.asStateFlow()

    // ===== 便捷访问 API =====

    fun getBannersFlow(): StateFlow<List<Banner>> = banners

    val bannerList: List<Banner> get() = bannersState.value

    val bannerCount: Int get() = bannersState.value.size

    fun hasBanners(): Boolean = bannersState.value.isNotEmpty()

    fun getBanner(index: Int): Banner? = bannersState.value.getOrNull(index)
}

/*
 * Wraps the shared config repository in a single object. init restores cached entries and can
 * start an hourly background fetch loop. fetchConfig pulls configs on an IO scope and then has
 * ConfigSyncManager and ConfigApplyManager act on them. The typed getters read fields out of each
 * entry's data JSON. All config state lives in the repository; this object holds only the
 * auto-update flag and a supervisor scope.
 */
package com.cynorel.faceflare.data.manager

import android.content.Context
import com.cynorel.faceflare.data.repository.RemoteConfigRepository
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.cynorel.faceflare.data.model.ConfigEntry
import timber.log.Timber

/**
 * RemoteConfig 管理器
 * 通过统一 RemoteConfigRepository 管理配置
 */
object RemoteConfigManager {
    private const val TAG = "RemoteConfigManager"
    private const val UPDATE_INTERVAL_MS = 60 * 60 * 1000L // 1小时更新间隔

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later fetchConfig calls
     * and the update loop keep running; every launch here runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    /**
     * Stops init from starting the loop when it is already on, and is read by the loop each cycle;
     * stopAutoUpdate clears it.
     */
    private var autoUpdateEnabled = false

    // 状态流 - 从统一仓库获取
    val configsFlow: StateFlow<Map<String, ConfigEntry>> = RemoteConfigRepository.configsFlow

    val refreshingFlow: StateFlow<Boolean> = RemoteConfigRepository.loadingFlow

    /**
     * 初始化（恢复缓存数据）
     * @param autoUpdate 是否启动定时自动更新
     */
    fun init(context: Context, autoUpdate: Boolean = true) {
        Timber.tag(TAG)
        RemoteConfigRepository.restore()

        if (autoUpdate && !autoUpdateEnabled) {
            startAutoUpdate(context)
        }
    }

    /**
     * 拉取所有配置（无缓存时强制获取），完成后通知依赖配置的管理器
     */
    fun fetchConfig(context: Context) {
        scope.launch {
            try {
                Timber.tag(TAG)
                // An empty map means nothing was restored or fetched yet, so the fetch is forced;
                // otherwise false is passed and the choice is left to the repository.
                val forceRefresh = RemoteConfigRepository.configsFlow.value.isEmpty()
                RemoteConfigRepository.fetchConfigs(context, forceRefresh = forceRefresh)
                // Sync runs before apply, once fetchConfigs returns; an exception from any step
                // skips the rest and is caught below.
                ConfigSyncManager.syncRemoteConfig()
                ConfigApplyManager.applyRemoteConfig()
                Timber.tag(TAG)
            } catch (e: Exception) {
                Timber.tag(TAG)
            }
        }
    }

    /**
     * 启动定时自动更新
     */
    fun startAutoUpdate(context: Context) {
        autoUpdateEnabled = true
        Timber.tag(TAG)

        scope.launch {
            while (isActive && autoUpdateEnabled) {
                // Sleeping comes first, so the first periodic fetch happens 3,600,000 ms (one
                // hour) after start. Unlike fetchConfig, it never forces and does not call the
                // sync or apply managers.
                delay(UPDATE_INTERVAL_MS)
                try {
                    Timber.tag(TAG)
                    RemoteConfigRepository.fetchConfigs(context, forceRefresh = false)
                } catch (e: Exception) {
                    Timber.tag(TAG)
                }
            }
        }
    }

    /**
     * 停止定时自动更新
     */
    fun stopAutoUpdate() {
        // Only the flag changes; the loop sees it at its next check, after its current delay and
        // fetch.
        autoUpdateEnabled = false
        Timber.tag(TAG)
    }

    /**
     * 手动刷新所有配置（强制获取）
     */
    suspend fun refreshConfigs(context: Context, forceRefresh: Boolean = true): Result<Map<String, ConfigEntry>> {
        Timber.tag(TAG)
        // Not wrapped in try, so anything the repository throws reaches the caller.
        return RemoteConfigRepository.fetchConfigs(context, forceRefresh = forceRefresh)
    }

    /**
     * 刷新指定类型的配置
     */
    suspend fun refreshConfig(type: String, forceRefresh: Boolean = true): Result<ConfigEntry?> {
        Timber.tag(TAG)
        return RemoteConfigRepository.fetchConfig(type, forceRefresh)
    }

    /**
     * 获取指定类型的配置
     */
    fun getConfig(type: String): ConfigEntry? = RemoteConfigRepository.getConfig(type)

    /**
     * 从 data 字段获取 JSON 配置
     */
    fun getJsonConfig(type: String): JsonElement? = RemoteConfigRepository.getConfigJson(type)

    /**
     * 将 data 字段转换为指定类型
     */
    fun <T> getConfigAs(type: String, clazz: Class<T>): T? {
        return try {
            // A Gson failure, such as data whose shape does not match clazz, becomes null, the
            // same result as a missing entry.
            RemoteConfigRepository.getConfigJson(type)?.let { gson.fromJson(it, clazz) }
        } catch (e: Exception) {
            Timber.tag(TAG)
            null
        }
    }

    /**
     * 获取 data 字段中的字符串值
     */
    fun getString(type: String, field: String, defaultValue: String = ""): String {
        // Defaults are passed straight through; when they apply is decided by the repository.
        return RemoteConfigRepository.getString(type, field, defaultValue)
    }

    /**
     * 获取 data 字段中的 Boolean 值
     */
    fun getBoolean(type: String, field: String, default: Boolean = false): Boolean {
        return RemoteConfigRepository.getBoolean(type, field, default)
    }

    /**
     * 获取 data 字段中的 Int 值
     */
    fun getInt(type: String, field: String, default: Int = 0): Int {
        return RemoteConfigRepository.getInt(type, field, default)
    }

    /**
     * 获取 data 字段中的 Long 值
     */
    fun getLong(type: String, field: String, default: Long = 0L): Long {
        return RemoteConfigRepository.getLong(type, field, default)
    }

    /**
     * 获取 data 字段中的 Float 值
     */
    fun getFloat(type: String, field: String, default: Float = 0f): Float {
        return RemoteConfigRepository.getFloat(type, field, default)
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        RemoteConfigRepository.clear()
        Timber.tag(TAG)
    }
}

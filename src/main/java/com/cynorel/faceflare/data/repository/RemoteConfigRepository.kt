/*
 * Keeps one shared map of remote configuration entries, keyed by type. The map is exposed as a
 * StateFlow and saved as JSON in shared preferences, together with the time of the last save.
 * restore() loads the map from disk, fetchConfig merges one fetched entry into it, and
 * fetchConfigs replaces it whole; each fetch saves the result and restarts the one-hour cache
 * clock. The typed getters read only the in-memory map, so they return their defaults until
 * restore or a fetch has filled it.
 */
package com.cynorel.faceflare.data.repository

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.cynorel.faceflare.data.model.ApiResponse
import com.cynorel.faceflare.data.model.RemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.network.ApiClient
import app.network.FaceFlareApi
import com.cynorel.faceflare.data.model.ConfigEntry
import timber.log.Timber

object RemoteConfigRepository {

    private const val TAG = "RemoteConfigRepo"
    private const val PREFS_NAME = "remote_config"
    private const val CONFIGS_KEY = "configs"
    private const val LAST_FETCH_TIME_KEY = "last_fetch_time"
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; the clock is shared by every type, so fetching one type also
     * makes all other cached types count as fresh.
     */
    private const val CACHE_TTL_MS = 60 * 60 * 1000L // 缓存 1 小时

    /**
     * Built on first access, so neither the network client nor the preferences file is touched
     * until a method needs them.
     */
    private val apiService: FaceFlareApi by lazy { createApiService() }
    private val storage: SPUtils by lazy { createStorage() }
    private val gson = Gson()

    /**
     * Each change assigns a new map rather than mutating the current one, which is what lets
     * StateFlow observers see every update.
     */
    private val _configs = MutableStateFlow<Map<String, ConfigEntry>>(emptyMap())
    val configsFlow: StateFlow<Map<String, ConfigEntry>> = _configs.asStateFlow()

    /**
     * Set true only just before a network call; the finally blocks reset it on every exit path,
     * including early cache returns.
     */
    private val _isLoading = MutableStateFlow(false)
    val loadingFlow: StateFlow<Boolean> = _isLoading.asStateFlow()

    /* ---------- 初始化 ---------- */

    fun restore() {
        Timber.tag(TAG).d("restore")
        // Reads disk only and ignores the cache age, so a stale map is loaded and left for the
        // fetch methods to judge.
        loadCachedConfigs()
    }

    private fun createApiService(): FaceFlareApi {
        return ApiClient.createService(FaceFlareApi::class.java)
    }

    private fun createStorage(): SPUtils {
        return SPUtils.getInstance(PREFS_NAME)
    }

    private fun loadCachedConfigs() {
        try {
            // A missing key yields the default empty string, which skips parsing and leaves the
            // in-memory map as it is.
            val json = storage.getString(CONFIGS_KEY, "")
            if (json.isNotEmpty()) {
                val type = object : TypeToken<Map<String, ConfigEntry>>() {}.type
                // A corrupt or incompatible JSON string throws here and is only logged, leaving
                // the current map unchanged.
                val map = gson.fromJson<Map<String, ConfigEntry>>(json, type)
                if (map != null) {
                    _configs.value = map
                    Timber.tag(TAG).d("loadCachedConfigs: loaded ${map.size} configs")
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e("loadCachedConfigs: ${e.message}")
        }
    }

    private fun saveConfigs(configs: Map<String, ConfigEntry>) {
        try {
            val json = gson.toJson(configs)
            storage.put(CONFIGS_KEY, json)
            // Written right after the JSON; if serialization throws, neither key changes and the
            // cache age keeps its old value.
            storage.put(LAST_FETCH_TIME_KEY, System.currentTimeMillis())
            Timber.tag(TAG).d("saveConfigs: saved ${configs.size} configs")
        } catch (e: Exception) {
            Timber.tag(TAG).e("saveConfigs: ${e.message}")
        }
    }

    private fun isCacheExpired(): Boolean {
        val last = storage.getLong(LAST_FETCH_TIME_KEY, 0)
        // With no saved time the default 0 makes the difference huge, so a never-saved cache is
        // always expired; e.g. saved at t, a check at t + 3,600,001 ms is expired while t +
        // 3,600,000 ms is not.
        return System.currentTimeMillis() - last > CACHE_TTL_MS
    }

    suspend fun fetchConfig(
        type: String,
        forceRefresh: Boolean = false
    ): Result<ConfigEntry?> {
        return try {
            // A fresh clock alone is not enough: a type absent from the map falls through to the
            // network even within the hour.
            if (!forceRefresh && !isCacheExpired()) {
                _configs.value[type]?.let {
                    Timber.tag(TAG).d("fetchConfig: using cached config for type=$type")
                    return Result.success(it)
                }
            }

            _isLoading.value = true
            Timber.tag(TAG).d("fetchConfig: fetching config, type=$type, forceRefresh=$forceRefresh")

            val response: ApiResponse<RemoteConfig> = apiService.getRemoteConfig(type)

            if (response.code == 0) {
                val data = response.data
                if (data != null && data.isValid) {
                    // Looks up the requested type first, then falls back to the entry under the
                    // fixed "config" key; e.g. a response holding only "config" is stored and
                    // returned under the requested type.
                    val entry = data.configs?.get(type) ?: extractConfig(data.configs, type)
                    if (entry != null) {
                        // Copy-then-assign adds the new entry while keeping every other cached
                        // type, and gives the StateFlow a new map instance.
                        val finalConfigs = _configs.value.toMutableMap()
                        finalConfigs[type] = entry
                        _configs.value = finalConfigs
                        saveConfigs(finalConfigs)
                        Timber.tag(TAG).d("fetchConfig: got config for type=$type, validation=${entry.validate()}")
                        return Result.success(entry)
                    }
                    Timber.tag(TAG).d("fetchConfig: no config found for type=$type")
                    // Unlike the exception path, a successful response without a usable entry
                    // returns null even when an older cached entry exists.
                    return Result.success(null)
                }
            }

            Timber.tag(TAG).d("fetchConfig: request failed for type=$type")
            // Reached when code is not 0 or the payload is missing or invalid; the result is still
            // success(null), so callers see no error and get no cached fallback.
            Result.success(null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.tag(TAG).e("fetchConfig: exception, type=$type, message=${e.message}")
            // Any other exception, such as a network or parsing error, is answered from the cache
            // when possible; failure is returned only when this type is not cached.
            val cached = _configs.value[type]
            if (cached != null) {
                Timber.tag(TAG).d("fetchConfig: fallback to cached config for type=$type")
                Result.success(cached)
            } else {
                Result.failure(e)
            }
        } finally {
            // Runs on every exit, including the early cache return, so the flag is not left at
            // true.
            _isLoading.value = false
        }
    }

    /* ---------- 获取全部远程配置 ---------- */

    /**
     * 获取全部远程配置
     */
    suspend fun fetchConfigs(
        @Suppress("UNUSED_PARAMETER") context: Context? = null,
        forceRefresh: Boolean = false
    ): Result<Map<String, ConfigEntry>> {
        return try {
            // Unlike fetchConfig, an empty map always forces a request, even inside the time
            // window.
            if (!forceRefresh && _configs.value.isNotEmpty() && !isCacheExpired()) {
                Timber.tag(TAG).d("fetchConfigs: using cached configs")
                return Result.success(_configs.value)
            }

            _isLoading.value = true
            Timber.tag(TAG).d("fetchConfigs: fetching remote configs")

            val response = apiService.getRemoteConfig()

            if (response.code == 0) {
                val data = response.data
                if (data != null && data.isValid && data.configs != null) {
                    val configs = data.configs
                    // Replaces the whole map, so types cached earlier but absent from this
                    // response are dropped from memory and disk.
                    _configs.value = configs
                    saveConfigs(configs)
                    Timber.tag(TAG).d("fetchConfigs: got ${configs.size} configs")
                    configs.forEach { (type, entry) ->
                        Timber.tag(TAG).d("fetchConfigs: type=$type, validation=${entry.validate()}")
                    }
                    return Result.success(configs)
                }
            }

            // Built after a nonzero code or unusable data; e.g. code 0 with isValid true but null
            // configs logs success=true and dataNull=true.
            val data = response.data
            val errorMsg = "获取配置失败" +
                ", code=${response.code}" +
                ", success=${data?.isValid}" +
                ", dataNull=${data?.configs == null}"
            Timber.tag(TAG).e("fetchConfigs: $errorMsg")
            // A stale map is returned as success here, so callers cannot tell fallback data from
            // fresh data except through the log.
            if (_configs.value.isNotEmpty()) {
                Timber.tag(TAG).d("fetchConfigs: fallback to cached configs")
                Result.success(_configs.value)
            } else {
                Result.failure(Exception(errorMsg))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.tag(TAG).e("fetchConfigs: exception, message=${e.message}")
            if (_configs.value.isNotEmpty()) {
                Timber.tag(TAG).d("fetchConfigs: fallback to cached configs")
                Result.success(_configs.value)
            } else {
                Result.failure(e)
            }
        } finally {
            _isLoading.value = false
        }
    }

    /**
     * Reads only the entry stored under the fixed "config" key; returns null when the map is null
     * or lacks that key.
     */
    private fun extractConfig(
        configs: Map<String, ConfigEntry>?,
        type: String
    ): ConfigEntry? {
        return configs?.get("config")
    }

    /* ---------- 取值 API ---------- */

    /**
     * 获取配置对象
     */
    fun getConfig(type: String): ConfigEntry? {
        // Memory-only lookup; no fetch or disk read happens here.
        return _configs.value[type]
    }

    /**
     * 获取配置 JSON 对象
     */
    fun getConfigJson(type: String): JsonObject? {
        val config = getConfig(type)
        return config?.json
    }

    /**
     * 获取字符串值
     */
    fun getString(type: String, field: String, defaultValue: String = ""): String {
        // Only JSON strings pass; a numeric or boolean field yields defaultValue rather than its
        // text, e.g. 5 gives the default.
        return try {
            val value = getRawValue(type, field)
            when (value) {
                is String -> value
                else -> defaultValue
            }
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * 获取整数值
     */
    fun getInt(type: String, field: String, default: Int = 0): Int {
        return try {
            // Any JSON number is accepted and converted with Number.toInt(), while a numeric
            // string such as "5" yields the default.
            when (val value = getRawValue(type, field)) {
                is Number -> value.toInt()
                else -> default
            }
        } catch (e: Exception) {
            default
        }
    }

    /**
     * 获取长整数值
     */
    fun getLong(type: String, field: String, default: Long = 0L): Long {
        return try {
            when (val value = getRawValue(type, field)) {
                is Number -> value.toLong()
                else -> default
            }
        } catch (e: Exception) {
            default
        }
    }

    /**
     * 获取浮点数值
     */
    fun getFloat(type: String, field: String, default: Float = 0f): Float {
        return try {
            when (val value = getRawValue(type, field)) {
                is Number -> value.toFloat()
                else -> default
            }
        } catch (e: Exception) {
            default
        }
    }

    /**
     * 获取布尔值
     */
    fun getBoolean(type: String, field: String, default: Boolean = false): Boolean {
        return try {
            // Only a JSON boolean counts; the string "true" or the number 1 returns the default.
            when (val value = getRawValue(type, field)) {
                is Boolean -> value
                else -> default
            }
        } catch (e: Exception) {
            default
        }
    }

    /**
     * 获取原始值 (Any 类型)
     */
    fun getRawValue(type: String, field: String): Any? {
        // Primitives become Boolean, Number or String, arrays and objects come back as Gson
        // elements, and a JSON null or missing field gives null. Because this method catches its
        // own errors, the typed getters' catch blocks only guard their conversions.
        return try {
            val config = getConfig(type)
            config?.json?.get(field)?.let { element ->
                when {
                    element.isJsonPrimitive -> {
                        val primitive = element.asJsonPrimitive
                        when {
                            primitive.isBoolean -> primitive.asBoolean
                            primitive.isNumber -> primitive.asNumber
                            primitive.isString -> primitive.asString
                            else -> null
                        }
                    }
                    element.isJsonArray -> element.asJsonArray
                    element.isJsonObject -> element.asJsonObject
                    else -> null
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e("getRawValue: field=$field, message=${e.message}")
            null
        }
    }

    /**
     * 清除缓存
     */
    fun clear() {
        // Wipes the whole preferences file, including the fetch time, so the next fetch of either
        // kind goes to the network.
        storage.clear()
        _configs.value = emptyMap()
        Timber.tag(TAG).d("clear: cleared all cached configs")
    }
}

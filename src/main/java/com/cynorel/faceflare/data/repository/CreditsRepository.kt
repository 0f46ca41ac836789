/*
 * Handles credit balance checks, credit spending and history fetches against the remote API, and
 * keeps a local queue of unsent spends in shared preferences. The three network methods share one
 * loading flag, which is set before each request and cleared in finally, and they push every new
 * balance into UserRepository. safeConsumeCredits tries a remote consume and queues the amount
 * locally when it does not succeed. tryToConsumeCoins later replays the queue and removes each
 * entry the server accepts.
 */
package com.cynorel.faceflare.data.repository

import android.content.Context
import android.content.SharedPreferences
import app.network.ApiClient
import app.network.FaceFlareApi
import com.cynorel.App
import com.cynorel.faceflare.data.model.CreditConsumeRequest
import com.cynorel.faceflare.data.model.CreditHistoryData
import com.cynorel.faceflare.data.model.Credits
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.AppLog

object CreditsRepository {

    private const val TAG = "CreditsRepository"

    private val apiService: FaceFlareApi by lazy {
        ApiClient.createService(FaceFlareApi::class.java)
    }

    /**
     * Set and cleared by checkCredits, consumeCredits and getCreditHistory. It reflects the latest
     * start or finish, not a count of calls still in flight.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    val isLoading: StateFlow<Boolean> get() = loading
    fun getLoadingFlow(): StateFlow<Boolean> = loading

    private val preferences: SharedPreferences by lazy {
        App.app.getSharedPreferences("your_pref_name", Context.MODE_PRIVATE)
    }

    /**
     * One editor is reused for every write, so puts and removes build up until apply() commits
     * them.
     */
    private val prefsEditor: SharedPreferences.Editor by lazy {
        preferences.edit()
    }

    private const val RECORD_TYPE_SUFFIX = "_rt"

    /**
     * A queued key "swap_123" gets the companion key "swap_123_rt", which holds its record type as
     * a String.
     */
    private fun recordKey(transType: String) = "$transType$RECORD_TYPE_SUFFIX"

    /**
     * 累加当前缓存的 credits
     */
    fun sumStoredCredits(): Int {
        var total = 0
        // Adds every Int in the preferences file, so an Int that other code stores there is
        // counted too. The "_rt" entries are Strings and are skipped.
        preferences.all.forEach { (_, value) ->
            if (value is Int) {
                total += value
            }
        }
        return total
    }

    /**
     * 只检查积分（不调用consume）
     */
    suspend fun checkCredits(token: String): Credits? {
        // The finally block clears the flag on every exit path, including the caught-exception
        // return.
        _loading.value = true
        try {
            AppLog.tag(TAG)
            val response = apiService.getCredits("Bearer $token")

            // A result needs both the success flag and a non-null body. A server refusal and an
            // exception both return null, so callers cannot tell them apart.
            return if (response.isSuccess && response.data != null) {
                val credits = response.data
                AppLog.tag(TAG)

                // 更新UserRepository
                UserRepository.updateCredits(credits.leftCredits, "积分检查同步")

                credits
            } else {
                AppLog.tag(TAG)

                null
            }
        } catch (e: Exception) {
            AppLog.tag(TAG)
            return null
        } finally {
            _loading.value = false
        }
    }

    /**
     * 消耗积分（consume）
     *
     * @param userUuid 用户uuid
     * @param credits 消耗数量
     * @param transType 类型
     */
    suspend fun consumeCredits(
        userUuid: String,
        credits: Int,
        transType: String,
        recordType: String? = null
    ): Credits? {
        _loading.value = true
        try {
            AppLog.tag(TAG)

            // 获取token
            val token = UserRepository.getToken()
            // Unlike checkCredits, this method reads the token from UserRepository rather than
            // taking it as a parameter.
            if (token.isNullOrEmpty()) {
                AppLog.tag(TAG)
                return null
            }

            val request = CreditConsumeRequest(
                userUuid = userUuid,
                credits = credits,
                transType = transType,
                recordType = recordType
            )

            val response = apiService.consumeCredits("Bearer $token", request)

            return if (response.isSuccess && response.data != null) {
                val result = response.data
                AppLog.tag(TAG)

                // 更新UserRepository
                UserRepository.updateCredits(result.leftCredits, "积分消耗: -$credits ($transType)")

                result
            } else {
                AppLog.tag(TAG)

                null
            }
        } catch (e: Exception) {
            AppLog.tag(TAG)
            return null
        } finally {
            _loading.value = false
        }
    }

    suspend fun getCreditHistory(
        userUuid: String,
        page: Int = 1,
        limit: Int = 20
    ): CreditHistoryData? {
        _loading.value = true
        try {
            AppLog.tag(TAG)

            // 获取token
            val token = UserRepository.getToken()
            if (token.isNullOrEmpty()) {
                AppLog.tag(TAG)
                return null
            }

            val response =
                apiService.getCreditHistory("Bearer $token", userUuid, page, limit)

            return if (response.isSuccess && response.data != null) {
                val history = response.data
                AppLog.tag(TAG)

                history
            } else {
                AppLog.tag(TAG)

                null
            }
        } catch (e: Exception) {
            AppLog.tag(TAG)
            return null
        } finally {
            _loading.value = false
        }
    }

    /**
     * Returns true only when the balance fetch worked. The balance itself reaches callers through
     * UserRepository.
     */
    suspend fun refreshCredits(): Boolean {
        val token = UserRepository.getToken()
        if (token.isNullOrEmpty()) {
            AppLog.tag(TAG)
            return false
        }

        val credits = checkCredits(token)
        return credits != null
    }

    suspend fun refreshBalance(): Boolean = refreshCredits()

    fun recordConsumption(credits: Int, transType: String, recordType: String? = null) {
        // The key is the type, an underscore and the current millis. tryToConsumeCoins reads the
        // type back with substringBefore("_"), so "a_b" replays as "a". Two records of one type in
        // the same millisecond share a key, and the later one overwrites the earlier.
        val key = "${transType}_${System.currentTimeMillis()}"
        prefsEditor.putInt(key, credits)
        if (!recordType.isNullOrBlank()) {
            prefsEditor.putString(recordKey(key), recordType)
        }
        prefsEditor.apply()
    }

    suspend fun safeConsumeCredits(
        requiredCredits: Int,
        transType: String,
        recordType: String? = null
    ): CreditResult {

        val userUuid = UserRepository.getUserUuid()
        val token = UserRepository.getToken()

        // 未登录不请求积分，先缓存
        if (userUuid.isNullOrEmpty() || token.isNullOrEmpty()) {
            recordConsumption(requiredCredits, transType, recordType)
            return CreditResult.Idle
        }

        // 使用 consume 接口检查积分是否充足（已包含错误处理）
        val consumeResult = consumeCredits(
            userUuid = userUuid,
            credits = requiredCredits,
            transType = transType,
            recordType = recordType
        )

        if (consumeResult != null) {
            return CreditResult.Success(consumeResult.leftCredits)
        }

        // A null consume result gives no reason, so the balance is fetched to pick the outcome.
        // For example, a requirement of 5 with a balance of 3 gives InsufficientCredits(5, 3).
        // Every path that is not a success queues the spend.
        val checkResult = checkCredits(token)
        if (checkResult == null) {
            recordConsumption(requiredCredits, transType, recordType)
            return CreditResult.Failed
        }

        if (checkResult.leftCredits < requiredCredits) {
            recordConsumption(requiredCredits, transType, recordType)
            return CreditResult.InsufficientCredits(
                required = requiredCredits,
                available = checkResult.leftCredits
            )
        }

        // The balance covers the requirement but the consume still failed, so the spend is queued
        // and the result is Failed.
        recordConsumption(requiredCredits, transType, recordType)
        return CreditResult.Failed
    }

    suspend fun tryToConsumeCoins() {
        // Loops over the snapshot map from preferences.all. Removals made through the editor only
        // take effect at the apply() after the loop.
        preferences.all.forEach { (key, value) ->
            if (key.endsWith(RECORD_TYPE_SUFFIX)) {
                return@forEach
            }
            val type = key.substringBefore("_")
            if (value is Int) {
                val recordType = preferences.getString(recordKey(key), null)
                // With no user, the entry is skipped and stays queued.
                val userUuid = UserRepository.getUserUuid() ?: return@forEach
                val result = consumeCredits(userUuid, value, type, recordType)
                // Failed entries stay for the next call. Each consumeCredits call toggles the
                // loading flag on its own.
                if (result != null) {
                    prefsEditor.remove(key)
                    prefsEditor.remove(recordKey(key))
                }
            }
        }
        prefsEditor.apply()
        // Runs once after the loop, whether or not any entries were sent.
        refreshCredits()
    }
}

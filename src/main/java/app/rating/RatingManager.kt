/*
 * Stores the in-app rating prompt state through SPUtils and decides when the prompt may appear.
 * recordSavedCreation raises a save count, and shouldShowRatingDialog checks that count against
 * the stop flags, elapsed days and prompt count. recordRatingPrompt must run each time the dialog
 * is shown, because it writes the timestamp and count that gate the next prompt. The user-rated
 * and dismissed flags block prompting until resetRatingData removes the keys.
 */
package app.rating

import com.blankj.utilcode.util.SPUtils
import logging.AppLog

/**
 * 应用内评分管理器
 * 负责管理保存作品数量、判断是否应该显示评分弹窗以及记录用户评分状态
 */
object RatingManager {

    const val TAG = "RatingManager"

    const val KEY_SAVED_CREATIONS_COUNT = "saved_creations_count"
    const val KEY_RATING_DIALOG_SHOWN = "rating_dialog_shown"
    const val KEY_USER_RATED = "user_rated"
    const val KEY_USER_DISMISSED_RATING = "user_dismissed_rating" // 用户关闭了评分弹窗
    const val KEY_LAST_RATING_PROMPT_TIME = "last_rating_prompt_time"

    // 保存作品数量阈值
    const val MIN_CREATIONS_FOR_PROMPT = 3

    // 再次提醒的间隔时间（7天）
    const val DAYS_BETWEEN_PROMPTS = 7

    // 最大提醒次数
    const val MAX_PROMPT_COUNT = 3

    // 初始值
    private const val INITIAL_COUNT = 0

    /**
     * 获取保存作品数量
     */
    fun getSavedCreationsCount(): Int {
        return SPUtils.getInstance().getInt(KEY_SAVED_CREATIONS_COUNT, INITIAL_COUNT)
    }

    /**
     * 检查用户是否已评分
     */
    fun isUserRated(): Boolean {
        return SPUtils.getInstance().getBoolean(KEY_USER_RATED, false)
    }

    /**
     * 检查用户是否已关闭评分弹窗
     */
    fun isUserDismissedRating(): Boolean {
        return SPUtils.getInstance().getBoolean(KEY_USER_DISMISSED_RATING, false)
    }

    /**
     * 获取评分提醒次数
     */
    fun getRatingPromptCount(): Int {
        // The prompt count uses a literal key rather than a constant; recordRatingPrompt and
        // resetRatingData repeat the same literal, so all three must change together.
        return SPUtils.getInstance().getInt("rating_prompt_count", INITIAL_COUNT)
    }

    /**
     * 检查是否已经过了建议的间隔时间
     */
    fun isRatingPromptDue(): Boolean {
        val lastPromptTime = SPUtils.getInstance().getLong(KEY_LAST_RATING_PROMPT_TIME, 0L)
        // A stored 0 means no prompt was ever recorded, so the first prompt is due at once.
        if (lastPromptTime == 0L) {
            return true
        }

        val currentTime = System.currentTimeMillis()
        // Integer division by 86,400,000 ms floors to whole days: 6.9 days gives 6 and is not due,
        // while 7.0 days gives 7 and is due.
        val daysSinceLastPrompt = (currentTime - lastPromptTime) / (24 * 60 * 60 * 1000)
        return daysSinceLastPrompt >= DAYS_BETWEEN_PROMPTS
    }

    /**
     * 判断是否应该弹出评分提示
     * 需同时满足：用户未评分、未关闭过评分弹窗、保存作品数量达到阈值（3个）、
     * 距离上次提醒已满7天、提醒次数未达上限
     */
    fun shouldShowRatingDialog(): Boolean {
        // Conditions are tested in order and the first match returns false, so a rated or
        // dismissed user never reaches the count or time reads.
        when {
            isUserRated() -> {
                // 用户已评分，不再提醒
                AppLog.tag(TAG)
                return false
            }
            isUserDismissedRating() -> {
                // 用户已关闭评分弹窗，不再提醒
                AppLog.tag(TAG)
                return false
            }

            getSavedCreationsCount() < MIN_CREATIONS_FOR_PROMPT -> {
                // 保存作品数量不足
                AppLog.tag(TAG)
                return false
            }
            !isRatingPromptDue() -> {
                // 未到提醒时间
                AppLog.tag(TAG)
                return false
            }
            // The count is raised only by recordRatingPrompt, so at most three prompts occur, each
            // at least seven days after the previous one.
            getRatingPromptCount() >= MAX_PROMPT_COUNT -> {
                // 已达到最大提醒次数，不再提醒
                AppLog.tag(TAG)
                return false
            }
            else -> {
                // 满足条件，应该显示评分弹窗
                AppLog.tag(TAG)
                return true
            }
        }
    }

    /**
     * 记录已显示评分弹窗
     */
    fun recordRatingPrompt() {
        val currentTime = System.currentTimeMillis()
        // The new count is computed before writing, so the same value is both stored and reported
        // to analytics.
        val promptCount = getRatingPromptCount() + 1
        SPUtils.getInstance().apply {
            put(KEY_RATING_DIALOG_SHOWN, true)
            put(KEY_LAST_RATING_PROMPT_TIME, currentTime)
            put("rating_prompt_count", promptCount)
        }
        AppLog.tag(TAG)

        // 埋点：评分弹窗展示
        RatingAnalytics.trackRatingDialogShown(promptCount)
    }

    /**
     * 记录用户已评分
     */
    fun recordUserRated() {
        // Once this flag is set, shouldShowRatingDialog returns false at its first check; only
        // resetRatingData clears it.
        SPUtils.getInstance().put(KEY_USER_RATED, true)
        AppLog.tag(TAG)

        // 埋点：用户给5星好评
        RatingAnalytics.trackUserRated5Stars()
    }

    /**
     * 记录用户关闭了评分弹窗
     */
    fun recordUserDismissed() {
        SPUtils.getInstance().put(KEY_USER_DISMISSED_RATING, true)
        AppLog.tag(TAG)

        // 埋点：用户关闭评分弹窗
        RatingAnalytics.trackUserDismissedRating()
    }

    /**
     * 记录保存作品
     * @param pageFrom 当前页面来源
     */
    fun recordSavedCreation(pageFrom:String) {
        // Only an exact, case-sensitive match on make raises the count; any other page leaves it
        // unchanged and sends no event.
        if(pageFrom == "make") {
            val newCount = getSavedCreationsCount() + 1
            SPUtils.getInstance().put(KEY_SAVED_CREATIONS_COUNT, newCount)
            AppLog.tag(TAG)

            // 埋点：保存作品事件
            RatingAnalytics.trackCreationSaved(newCount)
        }else{
            // 非生成页保存的图像不计入保存数量统计
            AppLog.tag(TAG)
        }
    }

    /**
     * 重置数据
     */
    fun resetRatingData() {
        // After removal each getter falls back to its default (count 0, flags false, time 0), so
        // prompting starts over as for a new user.
        SPUtils.getInstance().apply {
            remove(KEY_SAVED_CREATIONS_COUNT)
            remove(KEY_RATING_DIALOG_SHOWN)
            remove(KEY_USER_RATED)
            remove(KEY_USER_DISMISSED_RATING)
            remove(KEY_LAST_RATING_PROMPT_TIME)
            remove("rating_prompt_count")
        }
        AppLog.tag(TAG)
    }

    /**
     * 获取调试信息
     */
    fun getDebugState(): String {
        // Only reads state, including a call to shouldShowRatingDialog, so building the string
        // changes nothing; the prompt time appears as raw epoch milliseconds, or 0 if never
        // prompted.
        return """
            === 评分管理器状态 ===
            保存作品数量: ${getSavedCreationsCount()}
            已评分: ${isUserRated()}
            已拒绝评分: ${isUserDismissedRating()}
            提示次数: ${getRatingPromptCount()}
            上次提示时间: ${
            SPUtils.getInstance().getLong(KEY_LAST_RATING_PROMPT_TIME, 0L)
        }
            应该显示弹窗: ${shouldShowRatingDialog()}
        """.trimIndent() + "\n"
    }
}

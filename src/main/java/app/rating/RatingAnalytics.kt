/*
 * Reports rating-prompt and feedback events through AnalyticsManager.trackNamedEvent, with each
 * method pairing one event-name constant with a small parameter map. Callers pass at most a count
 * or some problem labels. Every other parameter is a fixed string, so each event carries the same
 * source value on every call. RatingManager sends the save, prompt-shown, five-star and dismissed
 * events from its record methods.
 */
package app.rating

import com.cynorel.faceflare.analytics.AnalyticsManager

/**
 * 评分功能埋点统计
 */
object RatingAnalytics {

    // 事件名称常量
    private const val EVENT_CREATION_SAVED = "creation_saved"
    private const val EVENT_RATING_DIALOG_SHOWN = "rating_dialog_shown"
    private const val EVENT_USER_FEEDBACK_SUBMITTED = "user_feedback_submitted"
    private const val EVENT_RECOMMEND_FACEPIKA = "recommend_facepika"
    private const val EVENT_USER_RATED_5_STARS = "user_rated_5_stars"
    private const val EVENT_USER_RATED_1_4_STARS = "user_rated_1_4_stars"
    private const val EVENT_USER_DISMISSED_RATING = "user_dismissed_rating"
    private const val EVENT_FEEDBACK_PROBLEM_SELECTED = "feedback_problem_selected"

    /**
     * 保存作品事件
     * @param totalCount 当前累计保存作品数量
     */
    fun trackCreationSaved(totalCount: Int) {
        // totalCount is the total after the increment in RatingManager.recordSavedCreation, so the
        // first counted save reports 1; source is always make_result.
        AnalyticsManager.trackNamedEvent(
            EVENT_CREATION_SAVED,
            mapOf(
                "total_count" to totalCount,
                "source" to "make_result"
            )
        )
    }

    /**
     * 评分弹窗展示事件
     * @param promptCount 弹窗展示次数
     */
    fun trackRatingDialogShown(promptCount: Int) {
        // promptCount is the value already stored for this display, so the first prompt reports 1
        // and the third reports 3.
        AnalyticsManager.trackNamedEvent(
            EVENT_RATING_DIALOG_SHOWN,
            mapOf(
                "prompt_count" to promptCount,
                "trigger_condition" to "saved_creations"
            )
        )
    }

    /**
     * 反馈问题提交事件
     * @param problems 选择的问题列表
     */
    fun trackUserFeedbackSubmitted(problems: List<String>) {
        // The labels are flattened into one comma-joined string, e.g. [crash, slow] becomes
        // crash,slow with problem_count 2; the count is sent separately because a label that holds
        // a comma would split wrongly when read back.
        AnalyticsManager.trackNamedEvent(
            EVENT_USER_FEEDBACK_SUBMITTED,
            mapOf(
                "problems" to problems.joinToString(","),
                "feedback_source" to "auto_prompt",
                "problem_count" to problems.size
            )
        )
    }

    /**
     * 用户点击"推荐Facepika"事件
     */
    fun trackRecommendFacepika() {
        // The share_url parameter is a constant and is the same on every call.
        AnalyticsManager.trackNamedEvent(
            EVENT_RECOMMEND_FACEPIKA,
            mapOf(
                "share_url" to "https://app.example/"
            )
        )
    }

    /**
     * 反馈问题选择事件
     * @param problem 选择的问题类型
     */
    fun trackFeedbackProblemSelected(problem: String) {
        AnalyticsManager.trackNamedEvent(
            EVENT_FEEDBACK_PROBLEM_SELECTED,
            mapOf(
                "problem_type" to problem,
                "feedback_source" to "auto_prompt"
            )
        )
    }

    /**
     * 用户给5星好评埋点
     */
    fun trackUserRated5Stars() {
        AnalyticsManager.trackNamedEvent(
            EVENT_USER_RATED_5_STARS,
            mapOf(
                "rating_source" to "auto_prompt"
            )
        )
    }

    /**
     * 用户给1-4星差评埋点
     */
    fun trackUserRated1To4Stars() {
        AnalyticsManager.trackNamedEvent(
            EVENT_USER_RATED_1_4_STARS,
            mapOf(
                "rating_source" to "auto_prompt"
            )
        )
    }

    /**
     * 用户关闭了评分弹窗事件
     */
    fun trackUserDismissedRating() {
        AnalyticsManager.trackNamedEvent(
            EVENT_USER_DISMISSED_RATING,
            mapOf(
                "rating_source" to "auto_prompt"
            )
        )
    }
}

/*
 * Builds parameter maps for the face-swap start, cancel, complete and failed analytics events and
 * sends each one through AnalyticsManager.trackNamedEvent. reportStart records the start time that
 * cancel and complete subtract to get cost_time, so it must run first on the same instance;
 * otherwise cost_time counts from zero. Cancel, complete and failed share addCommonParams for the
 * media type, the template fields and the source, which repeats the start event's type mapping.
 */
package com.cynorel.faceflare.make.newmake

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.cynorel.faceflare.analytics.AnalyticsManager
import com.cynorel.faceflare.analytics.make.MakeBasicVariable
import com.cynorel.faceflare.utils.MediaTypeChecker

class FaceSwapAnalytics(
    private val context: Context,
    private val contentResolver: ContentResolver
    ) {
    // 成员变量
    private var startTime: Long = 0

    // --- 上报方法实现 ---

    /**
     * 1. MVP替换开始 (face_swap_start)
     */
    fun reportStart(targetUri: Uri, type: Int, fromTemplate: Boolean) {
        // Shared with reportCancel and reportComplete, which measure cost_time in milliseconds
        // from this value.
        startTime = System.currentTimeMillis()

        val params = mutableMapOf<String, Any>()

        // 获取 file_type (视频/图片)
        val mediaType = MediaTypeChecker.getMediaType(context, targetUri)
        // Any other result, including an unrecognised type, is reported as photo.
        params["file_type"] = if (mediaType == "Video") "video" else "photo"

        // 计算 file_from 和 template_type
        if (fromTemplate) { // 来自Template
            params["file_from"] = "template"
            // For example, type 0 gives free, 2 gives paid, and 5 or any negative value gives pro.
            params["template_type"] = when {
                type == 0 -> "free"    // 0是free
                type in 1..2 -> "paid" // 1-2是paid
                else -> "pro"          // 其他是pro
            }
        } else { // 来自Custom (自选模板)
            params["file_from"] = "custom"
            params["template_type"] = "custom"
        }

        AnalyticsManager.trackNamedEvent("face_swap_start", params)
    }

    /**
     * 2. Template参数统一处理逻辑 (用于 complete、cancel 和 failed)
     */
    private fun addCommonParams(targetUri: Uri, type: Int, fromTemplate: Boolean, params: MutableMap<String, Any>) {
        // file_type
        val mediaType = MediaTypeChecker.getMediaType(context, targetUri)
        params["file_type"] = if (mediaType == "Video") "video" else "photo"

        // template_uuid, template_name
        params["template_uuid"] = MakeBasicVariable.lastFileType
        params["template_name"] = MakeBasicVariable.lastFileName

        // file_from, template_type
        if (fromTemplate) { // 来自Template
            params["file_from"] = "template"
            // 0为free, 1-2为paid
            val templateTypeStr = when {
                type == 0 -> "free"
                type in 1..2 -> "paid"
                else -> "pro"
            }
            params["template_type"] = templateTypeStr
        } else { // 来自Custom
            params["file_from"] = "custom"
            params["template_type"] = "custom" // Custom时 template_type 为 custom
        }
    }

    /**
     * 3. MVP替换取消 (face_swap_cancel) - 需要额外的进度和耗时
     */
    fun reportCancel(targetUri: Uri, type: Int, fromTemplate: Boolean, progress: Float) {
        val params = mutableMapOf<String, Any>()
        // After the shared fields, progress is sent as a whole percent truncated toward zero, so
        // 0.5 becomes 50 and 0.999 becomes 99.
        addCommonParams(targetUri, type, fromTemplate, params)

        // progress (进度，Int类型，如 80)
        params["progress"] = (progress * 100).toInt()

        // cost_time (耗时，单位毫秒 ms)
        val costTime = System.currentTimeMillis() - startTime
        params["cost_time"] = costTime

        AnalyticsManager.trackNamedEvent("face_swap_cancel", params)
    }

    /**
     * 4. MVP替换完成 (face_swap_complete) - 需要额外的 record_type 和耗时
     */
    fun reportComplete(targetUri: Uri?, type: Int, fromTemplate: Boolean, recordType: String) {
        val params = mutableMapOf<String, Any>()
        // With a null Uri the event carries only record_type and cost_time, without file_type,
        // template fields or file_from.
        if (targetUri != null) {
            addCommonParams(targetUri, type, fromTemplate, params)
        }

        // record_type
        params["record_type"] = recordType

        // cost_time (耗时，单位毫秒 ms)
        val costTime = System.currentTimeMillis() - startTime
        params["cost_time"] = costTime

        AnalyticsManager.trackNamedEvent("face_swap_complete", params)
    }

    /**
     * 5. MVP替换失败 (face_swap_failed) - 需要额外的 fail_reason
     */
    fun reportFailed(targetUri: Uri, type: Int, fromTemplate: Boolean, failReason: String) {
        val params = mutableMapOf<String, Any>()
        // Unlike cancel and complete, no cost_time is sent, so this event does not rely on
        // reportStart having run.
        addCommonParams(targetUri, type, fromTemplate, params)

        // fail_reason (失败原因)
        params["fail_reason"] = failReason

        AnalyticsManager.trackNamedEvent("face_swap_failed", params)
    }
}

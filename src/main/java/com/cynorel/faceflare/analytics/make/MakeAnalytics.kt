package com.cynorel.faceflare.analytics.make

import android.net.Uri
import com.cynorel.App
import com.cynorel.faceflare.analytics.AnalyticsManager
import com.cynorel.faceflare.data.repository.CreationRecordRepository
import com.cynorel.faceflare.utils.MediaTypeChecker

/** What a make was made from (a template's uuid and name, or the target's type) and its report once it succeeds. */
object MakeAnalytics {
    private var sourceId = ""
    private var sourceName = ""

    fun setSourceId(id: String) { sourceId = id }

    fun setSourceName(name: String) { sourceName = name }

    /** "video" or "photo" for a target, null without one. */
    fun getSourceType(uri: Uri?): String? =
        uri?.let { if (MediaTypeChecker.getMediaType(App.app, it) == "Video") "video" else "photo" }

    /** A finished make: the analytics event, and the creation record on the backend. */
    suspend fun reportMake(makeType: String, templateUuid: String?) {
        AnalyticsManager.trackNamedEvent("make_success", mapOf("record_type" to makeType, "source_id" to sourceId,
            "source_name" to sourceName, "template_uuid" to templateUuid))
        CreationRecordRepository.reportCreationSuccess(makeType, templateUuid)
    }
}

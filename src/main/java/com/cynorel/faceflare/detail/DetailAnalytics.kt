/*
 * Builds and sends analytics events for the creation detail page through
 * AnalyticsManager.trackNamedEvent. The face swap click event works out its file type, source and
 * template tier from whether a template is selected, and uses the pending media when none is. It
 * reads the current balance from UserManager at call time. The page-show event includes only the
 * parameters that apply, and the two gallery events carry none.
 */
package com.cynorel.faceflare.detail

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.cynorel.faceflare.analytics.AnalyticsManager
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.utils.MediaTypeChecker

/**
 * Analytics helper for the creation detail page
 */
class DetailAnalytics(
    private val context: Context,
    private val contentResolver: ContentResolver
) {
    /**
     * 埋点 face_swap_click
     */
    fun trackFaceSwapClick(
        selectedTemplateId: String?,
        selectedTemplateMediaType: String?,
        selectedTemplateCredits: Int,
        selectedTemplatePricing: String?,
        pendingMediaUri: Uri?,
        pendingMediaIsVideo: Boolean,
        requiredCredits: Int
    ) {
        // file_type
        val fileType = if (selectedTemplateId != null) {
            // With a template selected, only an exact "video" media type counts as video; null or
            // any other value reports "photo".
            if (selectedTemplateMediaType == "video") "video" else "photo"
        } else {
            // Without a template, MediaTypeChecker decides from the pending URI, and a null URI is
            // reported as "photo".
            if (pendingMediaUri != null && MediaTypeChecker.isVideo(pendingMediaUri)) "video" else "photo"
        }
        
        // file_from
        val fileFrom = if (selectedTemplateId != null) "template" else "custom"
        
        // template_type
        val templateType = if (selectedTemplateId != null) {
            // Zero credits is checked before pricing, so a template with 0 credits and "vip"
            // pricing reports "free". Only a nonzero cost with "vip" reports "pro", and any other
            // pricing, null included, reports "paid".
            if (selectedTemplateCredits == 0) {
                "free"
            } else if (selectedTemplatePricing == "vip") {
                "pro"
            } else {
                "paid"
            }
        } else {
            "custom"
        }
        
        // currentCoins
        val currentCoins = UserManager.quota
        
        // file_coins is the requiredCredits passed in by the caller, while current_coins is the
        // quota read just above.
        AnalyticsManager.trackNamedEvent(
            eventName = "face_swap_click",
            parameters = mapOf(
                "file_type" to fileType,
                "file_from" to fileFrom,
                "template_type" to templateType,
                "file_coins" to requiredCredits,
                "current_coins" to currentCoins
            )
        )
    }
    
    /**
     * 埋点 gallery_add_start_change
     */
    fun trackGalleryAddStartChange() {
        // Sent with no parameters, like gallery_add_start below.
        AnalyticsManager.trackNamedEvent(eventName = "gallery_add_start_change")
    }
    
    /**
     * 埋点 gallery_add_start
     */
    fun trackGalleryAddStart() {
        AnalyticsManager.trackNamedEvent(eventName = "gallery_add_start")
    }
    
    /**
     * 埋点 page_show_creation_detail
     */
    fun trackCreationDetailPage(
        pageFrom: String?,
        templateName: String?
    ) {
        // Keys are added only when their values exist, so a null pageFrom with no qualifying name
        // sends an empty map.
        val params = mutableMapOf<String, String>()
        
        // pageFrom
        pageFrom?.let {
            params["page_from"] = it
        }
        
        // template_name
        // condition：pageFrom == random_temp / pageFrom == all_temp
        if (templateName != null && (pageFrom == "random_temp" || pageFrom == "all_temp")) {
            // template_name is kept only for these two list sources. For example, pageFrom
            // "all_temp" with a name adds it, while any other pageFrom with the same name does
            // not.
            params["template_name"] = templateName
        }
        
        AnalyticsManager.trackNamedEvent(
            eventName = "page_show_creation_detail",
            parameters = params
        )
    }
}

package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName as c_2
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Template(
    val uuid: String? = null,
    val name: String? = null,
    val description: String? = null,
    @c_2("thumbnail_url")
    val thumbnailUrl: String? = null,
    @c_2("is_active")
    val isActive: Boolean? = null,
    @c_2("created_at")
    val createdAt: String? = null,
    @c_2("updated_at")
    val updatedAt: String? = null,
    @c_2("order_index")
    val orderIndex: Int = 0,
    @c_2("category_uuid")
    val categoryUuid: String? = null,
    val category: TemplateCategory? = null,
    @c_2("template_type")
    val templateType: String = "image",
    @c_2("pricing_type")
    val pricingType: String = "free",
    @c_2("credits_required")
    val creditsRequired: Int = 0,
    @c_2("template_file_url")
    val templateFileUrl: String? = null,
    val params: Map<String, Any> = emptyMap(),
    @c_2("restrict_aspect_ratio")
    val restrictAspectRatio: Boolean = false,
    val metadata: Map<String, Any> = emptyMap(),
    @c_2("creator_uuid")
    val creatorUuid: String? = null,
    @c_2("static_thumbnail_url")
    val staticThumbnailUrl: String? = null,
    val creator: Creator? = null
): Serializable

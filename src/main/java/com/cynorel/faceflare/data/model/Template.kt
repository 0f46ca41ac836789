/*
 * Holds one template as read from JSON. @SerializedName maps the snake_case keys onto camelCase
 * properties, and the nested category and creator objects are parsed into their own models.
 * Implementing Serializable lets an instance be written with Java serialization, which also needs
 * every nested value to be serializable.
 */
package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Template(
    val uuid: String? = null,
    val name: String? = null,
    val description: String? = null,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String? = null,
    @SerializedName("is_active")
    val isActive: Boolean? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    @SerializedName("order_index")
    val orderIndex: Int = 0,
    @SerializedName("category_uuid")
    val categoryUuid: String? = null,
    val category: TemplateCategory? = null,
    @SerializedName("template_type")
    val templateType: String = "image",
    @SerializedName("pricing_type")
    val pricingType: String = "free",
    @SerializedName("credits_required")
    val creditsRequired: Int = 0,
    @SerializedName("template_file_url")
    val templateFileUrl: String? = null,
    val params: Map<String, Any> = emptyMap(),
    @SerializedName("restrict_aspect_ratio")
    val restrictAspectRatio: Boolean = false,
    val metadata: Map<String, Any> = emptyMap(),
    @SerializedName("creator_uuid")
    val creatorUuid: String? = null,
    @SerializedName("static_thumbnail_url")
    val staticThumbnailUrl: String? = null,
    val creator: Creator? = null
): Serializable

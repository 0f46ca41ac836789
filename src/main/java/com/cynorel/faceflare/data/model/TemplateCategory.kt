package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName as c_2
import androidx.annotation.Keep
import java.io.Serializable

// Template Category Model
@Keep
data class TemplateCategory(
    val uuid: String,
    val name: String,
    val description: String? = null,
    @c_2("thumbnail_url")
    val thumbnailUrl: String? = null,
    @c_2("is_active")
    val isActive: Boolean = true,
    @c_2("order_index")
    val orderIndex: Int = 0,
    @c_2("created_at")
    val createdAt: String? = null,
    @c_2("updated_at")
    val updatedAt: String? = null
): Serializable

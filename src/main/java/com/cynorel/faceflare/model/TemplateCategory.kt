/*
 * Category tag; isSelected defaults false, and equality compares all three fields.
 */
package com.cynorel.faceflare.model

import androidx.annotation.Keep

@Keep
data class TemplateCategory(
    val id: String,
    val name: String,
    val isSelected: Boolean = false
)

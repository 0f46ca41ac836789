/*
 * Links a category and its index to an optional template list.
 */
package com.cynorel.faceflare.main.home

import com.cynorel.faceflare.data.model.Template

data class CategoryTemplatePair(
    val index: Int,
    val category: String,
    val templates: List<Template>?,
)

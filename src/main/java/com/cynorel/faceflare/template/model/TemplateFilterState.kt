/*
 * Holds the template list filters; only isActive starts with a value, true, and the rest are
 * unset.
 */
package com.cynorel.faceflare.template.model

import androidx.annotation.Keep

@Keep
data class TemplateFilterState(
    val categoryUuid: String? = null,
    val templateType: String? = null,
    val pricingType: String? = null,
    val isActive: Boolean? = true
)

/*
 * Holds one immutable snapshot of the template screen: loading flag, templates, categories, an
 * optional error message and the filters in force. Its defaults describe an empty, idle screen.
 */
package com.cynorel.faceflare.template.model

import androidx.annotation.Keep
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.data.model.TemplateCategory

@Keep
data class TemplateUiState(
    val isLoading: Boolean = false,
    val templates: List<Template> = emptyList(),
    val categories: List<TemplateCategory> = emptyList(),
    val error: String? = null,
    val filterState: TemplateFilterState = TemplateFilterState()
)

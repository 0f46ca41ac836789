/*
 * Template record with its categories; likes and downloads default to zero when omitted.
 */
package com.cynorel.faceflare.model

import androidx.annotation.Keep

@Keep
data class Template(
    val id: String,
    val name: String,
    val description: String,
    val imageUrl: String,
    val categories: List<TemplateCategory>,
    val likes: Int = 0,
    val downloads: Int = 0
)

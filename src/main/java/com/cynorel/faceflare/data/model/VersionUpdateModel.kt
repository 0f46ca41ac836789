/*
 * Holds version update details; every field except the notes list may be null.
 */
package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class VersionUpdateModel(
    val versionName: String?,
    val versionCode: Int?,
    val notes: List<String>,
    val isForce: Boolean?
)

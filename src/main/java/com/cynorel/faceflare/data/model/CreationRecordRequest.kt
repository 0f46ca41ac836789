package com.cynorel.faceflare.data.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Creation record request
 */
@Keep
data class CreationRecordRequest(
    @SerializedName("record_type")
    val recordType: String,  
    @SerializedName("template_uuid")
    val templateUuid: String? = null
)

package com.cynorel.faceflare.data.model

import aj.c_2
import androidx.annotation.Keep

/**
 * Creation record request
 */
@Keep
data class CreationRecordRequest(
    @c_2("record_type")
    val recordType: String,  
    @c_2("template_uuid")
    val templateUuid: String? = null
)

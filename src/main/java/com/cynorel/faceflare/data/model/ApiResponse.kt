package com.cynorel.faceflare.data.model

import androidx.annotation.Keep

@Keep
data class ApiResponse<T>(
    val code: Int,
    val msg: String,
    val data: T?
) {
    /**
     * Both 200 and 0 count as success; data may still be null.
     */
    val isSuccess: Boolean
        get() = code == 200 || code == 0
    val isFail: Boolean
        @JvmName("getIsFail") get() = !isSuccess
    /** Callers use both forms, the property and isFail(). */
    fun isFail(): Boolean = !isSuccess
}

/*
 * Carries a failed API result's code and msg as an exception, and reports msg as its message.
 */
package com.cynorel.faceflare.data.api

import com.cynorel.faceflare.data.model.ApiResponse

class ApiException(
    val code: Int? = -1,
    val msg: String? = "",
    val status: Boolean = false
) : Exception() {

    override val message: String?
        get() = msg

    constructor(result: ApiResponse<*>) : this(
        code = result.code,
        msg = result.msg?.ifBlank { ""} ?: "",
        status = false
    )

    override fun toString(): String {
        return "ApiException(code=$code, msg=$msg, status=$status)"
    }
}

package com.cynorel.faceflare.data.model

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Answer of GET /api/v1/remote-config: `{success, configs: {<type>: {data: {...}}}}`.
 */
@Keep
data class RemoteConfig(
    @SerializedName("success") val isValid: Boolean = false,
    val configs: Map<String, ConfigEntry>? = null
)

/**
 * One remote-config entry; its settings are the JSON object under "data".
 */
@Keep
data class ConfigEntry(
    @SerializedName("data") val json: JsonObject? = null
) {
    /** The same settings as [json], as a plain element. */
    val value: JsonElement? get() = json

    /** Whether the entry carries settings; only logged. */
    fun validate(): Boolean = json != null
}

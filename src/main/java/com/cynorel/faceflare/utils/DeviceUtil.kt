/*
 * Returns a per-install device ID. It uses the value cached through SPUtils if there is one;
 * otherwise ANDROID_ID, unless it is blank or matches one rejected fixed value; otherwise a random
 * UUID. The chosen value is stored, so later calls return the same string.
 */
package com.cynorel.faceflare.utils

import android.content.Context
import android.provider.Settings
import com.blankj.utilcode.util.SPUtils
import java.util.Locale
import java.util.UUID

object DeviceUtil {
    fun getDeviceId(context: Context): String {
        val cached = SPUtils.getInstance().getString("device_id", null)
        if (cached != null) {
            return cached
        }

        val newId = Settings.Secure.getString(context.contentResolver, "android_id")
            ?.takeIf { it.isNotBlank() && it.lowercase(Locale.US) != "9774d56d682e549c" }
            ?: UUID.randomUUID().toString()

        SPUtils.getInstance().put("device_id", newId)
        return newId
    }
}

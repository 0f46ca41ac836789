/*
 * Runs a caller-supplied factory for an ad services manager; if the library classes are absent at
 * runtime, the NoClassDefFoundError becomes a debug log line and a null result.
 */
package app.adservices

import android.content.Context
import android.util.Log

internal object AdServicesLoader {
    /**
     * 安全地创建 manager，防止因 `uses-library` 标签缺失导致的崩溃。
     * @return 如果创建成功则返回 manager 实例，否则返回 null。
     */

    fun <T> invokeSafely(
        context: Context,
        tag: String,
        manager: (Context) -> T,
    ): T? =
        try {
            manager.invoke(context)
        } catch (e: NoClassDefFoundError) {
            Log.d(
                tag,
                "Unable to find adservices code, check manifest for uses-library tag, versionS=${SdkExtensionVersions.s31ExtensionVersion}",
            )
            null
        }
}

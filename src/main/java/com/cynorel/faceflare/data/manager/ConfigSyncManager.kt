package com.cynorel.faceflare.data.manager

import com.cynorel.faceflare.data.repository.RemoteConfigRepository
import timber.log.Timber

/**
 * Hook run by [RemoteConfigManager.fetchConfig] once the configs are fetched. The fetched map is
 * already stored and published by [RemoteConfigRepository]; this only records what arrived.
 */
object ConfigSyncManager {
    fun syncRemoteConfig() {
        Timber.tag("ConfigSyncManager").d("synced config types: ${RemoteConfigRepository.configsFlow.value.keys}")
    }
}

package com.cynorel.faceflare.data.manager

import com.cynorel.faceflare.data.repository.RemoteConfigRepository
import timber.log.Timber

/**
 * Hook run by [RemoteConfigManager.fetchConfig] after [ConfigSyncManager]. The config users
 * ([BannerManager], [NSFWConfigManager]) apply new values themselves from
 * [RemoteConfigRepository.configsFlow], so nothing more is applied here.
 */
object ConfigApplyManager {
    fun applyRemoteConfig() {
        Timber.tag("ConfigApplyManager").d("applied config types: ${RemoteConfigRepository.configsFlow.value.keys}")
    }
}

/*
 * Reports connectivity in two ways: a one-shot check of the active network and a Flow fed by
 * ConnectivityManager callbacks. The Flow registers for networks that have internet capability and
 * sends an initial state right away. After that it sends Available or Unavailable as networks
 * appear and disappear. Repeated equal states are dropped, and the callback is unregistered when
 * collection stops.
 */
package com.cynorel.faceflare.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import logging.AppLog

object NetworkMonitor {
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        if (network == null) {
            AppLog.d("[NetWorkMonitor] 无活跃网络")

            return false
        }

        val capabilities = connectivityManager.getNetworkCapabilities(network)
        if (capabilities == null) {
            AppLog.d("[NetWorkMonitor] 网络能力信息为空")

            return false
        }

        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        val isCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        val isEthernet = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)

        // Internet capability alone is not enough: the network must also use Wi-Fi, cellular or
        // Ethernet transport, so any other transport counts as not connected.
        val isConnected = hasInternet && (isWifi || isCellular || isEthernet)

        AppLog.d(
            "[NetWorkMonitor] 网络连接状态: ${
                buildString {
                    append("{")
                    append("ActiveNetwork: $network, ")
                    append("HasInternet: $hasInternet, ")
                    append("Wifi: $isWifi, ")
                    append("Cellular: $isCellular, ")
                    append("Ethernet: $isEthernet, ")
                    append("FinalResult: $isConnected")
                    append("}")
                }
            }",
        )
        return isConnected
    }
    fun observeNetwork(context: Context): Flow<ConnectionState> = callbackFlow {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val callback = object : ConnectivityManager.NetworkCallback() {
            // This tracks every matching network that is currently up. For example, with Wi-Fi and
            // cellular both available, losing Wi-Fi leaves cellular in the set and sends nothing.
            private val networks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                networks.add(network)
                // trySend does not suspend, so it can be called from the callback thread. Its
                // result is ignored.
                trySend(ConnectionState.Available)
            }

            override fun onLost(network: Network) {
                networks.remove(network)
                if (networks.isEmpty()) trySend(ConnectionState.Unavailable)
            }

            override fun onUnavailable() {
                trySend(ConnectionState.Unavailable)
            }
        }

        // 注册网络回调
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // The request limits callbacks to networks that have internet capability, so onAvailable
        // fires only for those.
        connectivityManager.registerNetworkCallback(request, callback)

        // 初始状态
        val currentNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(currentNetwork)
        // Unlike isNetworkAvailable, this initial check ignores transport type. If capabilities
        // are null, it counts as Unavailable.
        val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        trySend(if (isConnected) ConnectionState.Available else ConnectionState.Unavailable)

        // Flow 关闭时注销回调
        awaitClose {
            // Runs when the collector cancels or the channel closes, so no callback stays
            // registered after collection ends.
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }.distinctUntilChanged() // 仅在状态变化时输出
}

package com.cynorel.faceflare.utils

/**
 * Network connectivity as NetworkMonitor reports it.
 */
enum class ConnectionState { Available, Unavailable }

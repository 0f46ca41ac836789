/*
 * Models a record operation as idle, loading, success, or an error carrying a message.
 */
package com.cynorel.faceflare.data.repository

sealed class RecordState {
    object Idle : RecordState()
    object Loading : RecordState()
    object Success : RecordState()
    data class Error(val message: String) : RecordState()
}

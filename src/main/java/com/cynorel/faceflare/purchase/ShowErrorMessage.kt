/*
 * Shows the current error text as a toast when there is any.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.runtime.State
import com.cynorel.faceflare.utils.ToastHelper

private fun ShowErrorMessage(errorMessage: State<String?>) {
    // Null, empty or whitespace-only values return early, so no blank toast appears.
    val message = errorMessage.value?.takeIf { it.isNotBlank() } ?: return
    ToastHelper.show(message)
}

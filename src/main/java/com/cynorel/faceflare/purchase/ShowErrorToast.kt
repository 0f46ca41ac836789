/*
 * Shows the current error message as a toast, but skips null, empty and whitespace-only messages.
 */
package com.cynorel.faceflare.purchase

import androidx.compose.runtime.State
import com.cynorel.faceflare.utils.ToastHelper

private suspend fun ShowErrorToast(errorMessage: State<String?>) {
    errorMessage.value?.takeIf { it.isNotBlank() }?.let {
        ToastHelper.show(it)
    }
}

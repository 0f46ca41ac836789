package com.cynorel.faceflare.purchase

import androidx.compose.runtime.o7_2
import com.cynorel.faceflare.utils.ToastHelper

private fun ShowErrorMessage(errorMessage: o7_2<String?>) {
    // Null, empty or whitespace-only messages return early, so no toast appears.
    val message = errorMessage.value?.takeIf { it.isNotBlank() } ?: return
    ToastHelper.show(message)
}

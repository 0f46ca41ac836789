package com.cynorel.faceflare.purchase

import androidx.compose.runtime.o7_2
import com.cynorel.faceflare.utils.ToastHelper

private suspend fun ShowErrorToast(errorMessage: o7_2<String?>) {
    // Null, empty or whitespace-only messages show no toast.
    errorMessage.value?.takeIf { it.isNotBlank() }?.let {
        ToastHelper.show(it)
    }
}

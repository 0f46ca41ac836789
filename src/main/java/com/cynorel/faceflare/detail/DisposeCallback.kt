package com.cynorel.faceflare.detail

import androidx.compose.runtime.DisposableEffectResult
import com.cynorel.App

// onDispose effect: clears the global busy flag
class DisposeCallback : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so busy is cleared on every exit.
     */
    override fun dispose() {
        App.globalViewModel.setBusy(false)
    }
}

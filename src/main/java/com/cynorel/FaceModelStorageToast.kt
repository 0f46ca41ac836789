/*
 * Shows a long toast through the App.app context that asks the user to free storage and retry.
 */
package com.cynorel

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

class FaceModelStorageToast {
    suspend operator fun invoke(scope: CoroutineScope) {
        Toast.makeText(
            App.app,
            "Not enough storage space. Please free up some space and try again.",
            Toast.LENGTH_LONG
        ).show()
    }
}

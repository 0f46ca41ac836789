/*
 * Checks the user's credit balance before a make starts. With no token or no credit result, it
 * shows a failure toast. With enough credits, it starts the make process from the current state
 * values. Otherwise it shows an insufficient-credits dialog that opens the coin store.
 * isCheckingCredits is cleared on every exit.
 */
package com.cynorel.faceflare.detail

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.InsufficientCreditsDialog
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.data.repository.UserRepository
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.purchase.CoinStoreActivity
import com.cynorel.faceflare.utils.ToastHelper

suspend fun beginMakeCoroutine(requiredCredits: Int, activity: NewCreationDetailActivity, isSubscribed: State<Boolean>, avatarEntity: State<AvatarEntity>, tempCustomUri: State<Uri?>, detectedFaces: State<List<DetectedFace>>, coinCostToShow: State<Int>, isCheckingCredits: MutableState<Boolean>) {
    try {
        val token = UserRepository.getToken()
        if (token.isNullOrEmpty()) {
            ToastHelper.show(App.app.getString(R.string.str_get_credits_failed))
            return
        }

        // A null result means the check itself failed, which is distinct from a zero balance.
        val credits = CreditsRepository.checkCredits(token)
        if (credits == null) {
            ToastHelper.show(App.app.getString(R.string.str_get_credits_failed))
            return
        }

        // Equal counts are enough: 5 left with 5 required proceeds.
        if (credits.leftCredits >= requiredCredits) {
            // Sufficient credits, proceed
            NewCreationDetailActivity.startMakeProcessStatic(activity, avatarEntity.value, tempCustomUri.value, detectedFaces.value, coinCostToShow.value)
        } else {
            // Insufficient credits, show upgrade dialog
            val actualIsSubscribed = isSubscribed.value
            InsufficientCreditsDialog(requiredCredits = requiredCredits, currentCredits = credits.leftCredits, isSubscribed = actualIsSubscribed) { CoinStoreActivity.start(activity) }.showSafely(activity)
        }
    } finally {
        // Runs on early returns and thrown errors too, so the caller's checking flag does not stay
        // set.
        isCheckingCredits.value = false
    }
}

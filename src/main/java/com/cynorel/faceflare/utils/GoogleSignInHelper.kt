package com.cynorel.faceflare.utils

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.cynorel.faceflare.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/** Google sign-in (play-services-auth) asking for an id token for the backend's web client id. */
object GoogleSignInHelper {

    fun getSignInIntent(activity: Activity): Intent {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.google_web_client_id))
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(activity, options).signInIntent
    }

    /** The id token of the signed-in account, or the failure. */
    fun handleSignInResult(result: ActivityResult): Result<String> = runCatching {
        val account = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
        account.idToken ?: throw IllegalStateException("Google account has no id token")
    }
}

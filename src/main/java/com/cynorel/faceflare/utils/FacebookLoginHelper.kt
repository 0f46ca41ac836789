/*
 * Wraps the Facebook SDK login flow in a suspending call that yields the access token string or a
 * failure. login registers a FacebookLoginCallback tied to the coroutine's continuation on the
 * shared callbackManager, then starts the permission request. The callback resumes the coroutine
 * from onSuccess, onCancel or onError. The SDK delivers that result only after the hosting
 * activity forwards its onActivityResult to this helper's onActivityResult, so without that
 * forwarding the coroutine stays suspended.
 */
package com.cynorel.faceflare.utils

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

object FacebookLoginHelper {
    const val TAG = "FacebookLoginHelper"
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    suspend fun login(activity: Activity): Result<String> {
        return suspendCoroutine { continuation ->
            LoginManager.getInstance()
                .registerCallback(callbackManager, FacebookLoginCallback(continuation))

            LoginManager.getInstance().logInWithReadPermissions(
                activity,
                listOf("email", "public_profile")
            )
        }
    }

    fun logOut() {
        LoginManager.getInstance().logOut()
    }

    /**
     * Returns true when callbackManager handled the result, so callers can tell whether the result
     * belonged to the Facebook login.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return callbackManager.onActivityResult(requestCode, resultCode, data)
    }

}

class FacebookLoginCallback(private val continuation: Continuation<Result<String>>) :
    FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        Timber.tag(FacebookLoginHelper.TAG).d("Facebook 登录成功")
        // Only the token string is passed on; the rest of the LoginResult is dropped.
        continuation.resume(Result.success(result.accessToken.token))
    }

    override fun onCancel() {
        Timber.tag(FacebookLoginHelper.TAG).d("Facebook 登录被取消")
        continuation.resume(Result.failure(Exception("用户取消了 Facebook 登录")))
    }

    override fun onError(error: FacebookException) {
        Timber.tag(FacebookLoginHelper.TAG).d("Facebook 登录发生错误：${error.message}")
        continuation.resume(Result.failure(error))
    }
}

/*
 * Shows the face-swap demo page, then routes the user onward once it reports completion. Only the
 * onFinished callback drives navigation, through completeFaceSwapDemo.
 */
package com.cynorel.faceflare.splash

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.main.MainActivity

class NewUserGuideActivity : BaseActivity<BaseViewModel>() {

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        FaceSwapDemoPage(
            padding = padding,
            onFinished = {
                completeFaceSwapDemo()
            }
        )
    }

    fun completeFaceSwapDemo() {
        SplashManager.markFaceSwapDemoShown(this)

        // A first launch, as SplashManager reports it, goes to NewUserActivity; every other case
        // goes straight to MainActivity.
        if (SplashManager.isFirstLaunch(this)) {
            NewUserActivity.start(this)
        } else {
            MainActivity.start(this)
        }

        // Finishing after the new activity starts takes the guide off the back stack, so pressing
        // Back from the next screen does not reopen the demo.
        finish()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(
                Intent(context, NewUserGuideActivity::class.java)
            )
        }
    }
}

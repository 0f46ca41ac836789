/*
 * Declares an activity whose Compose page adds no content inside the base layout's box.
 */
package com.cynorel.faceflare.splash

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel

class SplashThreeRichTemplateActivity : BaseActivity<BaseViewModel>() {

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
    }

    companion object {

        /**
         * Takes an Activity rather than a Context, so the launch always runs inside an existing
         * task. The explicit intent carries no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    SplashThreeRichTemplateActivity::class.java
                )
            )
        }
    }
}

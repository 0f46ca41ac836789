/*
 * Shows one shared modal loading indicator with a message that can be updated, built on a
 * Compose-based dialog fragment. The companion creates a single LoadingDialog on first use and
 * sends every show and dismiss through it. If show is called while that dialog is attached, only
 * the message state changes and the visible content redraws. Showing is tried only while the
 * fragment manager can still commit, and errors from showing or dismissing are caught and dropped.
 */
package com.cynorel.faceflare.base.dialog

import android.os.Bundle
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.dialog.base.BaseComposeDialog
import ui.components.FLText
import ui.theme.TextStyles

class LoadingDialog : BaseComposeDialog() {
    /**
     * Compose state, so a new text recomposes loading() while the dialog is attached. The instance
     * is shared, so the value stays between shows until show sets it again.
     */
    private var loadingText: String by mutableStateOf("loading...")

    override fun onDialogViewCreated(savedInstanceState: Bundle?) {
        super.onDialogViewCreated(savedInstanceState)
        // The content is set each time the dialog view is created, so a rebuilt view shows the
        // spinner and the current loadingText.
        setComposeContent {
            loading()
        }
    }

    @Composable
    fun loading() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Spacer(modifier = Modifier.height(8.dp))
                FLText(text = loadingText, style = TextStyles.style6.copy(fontSize = 12.sp))
            }
        }
    }

    @Composable
    fun dotLoading(modifier: Modifier = Modifier) {
        val infiniteTransition = rememberInfiniteTransition(label = "dot")

        // Alpha goes from 0.2 to 1 in 500 ms and then back, so one full pulse takes 1000 ms.
        val dotAlpha by infiniteTransition.animateFloat(
            initialValue = 0.2f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(500, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "dotAlpha"
        )

        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // All three dots read the same dotAlpha, so they fade together, not in turn.
            repeat(3) {
                // Padding comes before background, so of the 10 dp box only the inner 10 - 2×4 = 2
                // dp circle is painted.
                Box(
                    modifier = Modifier
                        .width(10.dp)
                        .height(10.dp)
                        .padding(4.dp)
                        .background(
                            color = Color.Black.copy(alpha = dotAlpha),
                            shape = CircleShape
                        )
                )
            }
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still get one instance.
         */
        private val instanceHolder = lazy { LoadingDialog.createInstance() }

        private fun createInstance(): LoadingDialog {
            return LoadingDialog()
        }

        fun getInstance(): LoadingDialog {
            return instanceHolder.value
        }

        fun dismiss() {
            if (getInstance().isAdded || getInstance().isVisible) {
                runCatching {
                    getInstance().dismissAllowingStateLoss()
                }
            }
        }

        fun show(activity: BaseActivity<*>, text: String) {
            // An attached dialog is only updated in place, so the same fragment is never added
            // twice.
            if (getInstance().isAdded || getInstance().isVisible) {
                getInstance().loadingText = text
                return
            }

            val fm = activity.supportFragmentManager
            // Showing is skipped once the state is saved or the activity is finishing
            if (!fm.isStateSaved && !activity.isFinishing) {
                getInstance().loadingText = text
                // An exception from showSafely is swallowed, and the dialog simply stays hidden.
                runCatching {
                    getInstance().showSafely(activity)
                }
            }
        }
    }
}

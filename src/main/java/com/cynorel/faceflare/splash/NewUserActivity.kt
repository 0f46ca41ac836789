/*
 * Shows a first-run welcome screen: app icon, welcome text, slogan, and a continue button that
 * opens the main screen and closes this one. A legal line at the bottom has two tappable links
 * that open terms and privacy pages in a browser. On first composition a flag shows a confetti
 * overlay for 3000 ms. The overlay builds its particles once and redraws them on a Canvas while an
 * Animatable runs from 0 to 1 over the same 3000 ms. drawConfettiItem turns that progress into
 * each particle's position and fading alpha.
 */
package com.cynorel.faceflare.splash

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.main.MainActivity
import com.cynorel.faceflare.utils.BrowserOpener
import app.navigation.NoRippleButton as FLButton
import ui.components.FLIcon
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import kotlin.random.Random
import kotlinx.coroutines.delay

class NewUserActivity : BaseActivity<BaseViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NewUserActivity::class.java))
        }
    }

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        // A plain remember, so the flag and the effect below start over if the activity is
        // recreated.
        var showConfetti by remember { mutableStateOf(false) }

        // Keyed on Unit, so it runs once per entry into composition. The 3000 ms delay matches the
        // tween in ConfettiAnimation, so the overlay is removed about when its animation ends.
        // Leaving composition cancels the coroutine.
        LaunchedEffect(Unit) {
            showConfetti = true
            delay(3000)
            showConfetti = false
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            FLIcon(
                modifier = Modifier.size(96.dp),
                resId = R.mipmap.ic_launcher,
                contentDescription = "Beauto"
            )

            Spacer(modifier = Modifier.height(16.dp))

            FLText(
                text = stringResource(R.string.str_welcome_to_face_flare),
                style = TextStyles.body.copy(fontSize = 24.sp)
            )

            Spacer(modifier = Modifier.height(12.dp))

            FLText(
                text = stringResource(R.string.str_slogan),
                style = TextStyles.body.copy(color = ColorPalette.textSecondary)
            )

            Spacer(modifier = Modifier.height(50.dp))

            // finish() runs after starting the main screen, so back does not return to this
            // welcome page.
            FLButton(
                onClick = {
                    MainActivity.start(this@NewUserActivity)
                    finish()
                },
                modifier = Modifier.height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ColorPalette.primary
                )
            ) {
                FLText(text = stringResource(R.string.str_continue))
            }
        }

        // Gets this BoxScope so it can pin itself to the bottom of the page box, apart from the
        // centred Column.
        PrivacyAgreementText(
            this,
            padding,
            onUserAgreement = { BrowserOpener.openTermsOfService(this@NewUserActivity) },
            onPrivacyPolicy = { BrowserOpener.openPrivacyPolicy(this@NewUserActivity) }
        )

        // Composed last in the box, so the confetti draws above the column and the legal text.
        // Dropping it disposes its Animatable.
        if (showConfetti) {
            ConfettiAnimation()
        }
    }

    @Composable
    private fun ConfettiAnimation() {
        // (0..50) is inclusive, giving 51 particles, and remember keeps their random values fixed
        // while the overlay lives. Since nextFloat is in [0,1): startX falls in 0.3 to 0.7 of the
        // width, startY 1 is the bottom edge, size runs from 20 up to 60 px, speedX lies in -1.5
        // to 1.5, and speedY in -2.5 to -1.5 (upward).
        val confetti = remember {
            (0..50).map {
                ConfettiItem(
                    color = listOf(
                        Color(0xFFFF6B6B),
                        Color(0xFF4ECDC4),
                        Color(0xFF45B7D1),
                        Color(0xFF96CEB4),
                        Color(0xFFFECA57),
                        Color(0xFFFF9FF3),
                        Color(0xFF54A0FF),
                    ).random(),
                    startX = Random.nextFloat() * 0.4f + 0.3f,
                    startY = 1f,
                    size = 5f * (Random.nextFloat() * 8f + 4f),
                    speedX = (Random.nextFloat() - 0.5f) * 3f,
                    speedY = -(Random.nextFloat() * 1f + 1.5f),
                    rotation = Random.nextFloat() * 360f,
                    rotationSpeed = (Random.nextFloat() - 0.5f) * 15f
                )
            }
        }

        // animProgress.value is read only inside the Canvas draw lambda, so each animation frame
        // triggers a redraw rather than a recomposition.
        val animProgress = remember { Animatable(0f) }
        LaunchedEffect(Unit) {
            animProgress.animateTo(1f, tween(3000, easing = LinearEasing))
        }

        Canvas(modifier = Modifier.fillMaxSize()) {
            confetti.forEach { particle ->
                drawConfettiItem(particle, animProgress.value, size)
            }
        }
    }

    fun DrawScope.drawConfettiItem(
        item: ConfettiItem,
        progress: Float,
        canvasSize: Size
    ) {
        // Progress 0..1 becomes time 0..3. With H the canvas height, speedY -2 at progress 0.5
        // (time 1.5) gives y = H - 0.75H + 0.169H ≈ 0.42H. At time 3 it gives ≈ 0.18H, so
        // particles rise and are slowed by the squared term.
        val time = progress * 3f
        val canvasHeight = canvasSize.height
        val canvasWidth = canvasSize.width

        // Start position scaled to the canvas, moved by the item's speed and a downward pull over time
        val y =
            item.startY * canvasHeight + (item.speedY * time * canvasHeight / 4f) + (0.6f * time * time * canvasHeight / 8f)
        // Horizontal drift is linear. speedX 1.5 at time 3 moves 1.125 widths, so particles may
        // leave the sides, and only the bottom is culled below.
        val x = item.startX * canvasWidth + (item.speedX * time * canvasWidth / 4f)

        // Units are pixels: a particle more than 100 px below the bottom edge is not drawn.
        if (y > canvasHeight + 100) return

        // Alpha falls linearly from 1 to 0.2 at progress 1; at progress 0.5 it is 0.6. coerceIn
        // bounds values outside 0..1.
        val alpha = (1f - progress * 0.8f).coerceIn(0f, 1f)
        if (alpha <= 0f) return

        // A circle of diameter item.size centred on (x, y). The Rect is written fully qualified
        // because it is not imported.
        val path = Path().apply {
            addOval(
                androidx.compose.ui.geometry.Rect(
                    left = x - item.size / 2,
                    top = y - item.size / 2,
                    right = x + item.size / 2,
                    bottom = y + item.size / 2
                )
            )
        }

        drawPath(
            path = path,
            color = item.color.copy(alpha = alpha)
        )
    }

    /**
     * Per-particle values fixed at creation. startX and startY are fractions of the canvas, size
     * is in pixels, and the speeds are scaled by a quarter of the canvas size per time unit.
     */
    data class ConfettiItem(
        val color: Color,
        val startX: Float,
        val startY: Float,
        val size: Float,
        val speedX: Float,
        val speedY: Float,
        val rotation: Float,
        val rotationSpeed: Float
    )

    /**
     * Builds the legal sentence with two underlined, tagged spans and routes taps on them to the
     * given callbacks.
     */
    @Composable
    fun PrivacyAgreementText(
        boxScope: BoxScope,
        padding: PaddingValues,
        onUserAgreement: () -> Unit,
        onPrivacyPolicy: () -> Unit,
    ) {
        val userAgreement = stringResource(R.string.str_user_agreement)
        val privacyAgreement = stringResource(R.string.str_privacy_agreement)
        /**
         * Both link names are inserted into the format string, so their positions are found by
         * searching the result.
         */
        val text =
            stringResource(R.string.str_start_privacy_desc, userAgreement, privacyAgreement)
        val annotatedString = buildAnnotatedString {
            append(text)

            // Styling relies on the formatted text containing each name verbatim. Only its first
            // occurrence gets the span and annotation.
            val userAgreementStart = text.indexOf(userAgreement)
            val userAgreementEnd = userAgreementStart + userAgreement.length
            addStyle(
                style = SpanStyle(
                    color = ColorPalette.palette2,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline
                ),
                start = userAgreementStart,
                end = userAgreementEnd
            )
            // Only the tag is read when handling clicks. The annotation value is not used for
            // routing.
            addStringAnnotation(
                tag = "USER_AGREEMENT",
                annotation = "user_agreement",
                start = userAgreementStart,
                end = userAgreementEnd
            )


            val privacyAgreementStart = text.indexOf(privacyAgreement)
            val privacyAgreementEnd = privacyAgreementStart + privacyAgreement.length
            addStyle(
                style = SpanStyle(
                    color = ColorPalette.palette2,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline
                ),
                start = privacyAgreementStart,
                end = privacyAgreementEnd
            )
            addStringAnnotation(
                tag = "PRIVACY_POLICY",
                annotation = "privacy_policy",
                start = privacyAgreementStart,
                end = privacyAgreementEnd
            )
        }

        /**
         * Tapped character offsets are matched against annotations at that exact position. The
         * first match's tag picks the callback, and taps outside both links do nothing.
         */
        ClickableText(
            text = annotatedString,
            modifier = with(boxScope) {
                // with(boxScope) is needed because align is a BoxScope extension. The offset then
                // lifts the text by the bottom padding plus 32 dp.
                Modifier
                    .padding(horizontal = 8.dp)
                    .align(Alignment.BottomCenter)
            }.offset(y = -(padding.calculateBottomPadding() + 32.dp)),
            onClick = { offset ->
                annotatedString.getStringAnnotations(start = offset, end = offset)
                    .firstOrNull()?.let { annotation ->
                        when (annotation.tag) {
                            "USER_AGREEMENT" -> onUserAgreement()
                            "PRIVACY_POLICY" -> onPrivacyPolicy()
                        }
                    }
            },
            style = TextStyles.caption.copy(
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        )
    }
}

/*
 * Runs a two-page onboarding demo for face swapping on a black screen, with a looping video, a
 * title, a description, page dots and two action buttons. `pageIndex` picks the current
 * `DemoPageCopy`, and `showEffect` (reset on each page change) picks between that page's original
 * and effect video. "Apply effect" flips `showEffect`; the next button moves forward a page or, on
 * the last page, calls `onFinished`, as Skip does at any time. `FaceSwapDemoVideo` turns the
 * chosen raw resource id into a resource URI for `VideoPlayer`, and `DemoActionButton` draws both
 * action buttons.
 */
package com.cynorel.faceflare.splash

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.annotation.RawRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cynorel.faceflare.R
import com.cynorel.faceflare.widget.player.VideoPlayer
import app.navigation.NoRippleButton
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

@Composable
fun FaceSwapDemoPage(
    padding: PaddingValues,
    onFinished: () -> Unit,
) {
    // The list is rebuilt on every recomposition and is not remembered. Both entries share the
    // same description string and differ in title and in their pair of raw videos.
    val pages = listOf(
        DemoPageCopy(
            R.string.str_face_swap_demo_title_1,
            R.string.str_face_swap_demo_desc,
            R.raw.guide1_original,
            R.raw.guide1,
        ),
        DemoPageCopy(
            R.string.str_face_swap_demo_title_2,
            R.string.str_face_swap_demo_desc,
            R.raw.guide2_original,
            R.raw.guide2,
        ),
    )
    // Only the back handler and `onNext` change this index, and they keep it within 0..1.
    var pageIndex by remember { mutableIntStateOf(0) }
    // `coerceIn` clamps any out-of-range index onto a real page, so an index of 2 would show page
    // 1 and never throw.
    val currentPage = pages[pageIndex.coerceIn(pages.indices)]
    // Reset to the original video whenever the page changes
    var showEffect by remember(pageIndex) { mutableStateOf(false) }
    // For example, with `pageIndex` 1 and `showEffect` false, the page's `originalVideoRes` plays.
    // Tapping "Apply effect" switches to `effectVideoRes`.
    val demoVideoRes = if (showEffect) {
        currentPage.effectVideoRes
    } else {
        currentPage.originalVideoRes
    }

    // Back steps to the previous page
    BackHandler {
        // The handler is always enabled, so back is consumed even on page 0 and does nothing
        // there. It never leaves the demo screen.
        if (pageIndex > 0) {
            pageIndex -= 1
        }
    }

    // Only the caller's bottom padding is applied here. Top spacing comes from the system-bar
    // insets on the inner column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(bottom = padding.calculateBottomPadding()),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Skip calls `onFinished` directly, from any page and whether or not the effect is
                // showing.
                TextButton(onClick = onFinished) {
                    FLText(text = stringResource(R.string.str_skip))
                }
            }

            // `weight(1f)` gives the video all height left after the fixed-height text, dots,
            // spacers and buttons.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            ) {
                FaceSwapDemoVideo(
                    rawRes = demoVideoRes,
                    modifier = Modifier.fillMaxSize(),
                )
                // Fades the bottom of the video into the background
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(120.dp)
                        .background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
                        )
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            FLText(
                text = stringResource(currentPage.titleRes),
                textAlign = TextAlign.Center,
                style = TextStyles.style8,
            )

            Spacer(modifier = Modifier.height(8.dp))

            FLText(
                text = stringResource(currentPage.descriptionRes),
                textAlign = TextAlign.Center,
                style = TextStyles.style4.copy(color = ColorPalette.palette3),
            )

            Spacer(modifier = Modifier.height(20.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The current page's dot is 10dp and primary; the others are 8dp and accent.
                pages.indices.forEach { index ->
                    Box(
                        modifier = Modifier
                            .size(if (index == pageIndex) 10.dp else 8.dp)
                            .clip(CircleShape)
                            .background(
                                color = if (index == pageIndex) ColorPalette.primary else ColorPalette.accent,
                            )
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // With two pages, `lastIndex` is 1. Page 0 shows `str_next` and page 1 shows
            // `str_get_started`.
            val nextLabel = stringResource(
                if (pageIndex == pages.lastIndex) R.string.str_get_started else R.string.str_next
            )
            // On page 0 this sets the index to 1, which also resets `showEffect` through its keyed
            // `remember`. On page 1 it only calls `onFinished` and leaves the index unchanged.
            val onNext: () -> Unit = {
                if (pageIndex < pages.lastIndex) {
                    pageIndex += 1
                } else {
                    onFinished()
                }
            }

            // The `enabled` flags only swap colours. Before the effect is applied, the apply
            // button is primary and next is accent. Afterwards the reverse holds. Both buttons
            // stay tappable in both states.
            if (!showEffect) {
                DemoActionButton(
                    label = stringResource(R.string.str_apply_effect),
                    enabled = true,
                    onClick = {
                        showEffect = true
                    },
                )
                Spacer(modifier = Modifier.height(8.dp))
                DemoActionButton(
                    label = nextLabel,
                    enabled = false,
                    onClick = onNext,
                )
            } else {
                // Tapping the apply button again in this state sets `showEffect` back to false and
                // returns to the original video.
                DemoActionButton(
                    label = stringResource(R.string.str_apply_effect),
                    enabled = false,
                    onClick = {
                        showEffect = false
                    },
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Next is highlighted here, but `onNext` is the same lambda as in the other
                // branch.
                DemoActionButton(
                    label = nextLabel,
                    enabled = true,
                    onClick = onNext,
                )
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Draws a full-width 50dp button. `enabled` only chooses the container colour (primary or
 * accent); the button stays clickable either way and always runs `onClick`.
 */
@Composable
private fun DemoActionButton(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The label keeps the same text style whichever colour is chosen.
    NoRippleButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (enabled) {
                ColorPalette.primary
            } else {
                ColorPalette.accent
            },
        ),
    ) {
        FLText(
            text = label,
            style = TextStyles.textStyle.bodyLarge,
        )
    }
}

@Composable
private fun FaceSwapDemoVideo(
    @RawRes rawRes: Int,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on `rawRes`, the URI is rebuilt only when the page or effect state selects a different
    // resource. It embeds the app's package name and the numeric resource id.
    val uri = remember(rawRes) {
        Uri.parse(
            "android.resource://${context.packageName}/$rawRes"
        )
    }
    // The player fills the given modifier with square corners. The repeat and resize values are
    // passed through unchanged to `VideoPlayer`.
    VideoPlayer(
        modifier = modifier,
        videoUri = uri,
        repeatMode = 1,
        resizeMode = 2,
        cornerRadius = 0.dp,
    )
}

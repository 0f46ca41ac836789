/*
 * Shows a modal dialog that polls a download's state every 500 ms through
 * ApkDownloadInstaller.queryProgress and draws the percentage as a ring with a number in the
 * middle. The polling loop is the dialog's only exit besides the close icon. It calls onDismiss
 * once the download completes (after a short pause at 100%), or fails, or returns no state. A
 * failure also shows a toast. The progress value lives in Compose state keyed on downloadId, so a
 * new id resets it to 0 and restarts polling.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.navigation.debounceNoRippleClickable

import com.cynorel.faceflare.R

import kotlinx.coroutines.delay

import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

import update.ApkDownloadInstaller

import com.cynorel.faceflare.utils.ToastHelper

@Composable
fun ApkDownloadProgressDialog(
    downloadId: Long,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    /** 下载进度 **/
    var progress by remember(downloadId) { mutableIntStateOf(0) }
    
    /** 监听下载进度 **/
    LaunchedEffect(downloadId) {
        /** 监听下载状态 **/
        while (true) {
            // A null state is handled like a failure below, so a download that cannot be found
            // ends the dialog instead of polling forever.
            val state = ApkDownloadInstaller.queryProgress(
                context = context,
                downloadId = downloadId,
            )
            if(state == null) {
                ToastHelper.show(context.getString(R.string.str_update_download_failed))
                onDismiss()
                // Returning here skips the onDismiss after the loop, so the callback runs only
                // once on this path.
                return@LaunchedEffect
            }
            
            // Clamping keeps the ring sweep within 0–360° and the label within 0–100%; a reported
            // 130 is shown as 100.
            progress = state.progress.coerceIn(0, 100)
            if(state.completed) {
                // Forcing 100 covers a final report below 100. The 500 ms pause lets the full ring
                // be seen before break falls through to onDismiss.
                progress = 100
                delay(500)
                break
            }
            
            // Progress is updated before this check, so the last known percentage is still drawn
            // while the failure toast shows.
            if(state.failed) {
                ToastHelper.show(context.getString(R.string.str_update_download_failed))
                onDismiss()
                return@LaunchedEffect
            }
            
            // The loop exits only by completion, failure, a null state, or cancellation of the
            // effect when the dialog leaves composition.
            delay(500)
        }
        onDismiss()
    }
    
    // The empty onDismissRequest and the disabled back/outside dismissal mean only the polling
    // loop or the close icon can close the dialog.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        )
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
                .border(
                    1.dp, Color.White.copy(.5f), RoundedCornerShape(16.dp)
                ).background(
                    Color(0xFF16171D), RoundedCornerShape(16.dp)
                ).padding(24.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressBar(
                    progress = progress,
                    modifier = Modifier.padding(vertical = 16.dp)
                )
                Spacer(modifier = Modifier.size(16.dp))
                FLText(
                    text = stringResource(R.string.str_update_download_description),
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 8.dp),
                    style = TextStyles.style2.copy(
                        color = Color.White.copy(0.8f),
                        fontSize = 16.sp
                    ),
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.size(16.dp))
            }
            // The negative offset pulls the icon 8 dp past the 24 dp padding into the top-right
            // corner. Tapping it calls onDismiss through a debounced click that has no ripple.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Close",
                modifier = Modifier.align(Alignment.TopEnd)
                    .offset((-8).dp, (-8).dp)
                    .size(24.dp)
                    .debounceNoRippleClickable {
                        onDismiss()
                    },
                tint = Color.White.copy(0.7f)
            )
        }
    }
}

@Composable
fun CircularProgressBar(
    progress: Int,
    modifier: Modifier = Modifier,
    strokeWidth: Float = 24f,
    progressColor: Color = ColorPalette.accent,
    backgroundColor: Color = ColorPalette.palette9,
) {
    // Maps 0–100 to degrees, e.g. 25 gives 90° (a quarter ring).
    val sweepAngle = (progress / 100f) * 360f
    
    Box(
        modifier
            .size(80.dp),
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            modifier = Modifier.size(80.dp)
        ) {
            // A stroke is centred on its path, so half the stroke width is taken off each side to
            // keep the ring inside the canvas. strokeWidth is in pixels, not dp: on an 80 dp
            // canvas at density 2 (160 px), the radius is (160 − 24) / 2 = 68 px and the outer
            // edge reaches 80 px.
            val radius = (size.minDimension - strokeWidth) / 2
            // The arc below starts at −90°, the 12 o'clock position, and sweeps clockwise over the
            // background circle.
            val center = this.center
            
            // 背景圆环
            drawCircle(
                color = backgroundColor,
                radius = radius,
                center = center,
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
            )
            
            // 进度圆弧
            drawArc(
                color = progressColor,
                startAngle = -90f,
                sweepAngle = sweepAngle,
                useCenter = false,
                topLeft = Offset(
                    center.x - radius,
                    center.y - radius
                ),
                size = Size(radius * 2, radius * 2),
                style = Stroke(
                    width = strokeWidth,
                    cap = StrokeCap.Round
                )
            )
        }
        // The Box's centre alignment places this label in the middle of the ring.
        FLText(
            text = "$progress%",
            style = TextStyles.style2.copy(
                color = Color.White,
                fontSize = 18.sp
            ),
            textAlign = TextAlign.Center
        )
    }
    
}

/*
 * Shows a screen where the user collects up to nine target images, previews them, and then passes
 * them with the current avatar to NewMakeActivity's batch entry. The composable keeps three pieces
 * of Compose state: the selected URI list, the preview index and a starting flag. The gallery
 * result callback and the thumbnail remove action both rewrite the list and clamp the index. The
 * start button goes through startBatch, which checks model readiness, avatar and selection in that
 * order. Non-subscribers then confirm a one-crystal charge in a dialog before runBatch opens the
 * make screen; subscribers go straight to openMake with cost 0.
 */
package com.cynorel.faceflare.detail.batch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.navigation.NoRippleButton
import com.cynorel.App
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.dialog.CustomImageCreditDialog
import com.cynorel.faceflare.components.CoinsBadge
import com.cynorel.faceflare.components.DashedRoundedBox
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.detail.CreationDetailViewModel
import com.cynorel.faceflare.detail.componets.AvatarSelect
import com.cynorel.faceflare.dialog.ModelDownloadProgressDialog
import com.cynorel.faceflare.gallery.GalleryPickerActivity
import com.cynorel.faceflare.gallery.MediaType
import com.cynorel.faceflare.make.newmake.NewMakeActivity
import com.cynorel.faceflare.purchase.SubscribeActivity
import com.cynorel.faceflare.utils.NetworkMonitor
import kotlinx.coroutines.launch
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.utils.ToastHelper
import ui.components.FLImage
import ui.components.FLText
import ui.components.FLTopBar

/**
 * Screen host whose ViewModel supplies the current avatar; all selection state lives inside
 * ComposePage.
 */
class BatchPhotoActivity : BaseActivity<CreationDetailViewModel>() {

    companion object {
        /**
         * 候选目标图片的上限。
         */
        const val MAX_PHOTOS = 9

        /**
         * Starts the screen with no extras, so every launch begins with an empty selection.
         */
        fun start(context: Context) {
            val intent = Intent(context, BatchPhotoActivity::class.java)
            context.startActivity(intent)
        }
    }

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        // 选中的目标图片 URI。
        val selected = remember { mutableStateOf<List<Uri>>(emptyList()) }
        // 当前预览的图片下标（默认第一张）。
        val pagerIndex = remember { mutableIntStateOf(0) }
        // Guards against double starts: runBatch sets it, startBatch and runBatch return early
        // while it is true, and it disables the button and swaps the label for a spinner.
        val isStarting = remember { mutableStateOf(false) }

        val currentAvatar by viewModel.currentAvatar.collectAsStateWithLifecycle()
        val userSnapshot by UserManager.userFlow.collectAsStateWithLifecycle()
        // A null user snapshot counts as not subscribed.
        val isSubscribed = userSnapshot?.isSubscribed == true
        // Derived per recomposition: a subscribed user gives 0, anyone else gives 1, and that
        // value feeds both the badge and the dialog path in startBatch.
        val costCrystals = if (isSubscribed) 0 else 1

        val scope = rememberCoroutineScope()

        // 合并图库返回的图片，去重并限制上限。
        val launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult

            // Prefers the "result_uris" string list; an empty list falls through to the single
            // data Uri, and if neither exists the callback returns without touching the selection.
            val picked = result.data?.getStringArrayListExtra("result_uris")
                ?.takeIf { it.isNotEmpty() }
                ?.map { Uri.parse(it) }
                ?: result.data?.data?.let { listOf(it) }
                ?: return@rememberLauncherForActivityResult

            // Existing picks stay first and duplicates are compared by string form, for example 7
            // selected plus 4 picked with 1 already present gives 10 distinct, and take keeps the
            // first 9, dropping the last new one.
            val merged = (selected.value + picked)
                .distinctBy { it.toString() }
                .take(MAX_PHOTOS)
            selected.value = merged
            // Moves the preview to the last item of the merged list, which is an earlier image if
            // every pick was a duplicate.
            pagerIndex.intValue = (selected.value.lastIndex).coerceAtLeast(0)
        }

        fun openPicker() {
            // Remaining slots are passed to GalleryPickerActivity.createIntent, e.g. 6 selected
            // gives 3; at 9 the toast shows instead and the picker is not opened.
            val remaining = MAX_PHOTOS - selected.value.size
            if (remaining <= 0) {
                ToastHelper.show(getString(R.string.str_batch_select_limit, MAX_PHOTOS))
                return
            }

            launcher.launch(
                GalleryPickerActivity.createIntent(
                    this@BatchPhotoActivity,
                    MediaType.Image,
                    remaining,
                )
            )
        }

        fun openMake(cost: Int) {
            // Reads the ViewModel's value directly rather than the collected state, and silently
            // does nothing if no avatar is set.
            val avatar = viewModel.currentAvatar.value ?: return
            NewMakeActivity.startBatchMake(
                this@BatchPhotoActivity,
                avatar,
                ArrayList(selected.value),
                cost,
            )
        }

        // Network is checked before the flag is set, so a failed check leaves the button usable;
        // the finally block clears the flag whether openMake returns or throws.
        fun runBatch(cost: Int) {
            if (isStarting.value) return
            if (!NetworkMonitor.isNetworkAvailable(this@BatchPhotoActivity)) {
                ToastHelper.show(getString(R.string.str_network_unavailable))
                return
            }
            isStarting.value = true
            scope.launch {
                try {
                    openMake(cost)
                } finally {
                    isStarting.value = false
                }
            }
        }

        // Checks run in a fixed order and each failure returns early, so only one toast or dialog
        // appears per tap.
        fun startBatch() {
            if (isStarting.value) return
            if (!App.app.modelReady.value) {
                // When the model is not ready this starts the download and shows the progress
                // dialog; the batch does not start, and the user must tap again once the model is
                // ready.
                App.app.downloadModel()
                val dialog = ModelDownloadProgressDialog()
                dialog.showDialog(this@BatchPhotoActivity)
                return
            }
            if (viewModel.currentAvatar.value == null) {
                ToastHelper.show(getString(R.string.str_please_select_avatar))
                return
            }
            if (selected.value.isEmpty()) {
                ToastHelper.show(getString(R.string.str_batch_need_photo))
                return
            }
            // A nonzero cost routes through the credit dialog, whose first action runs runBatch
            // with the network check and the flag, and whose second opens the subscription screen
            // tagged "batch_photo"; a zero cost calls openMake directly without going through
            // runBatch.
            if (costCrystals > 0) {
                CustomImageCreditDialog(
                    {
                        runBatch(costCrystals)
                    },
                    {
                        SubscribeActivity.start(this@BatchPhotoActivity, "batch_photo")
                    }
                ).showSafely(this@BatchPhotoActivity)
            } else {
                openMake(0)
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = ColorPalette.palette19)
        ) {
            // Top bar sits above a weighted column, so the preview area takes whatever height the
            // bottom button leaves.
            FLTopBar(
                title = stringResource(R.string.str_batch_creation_title)
            )

            // 目标图片预览区：居中大预览图 + 下方并排小图缩略图。
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            ) {
                // 右上角计数
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopEnd
                ) {
                    // Receives the current count and the MAX_PHOTOS limit.
                    countPill(
                        count = selected.value.size,
                        limit = MAX_PHOTOS
                    )
                }
                Spacer(
                    modifier = Modifier
                        .height(8.dp)
                )
                // 居中大预览图
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(color = Color(0xFF1C1C22)),
                    contentAlignment = Alignment.Center
                ) {
                    // The index is clamped to lastIndex because a removal can leave it past the
                    // end; with an empty list lastIndex is -1, getOrNull returns null and the
                    // empty prompt shows.
                    val displayUri =
                        selected.value.getOrNull(pagerIndex.intValue.coerceAtMost(selected.value.lastIndex))

                    if (displayUri == null) {
                        DashedRoundedBox(
                            modifier = Modifier.fillMaxSize().padding(1.dp),
                            radius = 20.dp,
                            borderWidth = 1.dp,
                            dashOn = 7.dp,
                            dashOff = 5.dp,
                            color = Color.White.copy(alpha = 0.26f)
                        )
                        // Tapping the empty preview opens the same picker as the plus tile.
                        emptyPhotoPrompt(
                            onClick = { openPicker() }
                        )
                    } else {
                        // Crop fills the rounded box whatever the image's aspect ratio.
                        FLImage(
                            modifier = Modifier.fillMaxSize(),
                            model = displayUri,
                            contentScale = ContentScale.Crop
                        )
                        // 底部渐变遮罩
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight(0.42f)
                                .align(Alignment.BottomCenter)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.82f))
                                    )
                                )
                        )
                        // Avatar selector is drawn over the gradient at the bottom left, so the
                        // dark fade keeps it visible on bright images.
                        Row(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AvatarSelect()
                        }
                    }
                }
                Spacer(
                    modifier = Modifier
                        .height(12.dp)
                )
                // 下方并排小图缩略图，末尾追加 + 按钮。
                LazyRow(
                    modifier = Modifier
                        .height(76.dp),
                    contentPadding = PaddingValues(horizontal = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keys use the URI string, the same form used for de-duplication in the
                    // launcher, so keys stay unique within the row.
                    itemsIndexed(selected.value, key = { _, uri -> uri.toString() }) { index, uri ->
                        photoThumbnail(
                            uri = uri,
                            selected = index == pagerIndex.intValue,
                            onClick = { pagerIndex.intValue = index },
                            onRemove = {
                                selected.value = selected.value - uri
                                pagerIndex.intValue = pagerIndex.intValue
                                    .coerceAtMost(selected.value.lastIndex)
                                    .coerceAtLeast(0)
                            }
                        )
                    }

                    // The plus tile appears only while fewer than MAX_PHOTOS images are selected.
                    if (selected.value.size < MAX_PHOTOS) {
                        item {
                            addThumbnail(onClick = { openPicker() })
                        }
                    }
                }
            }

            // Adds the host's bottom inset under the fixed 52 dp button area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .padding(bottom = padding.calculateBottomPadding())
                    .height(52.dp),
                contentAlignment = Alignment.Center
            ) {
                // Enabled state uses the collected avatar, so the button updates when the avatar
                // changes; startBatch still checks the model and cost on tap.
                val ready =
                    selected.value.isNotEmpty() && currentAvatar != null && !isStarting.value
                NoRippleButton(
                    onClick = {
                        startBatch()
                    },
                    modifier = Modifier.fillMaxSize(),
                    enabled = ready,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorPalette.buttonPrimary,
                        contentColor = Color.White,
                        disabledContainerColor = ColorPalette.buttonDisabled,
                        disabledContentColor = Color.White.copy(alpha = 0.6f)
                    ),
                ) {
                    if (isStarting.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        // With no selection the generic label shows; otherwise the count is
                        // formatted into the label, e.g. 4 images fill the count slot with 4.
                        val label = if (selected.value.isEmpty()) {
                            stringResource(R.string.start_face_swap)
                        } else {
                            stringResource(
                                R.string.str_batch_start_count,
                                selected.value.size
                            )
                        }
                        FLText(
                            text = label,
                            style = TextStyles.style2.copy(fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
                        )
                    }

                }

                // 消耗角标
                CoinsBadge(
                    costCrystals,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(
                            end = 12.dp
                        )
                )
            }
        }
    }
}

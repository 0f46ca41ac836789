/*
 * A bottom sheet that shows a horizontal row of saved avatars so the user can pick one, add a new
 * face or clear the current one, and, in edit mode, delete avatars that are not in use. Once the
 * view is ready, the fragment inflates a Compose host binding and sets FaceGalleryContent as its
 * content. That content reads templates, faceAvatarMap and currentAvatar from the supplied view
 * model as lifecycle-aware state. Add, remove and select each call their constructor callback and
 * then dismiss the sheet, while delete runs viewModel.deleteAvatar in a coroutine and leaves the
 * sheet open.
 */
package com.cynorel.faceflare.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.navigation.debounceClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.base.BaseBottomSheetDialog
import com.cynorel.faceflare.databinding.ViewComposeBinding
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.CreationDetailViewModel
import kotlinx.coroutines.launch
import ui.components.FLIcon
import ui.components.FLImage
import ui.components.FLText
import ui.theme.AppTheme
import ui.theme.ColorPalette
import ui.theme.TextStyles

/**
 * Every constructor argument has a default, but with a null viewModel FaceGalleryContent returns
 * early and the sheet shows nothing. A non-null selectedAvatarId makes the current avatar come
 * from faceAvatarMap under that key instead of from the view model's currentAvatar.
 */
class FaceGalleryDialog(
    private val viewModel: CreationDetailViewModel? = null,
    private val onAddFaceClick: () -> Unit = {},
    private val onFaceSelected: (AvatarEntity) -> Unit = {},
    private val onRemoveCurrentFace: () -> Unit = {},
    private val selectedAvatarId: String? = null,
) : BaseBottomSheetDialog<ViewComposeBinding>() {

    // Reports MATCH_PARENT rather than a pixel count as the sheet's height limit.
    override val maxSheetHeight: Int get() {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewComposeBinding {
        // Inflated without the container, so the root is not attached here.
        return ViewComposeBinding.inflate(inflater)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // The base setup runs first, before the restore check can dismiss the sheet.
        super.onViewReady(savedInstanceState)
        // The system restores the sheet without its view model and callbacks, so a restored one closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        // The root of ViewComposeBinding hosts the Compose tree, and AppTheme wraps it so the
        // themed palette and text styles used below are available.
        viewBinding.root.setContent {
            AppTheme {
                FaceGalleryContent()
            }
        }
    }

    @Composable
    private fun AddFaceButton(
        onClick: () -> Unit,
    ) {
        // Clipping comes before border and background so that both follow the 56dp circle.
        Box(
            Modifier
                .size(56.dp)
                .clip(CircleShape)
                .border(1.dp, Color.White.copy(alpha = 0.3f), CircleShape)
                .background(Color.Black.copy(alpha = 0.3f))
                .debounceClickable { onClick() }
        ) {
            FLImage(
                modifier = Modifier.fillMaxSize(),
                model = R.mipmap.icon_face_choose_gallery
            )
        }
    }

    @Composable
    private fun RemoveFaceButton(
        onClick: () -> Unit,
    ) {
        // Same circle styling as AddFaceButton, with only the icon differing.
        Box(
            Modifier
                .size(56.dp)
                .clip(CircleShape)
                .border(1.dp, Color.White.copy(alpha = 0.3f), CircleShape)
                .background(Color.Black.copy(alpha = 0.3f))
                .debounceClickable { onClick() }
        ) {
            FLImage(
                modifier = Modifier.fillMaxSize(),
                model = R.mipmap.icon_face_choose_none
            )
        }
    }

    @Composable
    private fun FaceItem(
        entity: AvatarEntity,
        isSelected: Boolean,
        isEditing: Boolean,
        avatarMap: Map<String, AvatarEntity?>,
        onSelect: () -> Unit,
        onRemove: () -> Unit,
    ) {
        // An avatar that is selected or assigned to a face can't be deleted
        val isInUse = remember(entity.id, isSelected, avatarMap) {
            // Worked example: if avatarMap is {"faceA" -> avatar with id "x"}, an entity with id
            // "x" counts as in use even when it is not selected, so no delete badge appears. The
            // value is recomputed whenever a different map instance arrives.
            isSelected || avatarMap.values.any { it?.id == entity.id }
        }
        val imageModel = remember(entity.url, entity.avatarPath) {
            // Falls back to the local avatarPath when url is empty; for example, url "" with
            // avatarPath "/a.png" loads "/a.png".
            entity.url.ifEmpty { entity.avatarPath }
        }
        // Only the selected avatar gets the accent ring, and every other avatar keeps the faint
        // white one.
        val borderColor = if (isSelected) {
            ColorPalette.accent
        } else {
            Color.White.copy(alpha = 0.3f)
        }
        Box(
            modifier = Modifier.size(56.dp),
            contentAlignment = Alignment.Center
        ) {
            // The tap is always wired, but the caller's onSelect ignores it while editing.
            FLImage(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .border(1.dp, borderColor, CircleShape)
                    .debounceClickable { onSelect() },
                model = imageModel
            )
            // The delete badge has a 20dp tap area around a 16dp icon and sits on the top-end
            // corner of the avatar.
            if (isEditing && !isInUse) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .size(20.dp)
                        .debounceClickable { onRemove() }
                ) {
                    FLImage(
                        modifier = Modifier.size(16.dp),
                        model = R.mipmap.icon_avatar_delete
                    )
                }
            }
        }
    }

    @Composable
    private fun FaceGalleryContent() {
        // Without a view model there is nothing to read, so no content is drawn.
        val viewModel = viewModel ?: return
        val avatars by viewModel.templates.collectAsStateWithLifecycle()
        val avatarMap by viewModel.faceAvatarMap.collectAsStateWithLifecycle()
        // selectedAvatarId is a val, so the same branch is taken on every recomposition and the
        // collect call in the else branch is either always made or never made.
        val currentAvatarEntity =
            if (selectedAvatarId != null) {
                avatarMap[selectedAvatarId]
            } else {
                viewModel.currentAvatar.collectAsStateWithLifecycle().value
            }

        // Plain remember keeps this flag across recompositions only, and it starts false whenever
        // the content is composed fresh.
        var isEditing by remember { mutableStateOf(false) }
        // Coroutines launched here belong to this composition and are cancelled when it leaves.
        val scope = rememberCoroutineScope()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    ColorPalette.sheetBackground,
                    RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                )
        ) {
            Spacer(modifier = Modifier.height(8.dp))
            // Drag handle
            Box(
                modifier = Modifier
                    .width(40.dp)
                    .height(4.dp)
                    .align(Alignment.CenterHorizontally)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White.copy(alpha = 0.3f))
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                FLText(
                    text = stringResource(R.string.face_gallery_title),
                    style = TextStyles.title.copy(color = Color.White)
                )
                Box(
                    modifier = Modifier
                        .debounceClickable {
                            // Toggling swaps the edit icon, hides or shows the action buttons and
                            // enables or disables selection.
                            isEditing = !isEditing
                        }
                ) {
                    FLIcon(
                        modifier = Modifier.size(20.dp),
                        resId = if (isEditing) {
                            R.drawable.drawable_face_edit_focus
                        } else {
                            R.drawable.drawable_face_edit_unfocus
                        },
                        tint = Color.Unspecified
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            HorizontalDivider(
                thickness = 1.dp,
                color = Color.White.copy(alpha = 0.2f)
            )
            Spacer(modifier = Modifier.height(24.dp))
            // Only AvatarEntity items from templates are shown, and the list is filtered again
            // only when a new templates value arrives.
            val avatarEntities = remember(avatars) { avatars.filterIsInstance<AvatarEntity>() }
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // In edit mode the row holds only avatars, so add and remove are not offered while
                // deleting.
                if (!isEditing) {
                    item(key = "add_face", contentType = "action_button") {
                        AddFaceButton {
                            onAddFaceClick()
                            // The callback runs before the sheet is dismissed.
                            dismissAllowingStateLoss()
                        }
                    }
                    // Removing only makes sense when an avatar is currently applied, so the button
                    // is shown only then.
                    if (currentAvatarEntity != null) {
                        item(key = "remove_face", contentType = "action_button") {
                            RemoveFaceButton {
                                onRemoveCurrentFace()
                                dismissAllowingStateLoss()
                            }
                        }
                    }
                }
                // Keying each item by avatar id keeps its composed state with that avatar when the
                // list changes.
                items(
                    avatarEntities,
                    key = { it.id },
                    contentType = { "avatar_item" }
                ) { avatar ->
                    val isSelected = currentAvatarEntity != null && currentAvatarEntity.id == avatar.id
                    // Outside edit mode, selecting calls onFaceSelected and closes the sheet;
                    // while editing, a tap on an avatar does nothing.
                    FaceItem(
                        entity = avatar,
                        isSelected = isSelected,
                        isEditing = isEditing,
                        avatarMap = avatarMap,
                        onSelect = {
                            if (!isEditing) {
                                onFaceSelected(avatar)
                                dismissAllowingStateLoss()
                            }
                        },
                        onRemove = {
                            scope.launch {
                                // Deletion runs in the composition scope and does not dismiss the
                                // sheet, so the user can delete several avatars in one session.
                                viewModel.deleteAvatar(avatar)
                            }
                        }
                    )
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

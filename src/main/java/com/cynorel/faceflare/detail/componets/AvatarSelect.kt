/*
 * Shows a 46dp circular avatar picker that draws the view model's currentAvatar, or an add icon
 * when none is set. A tap reloads avatars from the database and opens FaceGalleryDialog. From
 * there, picking a face makes it current and saves it with a fresh updateTime, and removing the
 * face clears currentAvatar. Adding a face starts GalleryPickerActivity, whose returned URI goes
 * to avatarResolve. All three paths share state only through viewModel.currentAvatar, which the
 * composable collects. The FragmentActivity casts mean the composable must be hosted in one.
 */
package com.cynorel.faceflare.detail.componets

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation.debounceClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.components.FaceGalleryDialog
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.CreationDetailViewModel
import com.cynorel.faceflare.gallery.GalleryPickerActivity
import com.cynorel.faceflare.gallery.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.components.FLImage
import ui.theme.ColorPalette

@Composable
fun AvatarSelect(
    viewModel: CreationDetailViewModel = viewModel()
) {
    val currentAvatarState = viewModel.currentAvatar.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The launcher is registered during composition, so it can be launched later from the dialog
    // callback; its result is routed to onGalleryResult.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onGalleryResult(viewModel, context, result)
    }

    // With Unit as key, the query runs once on entering composition, not on each recomposition.
    LaunchedEffect( Unit) {
        viewModel.queryAvatarFromDb()
    }

    Box(modifier = Modifier.size(46.dp)) {

        // A non-empty url wins; an empty url falls back to avatarPath, e.g. url "" with a stored
        // path shows the local file. A null avatar shows the add icon resource.
        val faceModel = selectedAvatar(currentAvatarState)
            ?.let { entity -> entity.url.ifEmpty { entity.avatarPath } }
            ?: R.mipmap.icon_add_avatar
        FLImage(
            model = faceModel,
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .then(
                    if (currentAvatarState.value.let { it != null }) Modifier.border(
                        2.dp,
                        ColorPalette.accent.copy(alpha = 0.7f),
                        CircleShape
                    ) else Modifier
                )
                .debounceClickable { launchGallery(scope, viewModel, context, launcher) }
        )
        if (currentAvatarState.value != null) {
            FLImage(
                model = R.mipmap.icon_avatar_change,
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.BottomEnd)
            )
        }

    }
}

private fun selectedAvatar(currentAvatarState: State<AvatarEntity?>): AvatarEntity? =
    currentAvatarState.value

private fun onGalleryResult(
    viewModel: CreationDetailViewModel,
    context: Context,
    result: ActivityResult
) {
    val uri = result.data?.data
    // Both checks are needed: a cancelled pick returns a non-OK code, and an OK result without a
    // URI is ignored.
    if (result.resultCode == Activity.RESULT_OK && uri != null) {
        viewModel.avatarResolve(context, uri)
    }
}

private fun launchGallery(
    scope: CoroutineScope,
    viewModel: CreationDetailViewModel,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    scope.launch {
        // Called before the dialog is built, so the dialog is created after the reload request.
        viewModel.queryAvatarFromDb()
        val dialog = FaceGalleryDialog(
            viewModel,
            onFaceSelected = { avatar -> onAvatarPicked(viewModel, scope, avatar) },
            onAddFaceClick = {
                launcher.launch(
                    GalleryPickerActivity.createIntentWithDemoFaces(
                        context as FragmentActivity,
                        MediaType.Image,
                        true
                    )
                )
            },
            onRemoveCurrentFace = { onGalleryDismissed(viewModel) }
        )
        // The cast throws ClassCastException if the context is not a FragmentActivity.
        dialog.showIfNotAdded(context as FragmentActivity)
    }

}

private fun onAvatarPicked(
    viewModel: CreationDetailViewModel,
    scope: CoroutineScope,
    avatar: AvatarEntity
) {
    // Setting the value before launching the coroutine updates the UI at once, without waiting for
    // the save.
    viewModel.currentAvatar.value = avatar
    scope.launch {
        // This mutates the passed entity in place, so the saved record carries the new timestamp.
        avatar.updateTime = System.currentTimeMillis()
        viewModel.saveAvatar(avatar)
        // Reloading after the save lets the stored list reflect the updated timestamp.
        viewModel.queryAvatarFromDb()
    }
}

private fun onGalleryDismissed(
    viewModel: CreationDetailViewModel
) {
    // A null value brings back the add icon and drops both the border and the change badge.
    viewModel.currentAvatar.value = null
}

/*
 * Shows one detected face beside the avatar chosen to replace it, and lets the user pick, change
 * or remove that avatar. The composable reads the face-to-avatar map from the view model and
 * reloads avatars from the database when it enters composition. Tapping the avatar slot reloads
 * avatars again, then opens a face gallery dialog. Picking a stored avatar maps it to this face
 * and saves it with a new update time. Adding a face starts the gallery picker activity, whose
 * result goes to the view model together with this face's id; removing sets the face's entry to
 * null.
 */
package com.cynorel.faceflare.detail.componets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.navigation.debounceClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.components.FaceGalleryDialog
import com.cynorel.faceflare.detail.CreationDetailViewModel
import com.cynorel.faceflare.detail.model.DetectedFace
import com.cynorel.faceflare.gallery.GalleryPickerActivity
import com.cynorel.faceflare.gallery.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.components.FLIcon
import ui.components.FLImage
import ui.theme.ColorPalette

@Composable
fun MultiFaceAvatarSelect(
    detectedFace: DetectedFace,
    viewModel: CreationDetailViewModel,
    isEditable:Boolean,
    isSelected: Boolean = false, // 是否被选中
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collected with the lifecycle, so a change to the map recomposes this slot; faceAvatar is
    // null when no avatar is mapped to this faceId.
    val faceAvatarMap by viewModel.faceAvatarMap.collectAsStateWithLifecycle()
    val faceAvatar = faceAvatarMap[detectedFace.faceId]

    // The launcher is registered during composition so it survives recomposition;
    // launchFaceAvatarPicker only launches it, and every result goes to onGalleryResult.
    val avatarPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result -> onGalleryResult(viewModel,context,detectedFace,result)
    }
    // The Unit key runs this load once each time the composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
       viewModel.queryAvatarFromDb()
    }
    Column (
         modifier = Modifier
             .fillMaxWidth()
             .padding(start=16.dp, top=0.dp ),
         horizontalAlignment = Alignment.CenterHorizontally
    ){
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Box(modifier = Modifier.size(46.dp), contentAlignment= Alignment.Center) {
                // Uses croppedFaceUri when it is present and falls back to croppedFacePath only
                // when the uri is null.
                FLImage(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .border(
                            width = 2.dp,
                            color = Color.White,
                            shape = CircleShape,
                        )
                    , detectedFace.croppedFaceUri ?: detectedFace.croppedFacePath
                    )
            }

            FLIcon(modifier = Modifier.padding(horizontal = 8.dp), resId = R.drawable.drawable_multi_swap)

            // A non-empty url wins over avatarPath. An avatar with an empty url and a null
            // avatarPath shows the add icon, which is also shown when no avatar is mapped.
            val resImg = if(faceAvatar!=null) if(faceAvatar.url.isNotEmpty()) faceAvatar.url else faceAvatar.avatarPath?:R.mipmap.icon_add_avatar else R.mipmap.icon_add_avatar
            // The accent border appears only when an avatar is mapped, but the slot is tappable
            // either way and opens the same picker.
            Box(modifier = Modifier.size(46.dp), contentAlignment= Alignment.Center) { FLImage(
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .then(if (faceAvatar != null) Modifier.border(
                        width = 2.dp,
                        color = ColorPalette.accent.copy(alpha = 0.7f),
                        shape = CircleShape
                    ) else Modifier)
                    .debounceClickable { launchFaceAvatarPicker(scope, viewModel, detectedFace, context, avatarPickerLauncher) }
                ,model = resImg
            )
                // The change badge at the bottom-end corner is shown only when an avatar is
                // mapped, matching the border.
                if(faceAvatar!=null)
                    FLImage(modifier = Modifier.size(16.dp).align(Alignment.BottomEnd), model = R.mipmap.icon_avatar_change)
            }


        }

    }

}

/**
 * Does nothing when the picker was cancelled or returned no data uri. Otherwise the view model
 * gets the uri and this face's id.
 */
private fun onGalleryResult(
    viewModel: CreationDetailViewModel,
    context: Context,
    face: DetectedFace,
    result: ActivityResult
) {
    val selectedUri: Uri? = result.data?.data
    if (result.resultCode == Activity.RESULT_OK && selectedUri != null) {
        viewModel.avatarResolveForMultiFace(
            context,
            selectedUri,
            face.faceId
        )
    }
}

/**
 *  启动头像选择Dialog
 */
private fun launchFaceAvatarPicker(
    scope: CoroutineScope,
    viewModel: CreationDetailViewModel,
    face: DetectedFace,
    context: Context,
    galleryLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    // Reloads avatars before the dialog is built, so the list reflects what is stored at the time
    // of the tap.
    scope.launch {
        viewModel.queryAvatarFromDb()
        val dialog = FaceGalleryDialog(
            viewModel = viewModel,
            onAddFaceClick = {
                val intentWithDemoFaces = GalleryPickerActivity.createIntentWithDemoFaces(context as FragmentActivity, MediaType.Image, true)
                galleryLauncher.launch(intentWithDemoFaces)
            },
            onFaceSelected = { avatar ->
                viewModel.putFaceAvatar(face.faceId, avatar)
                scope.launch {
                    //头像更换时间
                    avatar.updateTime = System.currentTimeMillis()

                    // putFaceAvatar has already mapped this same avatar object. The timestamp is
                    // set on it afterwards, then it is persisted and avatars are reloaded in that
                    // order.
                    viewModel.saveAvatar(avatar)
                    viewModel.queryAvatarFromDb()
                }
            },
            onRemoveCurrentFace = { viewModel.putFaceAvatar(face.faceId, null) },
            selectedAvatarId = face.faceId // 保存点击头像的faceId
        )
        // Both this call and the gallery intent cast the context to FragmentActivity, so this
        // picker only works inside a FragmentActivity host.
        dialog.showIfNotAdded(context as FragmentActivity)
    }
}

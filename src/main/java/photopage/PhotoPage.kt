/*
 * Shows a photo slot inside a box. Until an image is chosen it draws a placeholder; afterwards it
 * draws the chosen image cropped to fill the box, with an edit button in the bottom-end corner.
 * The placeholder and the edit button both log an analytics event and open the image gallery
 * picker through one shared result launcher. When a pick succeeds, the returned URI is written
 * into the view model's selected-image state, which decides which branch is drawn, and face
 * detection is started on that image.
 */
package photopage

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.detail.DetailAnalytics
import com.cynorel.faceflare.detail.CreationDetailViewModel
import com.cynorel.faceflare.detail.componets.CustomDefault
import com.cynorel.faceflare.gallery.GalleryPickerActivity
import com.cynorel.faceflare.gallery.MediaType
import app.navigation.noRippleClickable
import ui.components.FLIcon
import ui.components.FLImage
import androidx.compose.material.icons.filled.Edit

/**
 * Declared on BoxScope so the image and the edit button can use align inside the caller's box; by
 * default the view model is the one scoped to the current owner.
 */
@Composable
fun BoxScope.PhotoPage(
    viewModel: CreationDetailViewModel = viewModel(),
    analytics: DetailAnalytics,
    showGuide: Boolean = false
) {
    val context = LocalContext.current
    // Collected with lifecycle awareness, so the slot switches between placeholder and image
    // whenever the stored URI changes.
    val selectedUri by viewModel.selectedImageUri.collectAsStateWithLifecycle()

    // Remembered across recompositions so both tap targets share one launcher and one callback; a
    // cancelled pick leaves the state unchanged.
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The picked URI comes in the returned intent's data; a missing intent or URI is
            // ignored.
            val uri = result.data?.data
            if (uri != null) {
                // The URI is stored first, which moves the slot to the image branch, and then the
                // same URI is passed to face detection.
                viewModel.selectedImageUri.value = uri
                viewModel.detectFacesInCustomImage(context, uri)
            }
        }
    }

    if (selectedUri == null) {
        CustomDefault(
            modifier = Modifier.noRippleClickable {
                analytics.trackGalleryAddStart()
                // The picker opens only when the context is a BaseActivity; otherwise the tap just
                // records the analytics event.
                if (context is BaseActivity<*>) {
                    photoPickerLauncher.launch(GalleryPickerActivity.createIntent(context, MediaType.Image))
                } },
            index = 1,
            mediaType = 1
        )
    } else {
        val editIcon = Icons.Default.Edit

        // Normal image display
        FLImage(
            model = selectedUri,
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center),
            contentScale = ContentScale.Crop
        )
        //Icon
        FLIcon(
            imageVector = editIcon,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(12.dp)
                .size(38.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.58f))
                .padding(7.dp)
                .shadow(8.dp, CircleShape, clip = false)
                .noRippleClickable {
                    // Changing the image logs a different event from the first add, but it opens
                    // the same picker, and the new result replaces the stored URI.
                    analytics.trackGalleryAddStartChange()
                    if (context is BaseActivity<*>) {
                        photoPickerLauncher.launch(GalleryPickerActivity.createIntent(context, MediaType.Image))
                    }
                }
        )

    }
}

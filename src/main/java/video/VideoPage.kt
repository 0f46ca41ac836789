/*
 * Shows a video area inside a Box. With no selected URI in the view model, it draws a placeholder
 * that opens the gallery picker for videos. Once a URI exists, it plays that video on repeat, with
 * a small round edit button in the top-end corner for choosing another one. Both taps launch the
 * same activity-result launcher, whose callback writes the returned URI into the view model's
 * selectedImageUri flow and starts face detection. Because this page collects that flow, storing
 * the URI switches it from placeholder to player on the next recomposition.
 */
package video

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation.noRippleClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.detail.CreationDetailViewModel
import com.cynorel.faceflare.detail.DetailAnalytics
import com.cynorel.faceflare.detail.componets.CustomDefault
import com.cynorel.faceflare.gallery.GalleryPickerActivity
import com.cynorel.faceflare.gallery.MediaType
import com.cynorel.faceflare.widget.player.VideoPlayer
import ui.components.FLIcon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit

@Composable
fun BoxScope.VideoPage(
    viewModel: CreationDetailViewModel = viewModel(),
    analytics: DetailAnalytics,
    enabled : Boolean = false
) {
    val context = LocalContext.current
    // Collected with lifecycle awareness, so new values are only observed while the lifecycle is
    // at least started.
    val videoUri = viewModel.selectedImageUri.collectAsStateWithLifecycle()
    
    // Registered through remember and before any branching, so the same launcher survives
    // recomposition whichever branch is shown.
    val videoLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        val uri = data?.data
        
        // A cancelled pick, or a result without a data URI, leaves the current selection
        // untouched.
        if (result.resultCode == android.app.Activity.RESULT_OK && uri != null) {
            // The URI is stored first so the player appears, then face detection runs on that same
            // URI.
            viewModel.selectedImageUri.value = uri
            viewModel.detectFacesInCustomImage(context, uri)
        }
    }

    val currentUri = videoUri.value
    if (currentUri == null) {
        CustomDefault(
            Modifier.noRippleClickable {
                    analytics.trackGalleryAddStart()
                    // The picker opens only when the context is a BaseActivity; otherwise the tap
                    // records analytics and nothing else happens.
                    if (context is BaseActivity<*>) {
                        val intent = GalleryPickerActivity.createIntent(context, MediaType.Video)
                        videoLauncher.launch(intent)
                    }
                },
            index = 1,
            mediaType = 2
        )
    } else {
        VideoPlayer(
            Modifier
                .fillMaxWidth()
                .align(Alignment.Center),
            videoUri = currentUri,
            repeatMode = 1
        )
        // Round button for picking another video
        FLIcon(
            Modifier
                .align(Alignment.TopEnd)
                .padding(12.dp)
                .size(38.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.58f))
                .padding(7.dp)
                .shadow(8.dp, CircleShape, clip = false)
                .noRippleClickable {
                    // Uses a separate analytics event from the first add, so replacing a video is
                    // tracked apart from the first pick.
                    analytics.trackGalleryAddStartChange()
                    if (context is BaseActivity<*>) {
                        val intent = GalleryPickerActivity.createIntent(context, MediaType.Video)
                        videoLauncher.launch(intent)
                    }
                }, 
            imageVector = Icons.Default.Edit,
        )
    }
}

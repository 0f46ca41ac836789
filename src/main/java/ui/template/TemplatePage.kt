/*
 * Shows one template filling and centred in the surrounding Box. When templateType is exactly
 * "video", the template plays in VideoPlayer with the thumbnail as its cover; any other type is
 * drawn as an image from templateFileUrl, cropped to fill and clipped to 12dp rounded corners.
 */
package ui.template

import android.net.Uri
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.detail.CreationDetailViewModel
import com.cynorel.faceflare.detail.DetailAnalytics
import com.cynorel.faceflare.widget.player.VideoPlayer
import ui.components.FLImage

@Composable
fun BoxScope.TemplatePage(
    viewModel: CreationDetailViewModel = viewModel(),
    analytics: DetailAnalytics,
    template: Template
) {
    // remember has no key, so the first template seen at this call site is kept across
    // recompositions; a different template passed later is not shown.
    val item = remember { template }

    // Case-sensitive match: "Video" or null takes the image branch.
    if (item.templateType == "video") {
        VideoPlayer(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center),
            coverUrl = item.thumbnailUrl,
            videoUri = Uri.parse(item.templateFileUrl.orEmpty()),
            repeatMode = 1,
        )
    } else {
        FLImage(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center)
                .clip(RoundedCornerShape(12.dp)),
            model = item.templateFileUrl,
            contentScale = ContentScale.Crop
        )
    }
}

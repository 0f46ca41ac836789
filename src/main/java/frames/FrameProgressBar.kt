/*
 * Draws a 48dp strip of frame thumbnails and lays a dark overlay over its end, and the overlay
 * shrinks as progress grows. The whole strip is stateless: each recomposition with a new progress
 * value only changes the overlay width, while the thumbnails are laid out again from the list.
 */
package frames

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/** The video's frames as a strip; the part not yet made ([progress] 0..1 is done) is dimmed. */
@Composable
fun FrameProgressBar(progress: Float, frames: List<Bitmap>, modifier: Modifier = Modifier) {
    // The clip is on the outer box, so the thumbnails and the overlay both get the rounded
    // corners.
    Box(modifier.height(48.dp).clip(RoundedCornerShape(8.dp))) {
        Row(Modifier.fillMaxWidth().fillMaxHeight()) {
            // Every frame gets equal weight, so eight frames in a 320dp bar are 40dp each, cropped
            // to fill; an empty list leaves only the overlay.
            frames.forEach { frame ->
                Image(frame.asImageBitmap(), null, Modifier.weight(1f).fillMaxHeight(), contentScale = ContentScale.Crop)
            }
        }
        // The overlay is pinned to the end and spans the unfinished fraction: progress 0.25 covers
        // the last 75%. Values are clamped first, so 1.5 gives zero width and -0.2 covers
        // everything.
        Box(
            Modifier.align(Alignment.CenterEnd).fillMaxHeight().fillMaxWidth(1f - progress.coerceIn(0f, 1f))
                .background(Color.Black.copy(alpha = 0.6f))
        )
    }
}

/*
 * Stateless composables for the batch-photo screen: a count pill, the empty-preview prompt, a
 * chosen-photo thumbnail with a remove mark, and the tile that adds photos. Callers supply the
 * counts, the selection flag and the click lambdas. Every tap goes through
 * debounceNoRippleClickable, and the two kinds of tile share the 76 dp rounded square so they line
 * up in one row.
 */
package com.cynorel.faceflare.detail.batch

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.debounceNoRippleClickable
import com.cynorel.faceflare.R
import ui.components.FLImage
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

/** The number of chosen photos out of [limit]. */
@Composable
internal fun countPill(count: Int, limit: Int) {
    // count and limit are only formatted into str_batch_progress; nothing here checks that count
    // stays within limit.
    FLText(
        modifier = Modifier.clip(CircleShape).background(Color.Black.copy(alpha = 0.58f)).padding(horizontal = 12.dp, vertical = 6.dp),
        text = stringResource(R.string.str_batch_progress, count, limit),
        style = TextStyles.style5.copy(color = Color.White, fontSize = 13.sp)
    )
}

/** The empty preview: asks for photos and opens the picker. */
@Composable
internal fun emptyPhotoPrompt(onClick: () -> Unit) {
    // The clickable comes before the padding, so the 24 dp around the text also takes taps.
    Column(
        modifier = Modifier.debounceNoRippleClickable { onClick() }.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        FLText(text = "+", style = TextStyles.style5.copy(color = Color.White, fontSize = 40.sp))
        FLText(text = stringResource(R.string.str_batch_empty_title), style = TextStyles.style5.copy(color = Color.White))
        FLText(text = stringResource(R.string.str_batch_empty_hint), style = TextStyles.style5.copy(color = Color.White.copy(alpha = 0.6f)))
    }
}

/** A chosen photo: tap to preview it, its corner "×" takes it out of the batch. */
@Composable
internal fun photoThumbnail(uri: Uri, selected: Boolean, onClick: () -> Unit, onRemove: () -> Unit) {
    // An unselected tile gets a transparent border of the same width and shape, so selection only
    // changes the colour.
    Box(
        modifier = Modifier.size(76.dp).clip(RoundedCornerShape(10.dp))
            .border(2.dp, if (selected) ColorPalette.primary else Color.Transparent, RoundedCornerShape(10.dp))
            .debounceNoRippleClickable { onClick() }
    ) {
        // The photo fills the square tile and is cropped to it.
        FLImage(modifier = Modifier.fillMaxSize(), model = uri, contentScale = ContentScale.Crop)
        // The × has its own clickable inside the tile; that clickable takes the tap, so removing a
        // photo does not also preview it.
        FLText(
            modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.6f))
                .debounceNoRippleClickable { onRemove() }.padding(horizontal = 6.dp),
            text = "×",
            style = TextStyles.style5.copy(color = Color.White, fontSize = 14.sp)
        )
    }
}

/** The tile that adds more photos. */
@Composable
internal fun addThumbnail(onClick: () -> Unit) {
    // Same size and corner radius as photoThumbnail, with a faint white fill in place of a photo.
    Box(
        modifier = Modifier.size(76.dp).clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.1f))
            .debounceNoRippleClickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        FLText(text = "+", style = TextStyles.style5.copy(color = Color.White, fontSize = 28.sp))
    }
}

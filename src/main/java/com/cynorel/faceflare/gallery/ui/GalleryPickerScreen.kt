/*
 * Shows the device's photos or videos in a three-column grid and hands the chosen items back
 * through callbacks. The screen collects the view model's state, asks it on first composition to
 * load folders and refresh, and calls selectBucket when a folder is picked from the title
 * dropdown. Further pages are requested through loadMore whenever a loader row at the end of the
 * grid is composed. With maxCount above one, taps build an ordered selection held in local state
 * and passed to onConfirm; otherwise a tap goes straight to onSelected. For images it can also
 * show bundled demo faces read from the app's assets.
 */
package com.cynorel.faceflare.gallery.ui

import android.content.ContentUris
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items as lazyItems
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import coil3.request.placeholder
import com.cynorel.faceflare.gallery.MediaType
import com.cynorel.faceflare.gallery.GalleryPickerViewModel
import com.cynorel.faceflare.gallery.GalleryUiState
import com.cynorel.faceflare.R
import ui.components.FLIcon
import ui.components.FLImage
import ui.components.FLText
import model.MediaItem
import app.navigation.debounceClickable
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.utils.ToastHelper as Toaster

/**
 * maxCount selects the mode: the default of 1 is single-select, where a tap calls onSelected at
 * once; larger values turn on toggling, numbered badges and the bottom confirm bar. The navigation
 * icon appears only when onAction is not null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GalleryPickerScreen(
    viewModel: GalleryPickerViewModel,
    mediaType: MediaType,
    onSelected: (MediaItem) -> Unit,
    onAction: (() -> Unit)? = null,
    showDemoFaces: Boolean = false,
    maxCount: Int = 1,
    onConfirm: (List<MediaItem>) -> Unit = {},
) {
    val uiState by viewModel.state.collectAsState()
    val multiSelect = maxCount > 1
    // The selection lives in remembered state, so it is lost when this composable leaves
    // composition; list order is tap order, which the badges and onConfirm both rely on.
    val selected = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    val dropdownExpanded = remember { mutableStateOf(false) }
    // stringResource is composable, so the limit message is resolved here during composition
    // because it cannot be resolved inside the click callback that shows it.
    val limitToast = stringResource(R.string.str_batch_select_limit, maxCount)

    // Adds the item to the selection, or removes it when already selected
    fun toggleSelection(item: MediaItem) {
        // Items are matched by uri rather than by instance, so an item reloaded as a new object
        // still counts as selected.
        val index = selected.value.indexOfFirst { it.uri == item.uri }
        if (index >= 0) {
            // A fresh list is assigned so the state sees a new value and recomposes; removing
            // shifts later entries, e.g. removing b from [a, b, c] renumbers c's badge from 3 to
            // 2.
            val updated = selected.value.toMutableList()
            updated.removeAt(index)
            selected.value = updated
            return
        }
        // The limit applies only to additions: with maxCount 3 and three items chosen, a fourth
        // tap shows the toast, while deselecting still works.
        if (selected.value.size >= maxCount) {
            Toaster.show(limitToast)
            return
        }
        selected.value = selected.value + item
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, calling loadBuckets
    // before refresh in the same coroutine.
    LaunchedEffect(Unit) {
        viewModel.loadBuckets()
        viewModel.refresh()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorPalette.background()),
    ) {
        TopAppBar(
            title = { GalleryFolderSelector(uiState, dropdownExpanded, mediaType, viewModel) },
            modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
            navigationIcon = { OptionalActionButton(onAction) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = ColorPalette.topBar()),
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Three items are added: the two texts take one cell each, since they set no span,
                // while the header spans the full row.
                if (showDemoFaces && mediaType == MediaType.Image) {
                    item {
                        FLText(
                            text = stringResource(R.string.str_a_quick_demo_face_looks_good),
                            color = Color.White,
                        )
                    }
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        DemoFacesHeader(onSelected)
                    }
                    item {
                        FLText(
                            text = stringResource(R.string.str_choose_an_embedded_demo_photo_directly_to_generate_a_new_star_and_sh_example11),
                            color = Color.White,
                        )
                    }
                }
                // Lazy grid keys must be unique and stable across pages.
                items(
                    items = uiState.itemList,
                    key = { item ->
                        // Prefer the media store id; fall back to the full uri
                        try {
                            val id = ContentUris.parseId(item.uri)
                            if (id > 0L) "${mediaType.name}_$id" else item.uri.toString()
                        } catch (e: Exception) {
                            item.uri.toString()
                        }
                    },
                ) { item ->
                    val index = selected.value.indexOfFirst { it.uri == item.uri }
                    MediaGridItem(
                        item = item,
                        type = mediaType,
                        onClick = {
                            if (multiSelect) toggleSelection(item) else onSelected(item)
                        },
                        selectedIndex = if (multiSelect && index >= 0) index else null,
                    )
                }
                // Paging hinges on this row being composed, which happens only once the grid
                // scrolls near its end; keying the effect on the list size makes it fire again
                // after each appended page but not on plain recomposition. If a load adds nothing,
                // the size stays the same and the effect does not run again until it changes.
                if (uiState.nextPageKey != null) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        LaunchedEffect(uiState.itemList.size) {
                            viewModel.loadMore()
                        }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(strokeWidth = 2.dp)
                        }
                    }
                }
            }

            // The centered spinner covers only the first load, before any item exists; later pages
            // use the loader row inside the grid instead.
            if (uiState.isLoadingState && uiState.itemList.isEmpty()) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    strokeWidth = 2.dp,
                )
            }
            // The empty message is drawn over the grid, so it also appears above the demo section
            // when that is shown.
            if (!uiState.isLoadingState && uiState.itemList.isEmpty()) {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    FLText(
                        text = if (mediaType == MediaType.Image) stringResource(R.string.str_no_photos)
                        else stringResource(R.string.str_no_videos),
                        color = Color.White.copy(alpha = 0.8f),
                    )
                    FLText(
                        text = stringResource(R.string.str_try_switching_folders_from_the_title),
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White.copy(alpha = 0.6f),
                    )
                }
            }
        }

        // The bar shows progress such as "2/5"; the button stays disabled until at least one item
        // is chosen and passes the list in tap order.
        if (multiSelect) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ColorPalette.background())
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FLText(text = "${selected.value.size}/$maxCount", color = Color.White)
                Button(
                    onClick = { onConfirm(selected.value) },
                    enabled = selected.value.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorPalette.primary,
                        disabledContainerColor = ColorPalette.primary.copy(alpha = 0.35f),
                    ),
                ) {
                    FLText(
                        text = stringResource(R.string.str_batch_confirm, selected.value.size),
                        color = Color.White,
                    )
                }
            }
        }
    }
}

/**
 * Title content of the top bar; the caller owns dropdownExpanded, so the row, the chip and the
 * menu all share one open/closed state.
 */
@Composable
private fun GalleryFolderSelector(
    uiState: GalleryUiState,
    dropdownExpanded: MutableState<Boolean>,
    mediaType: MediaType,
    viewModel: GalleryPickerViewModel,
) {
    Box {
        Row(
            modifier = Modifier.clickable {
                // The row opens the menu only when folders are loaded; the chip's onClick sets the
                // flag without that check, in which case the menu opens with no entries.
                if (uiState.bucketList.isNotEmpty()) {
                    dropdownExpanded.value = true
                }
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no folder matching currentBucketId, the label falls back to the "all photos" or
            // "all videos" string.
            val currentBucket = uiState.bucketList.firstOrNull { it.id == uiState.currentBucketId }
            val folderLabel = currentBucket?.name ?: stringResource(
                if (mediaType == MediaType.Image) R.string.str_all_photos else R.string.str_all_videos,
            )
            // Without a matching folder, use the "all media" bucket, then the loaded items
            val itemCount: Number = currentBucket?.count
                ?: uiState.bucketList.firstOrNull { it.id == "__ALL__" }?.count
                ?: uiState.itemList.size

            FLText(text = folderLabel, color = Color.White)
            Spacer(modifier = Modifier.width(6.dp))
            // itemCount is declared as Number so that either a folder count or the loaded list
            // size can be shown through toString.
            AssistChip(
                onClick = { dropdownExpanded.value = true },
                label = { FLText(text = itemCount.toString()) },
            )
            FLIcon(imageVector = Icons.Filled.ArrowDropDown, tint = Color.White)
        }

        DropdownMenu(
            expanded = dropdownExpanded.value,
            onDismissRequest = { dropdownExpanded.value = false },
        ) {
            // Each entry closes the menu before asking the view model to switch folders.
            uiState.bucketList.forEach { bucket ->
                DropdownMenuItem(
                    text = {
                        FLText(
                            text = "${bucket.name}  ·  ${bucket.count}",
                            style = TextStyles.body.copy(color = Color.Black, fontSize = 16.sp),
                        )
                    },
                    onClick = {
                        dropdownExpanded.value = false
                        viewModel.selectBucket(bucket.id)
                    },
                )
            }
        }
    }
}

/**
 * With a null action nothing is drawn, leaving the top bar's navigation slot empty.
 */
@Composable
private fun OptionalActionButton(action: (() -> Unit)?) {
    if (action != null) {
        IconButton(onClick = action) {
            FLIcon(imageVector = Icons.Filled.AddCircle, tint = Color.White)
        }
    }
}

@Composable
fun DemoFacesHeader(onSelectDemo: (MediaItem) -> Unit) {
    val context = LocalContext.current
    var sampleFaces by remember { mutableStateOf<List<String>>(emptyList()) }

    // The list is held in remember inside a grid item, so when the header scrolls out and is
    // disposed, coming back re-reads the assets.
    LaunchedEffect(Unit) {
        try {
            // A null result from assets.list, or any exception, leaves an empty list and therefore
            // an empty row.
            val files = context.assets.list("face-samples")?.toList() ?: emptyList()
            sampleFaces = files.filter {
                it.endsWith(".png") || it.endsWith(".jpg") || it.endsWith(".jpeg")
            }
        } catch (e: Exception) {
            sampleFaces = emptyList()
        }
    }

    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        lazyItems(sampleFaces) { fileName ->
            DemoFaceItem(fileName) {
                onSelectDemo(
                    MediaItem(
                        uri = Uri.parse("file:///android_asset/face-samples/$fileName"),
                        name = fileName,
                    ),
                )
            }
        }
    }
}

/**
 * One square tile: a thumbnail cropped to fill, an optional numbered badge and border for selected
 * items, and a duration strip for videos.
 */
@Composable
private fun MediaGridItem(
    item: MediaItem,
    type: MediaType,
    onClick: () -> Unit,
    selectedIndex: Int? = null,
) {
    val context = LocalContext.current
    // The request is rebuilt only when the type or uri changes, not on every recomposition such as
    // a change in selection.
    val imageRequest = remember(type, item.uri) {
        val density = context.resources.displayMetrics.density
        // Thumbnail edge: a third of the screen width minus the grid spacing
        val maxPx = ((context.resources.displayMetrics.widthPixels - (2 * density).toInt() * 2) / 3)
            .coerceAtLeast(96)
        ImageRequest.Builder(context)
            .data(item.uri)
            .size(maxPx, maxPx)
            .placeholder(R.mipmap.default_thubnail_square)
            .crossfade(false)
            .allowHardware(true)
            .build()
    }
    // The border is applied after the background and clickable, and only when the tile is
    // selected; otherwise an empty Modifier keeps the chain unchanged.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .debounceClickable { onClick() }
            .background(ColorPalette.surface())
            .then(
                if (selectedIndex != null) {
                    Modifier.border(2.dp, ColorPalette.primary, RoundedCornerShape(8.dp))
                } else {
                    Modifier
                },
            ),
    ) {
        AsyncImage(
            model = imageRequest,
            contentDescription = item.name,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )

        // selectedIndex is zero-based, so the badge adds one: the first tap shows 1.
        if (selectedIndex != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(22.dp)
                    .background(ColorPalette.primary, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                FLText(
                    text = (selectedIndex + 1).toString(),
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
        }

        if (type == MediaType.Video) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Transparent),
            )
            // Duration is in milliseconds and shown as m:ss, e.g. 125500 gives 125 s, printed as
            // 2:05; a null or negative value shows 0:00, and minutes are not capped, so 3725000
            // gives 62:05.
            val totalSec = (item.duration ?: 0L).coerceAtLeast(0L) / 1000
            val m = totalSec / 60
            val s = (totalSec % 60).toInt()
            val durationText = String.format("%d:%02d", m, s)
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.4f))
                    .padding(horizontal = 6.dp, vertical = 4.dp),
            ) {
                FLText(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    text = durationText,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White,
                )
            }
        }
    }
}

/**
 * The 66 dp tinted circle behind the 64 dp image leaves a 1 dp ring on each side; the image loads
 * from the same asset path that DemoFacesHeader puts into the MediaItem.
 */
@Composable
private fun DemoFaceItem(asset: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(66.dp)
            .clip(CircleShape)
            .background(ColorPalette.primary.copy(alpha = 0.2f))
            .debounceClickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        FLImage(
            model = "file:///android_asset/face-samples/$asset",
            modifier = Modifier.size(64.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    }
}

/*
 * Shows the user's saved projects in a two-column grid where they can open a result, delete one
 * project, or switch into a selection mode and delete several at once. CreationsPage collects the
 * project list from the activity-scoped HomeViewModel and keeps the selection as a set of string
 * keys built by selectionKey. It passes that state down to CreationsResultItem cards and
 * CreationsManageBar through callbacks. Deletion goes through deleteProject, which removes
 * repository rows by result path. The page never drops deleted items from its own list; the grid
 * changes only when allProjects emits a new list.
 */
package com.cynorel.faceflare.main.creations

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.NormalWhiteDialog
import com.cynorel.faceflare.main.HomeViewModel
import com.cynorel.faceflare.main.MainActivity
import com.cynorel.faceflare.main.model.ProjectEntity
import com.cynorel.faceflare.result.MakeResultActivity
import app.navigation.NoRippleButton
import app.navigation.noRippleClickable
import database.DatabaseProvider
import ui.theme.ColorPalette.accent as accentColor
import ui.theme.TextStyles.body as baseTextStyle
import ui.theme.ColorPalette.cardBackground as cardBackgroundColor
import ui.theme.ColorPalette.primary as primaryColor
import ui.components.FLImage as AppImage
import ui.components.FLText as AppText
import kotlinx.coroutines.launch
import java.io.File

@Composable
fun CreationsPage(padding: PaddingValues) {
    val context = LocalContext.current
    // The page must be hosted by MainActivity, because this cast throws for any other context, and
    // the view model below is scoped to that activity.
    val activity = context as MainActivity
    // View model scoped to the activity
    val vm: HomeViewModel = viewModel(activity)
    // Collect the project list
    val projects by vm.allProjects.collectAsStateWithLifecycle(emptyList())

    // Coroutines launched here, such as the batch delete, are tied to this composition and are
    // cancelled when the page leaves it.
    val scope = rememberCoroutineScope()

    // Selection is held as string keys rather than entity objects, so it still matches after
    // allProjects emits fresh objects for the same projects.
    var isSelectionMode by remember { mutableStateOf(false) }
    var selectedKeys by remember { mutableStateOf(setOf<String>()) }

    // Query works on first entry
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once each time the page enters composition, not on every
        // recomposition.
        vm.queryWorks()
    }

    // Drop selections whose projects are gone and leave selection mode once the list is empty
    LaunchedEffect(projects) {
        // Example: if selectedKeys is {"1:5:/a.png", "2:7:/b.mp4"} and the new list only contains
        // the first project, the intersection leaves one key, so the counts and the all-selected
        // check stay accurate.
        val validKeys = projects.mapTo(LinkedHashSet()) { it.selectionKey() }
        selectedKeys = selectedKeys.intersect(validKeys)
        if (isSelectionMode && projects.isEmpty()) {
            isSelectionMode = false
        }
    }

    // The manage bar is aligned to the top of this same Box, so the grid's 64dp top content
    // padding keeps the first row clear of the 56dp bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 70.dp)
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 64.dp, end = 16.dp, bottom = 92.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The collection starts from emptyList, so these six placeholder tiles appear both
            // before the first emission and whenever there are no projects, drawn under
            // CreationsEmptyView.
            if (projects.isEmpty()) {
                items(6, key = { index -> "skeleton_$index" }) {
                    Box(
                        modifier = Modifier
                            .aspectRatio(2f / 3f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(cardBackgroundColor)
                    )
                }
            } else {
                // Lazy grid keys must be unique, so two projects with the same typ, id and result
                // path would produce the same key here.
                items(
                    items = projects,
                    key = { it.selectionKey() }
                ) { entity ->
                    CreationsResultItem(
                        entity,
                        isSelectionMode = isSelectionMode,
                        isSelected = selectedKeys.contains(entity.selectionKey()),
                        onClick = {
                            val key = entity.selectionKey()
                            selectedKeys = if (selectedKeys.contains(key)) {
                                // A tap in selection mode toggles this project; outside selection
                                // mode CreationsResultItem opens the result and never calls this
                                // callback.
                                selectedKeys - key
                            } else {
                                // A long press also goes through set addition, so pressing an
                                // already selected project leaves the set unchanged instead of
                                // adding a duplicate.
                                selectedKeys + key
                            }
                        },
                        onLongClick = {
                            isSelectionMode = true
                            selectedKeys = selectedKeys + entity.selectionKey()
                        }
                    )

                }
            }

            // Spans both columns, so it adds one full-width 12dp row after the last items instead
            // of a single cell.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Spacer(Modifier.height(12.dp))
            }
        }

        // An empty list replaces the manage bar and the delete button with the empty view, so
        // selection controls are never shown with nothing to select.
        if (projects.isEmpty()) {
            CreationsEmptyView()
        } else {
            // isAllSelected compares sizes only, which works because the effect above prunes
            // selectedKeys to keys that are still in the list; with 3 projects and 3 selected keys
            // the bar offers deselect all.
            CreationsManageBar(
                modifier = Modifier.align(Alignment.TopCenter),
                isSelectionMode = isSelectionMode,
                selectedCount = selectedKeys.size,
                isAllSelected = selectedKeys.size == projects.size,
                onManageClick = {
                    isSelectionMode = true
                },
                onCancel = {
                    isSelectionMode = false
                    selectedKeys = emptySet()
                },
                onToggleAll = {
                    selectedKeys = if (selectedKeys.size == projects.size) {
                        // When everything is already selected, select-all acts as clear; otherwise
                        // it selects every current project, including the ones already chosen.
                        emptySet()
                    } else {
                        // Builds the full key set from the current list, so a later emission that
                        // adds projects does not select them automatically.
                        projects.mapTo(LinkedHashSet()) { it.selectionKey() }
                    }
                }
            )
            // The batch delete button exists only in selection mode and stays disabled while no
            // key is selected.
            if (isSelectionMode) {
                // selectedProjects is captured when the button is tapped, so confirming the dialog
                // deletes exactly what was selected when it opened. The dialog is shown only if
                // the context is a FragmentActivity.
                NoRippleButton(
                    onClick = {
                        val selectedProjects = projects.filter { selectedKeys.contains(it.selectionKey()) }
                        (context as? FragmentActivity)?.let { fragmentActivity ->
                            NormalWhiteDialog(
                                message = fragmentActivity.getString(
                                    R.string.str_batch_delete_retain,
                                    selectedProjects.size
                                ),
                                confirmText = fragmentActivity.getString(R.string.str_delete_selected),
                                onConfirm = {
                                    scope.launch {
                                        // Deletes run one after another in this coroutine;
                                        // deleteProject swallows failures, so one failing project
                                        // does not stop the rest, and selection is reset only
                                        // after the loop ends.
                                        selectedProjects.forEach { deleteProject(it) }
                                        selectedKeys = emptySet()
                                        isSelectionMode = false
                                    }
                                }
                            ).showSafely(fragmentActivity)
                        }
                    },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = padding.calculateBottomPadding() + 82.dp)
                        .height(50.dp),
                    enabled = selectedKeys.isNotEmpty(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFE5484D),
                        disabledContainerColor = Color(0xFF4B3033),
                        disabledContentColor = Color.White.copy(alpha = 0.45f)
                    )
                ) {
                    Icon(
                        imageVector = Icons.Filled.Delete,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                    Spacer(Modifier.width(8.dp))
                    // The label shows the live count of selected keys, which the pruning effect
                    // keeps in step with the list.
                    AppText(
                        text = stringResource(R.string.str_delete_selected_count, selectedKeys.size),
                        style = baseTextStyle.copy(fontSize = 15.sp)
                    )
                }
            }
        }
    }

}

/**
 * A stateless bar: every change goes back to CreationsPage through the three callbacks, so it
 * shows whatever selection state it is given.
 */
@Composable
private fun CreationsManageBar(
    modifier: Modifier,
    isSelectionMode: Boolean,
    selectedCount: Int,
    isAllSelected: Boolean,
    onManageClick: () -> Unit,
    onCancel: () -> Unit,
    onToggleAll: () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(Color.Black.copy(alpha = 0.88f))
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection layout: cancel on the left, the selected count in the middle, and a select-all
        // or deselect-all toggle on the right, spread out by SpaceBetween.
        if (isSelectionMode) {
            AppText(
                modifier = Modifier.noRippleClickable(onCancel),
                text = stringResource(R.string.cancel),
                style = baseTextStyle.copy(color = Color.White.copy(alpha = 0.75f), fontSize = 14.sp),
            )
            AppText(
                text = stringResource(R.string.str_selected_count, selectedCount),
                style = baseTextStyle.copy(fontSize = 16.sp)
            )
            AppText(
                text = stringResource(if (isAllSelected) R.string.str_deselect_all else R.string.str_select_all),
                style = baseTextStyle.copy(color = accentColor, fontSize = 14.sp),
                modifier = Modifier.noRippleClickable(onToggleAll)
            )
        } else {
            // A 1dp placeholder on the left lets SpaceBetween push the manage chip to the right
            // edge.
            Spacer(modifier = Modifier.width(1.dp))
            AppText(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White.copy(alpha = 0.08f))
                    .noRippleClickable(onManageClick)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                text = stringResource(R.string.str_manage_creations),
                style = baseTextStyle.copy(fontSize = 14.sp),
            )
        }
    }
}

/**
 * Joins typ, id and resultPath with colons; a null path becomes empty, so typ 2, id 15 and no path
 * give "2:15:".
 */
private fun ProjectEntity.selectionKey(): String = "$typ:$id:${resultPath ?: ""}"

/**
 * Declared on BoxScope so it can center itself inside the page's Box. The button navigates to
 * "home" and pops the whole graph, leaving home as the only destination.
 */
@Composable
fun BoxScope.CreationsEmptyView() {
    val context = LocalContext.current
    val activity = context as MainActivity
    val vm: HomeViewModel = viewModel(activity)
    Column(
        modifier = Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppText(
            text = stringResource(R.string.str_it_is_empty),
            style = baseTextStyle.copy(fontSize = 24.sp)
        )

        // 下面再放一个按钮
        NoRippleButton(
            onClick = {
                vm.navController?.navigate("home") {
                    // Popping up to the graph id with inclusive set clears the entire back stack;
                    // this block only runs after the safe call above found navController non-null.
                    popUpTo(vm.navController!!.graph.id) {
                        inclusive = true
                    }

                    // launchSingleTop avoids stacking a second home entry, and restoreState brings
                    // back any state saved for that destination.
                    launchSingleTop = true
                    restoreState = true
                }
            },
            modifier = Modifier
                .width(150.dp)
                .height(40.dp),
            colors = ButtonDefaults.buttonColors().copy(containerColor = primaryColor)
        ) {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}

/**
 * entity may be null; then the card is drawn empty, long press is ignored, and a tap does nothing
 * outside selection mode. The selection border and badge come from isSelected, which the caller
 * owns.
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun CreationsResultItem(
    entity: ProjectEntity? = null,
    isSelectionMode: Boolean = false,
    isSelected: Boolean = false,
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
) {
    val context = LocalContext.current
    // viewModel() here resolves from the nearest ViewModelStoreOwner in composition, not from the
    // activity passed explicitly in CreationsPage; it is used only for formatDate.
    val vm: HomeViewModel = viewModel()
    val scope = rememberCoroutineScope()
    // In selection mode a tap calls onClick; otherwise a tap opens the result file, but only when
    // resultPath is present.
    Card(
        modifier = Modifier
            .aspectRatio(2f / 3f)
            .combinedClickable(
                onLongClick = {
                    if (entity != null) {
                        onLongClick()
                    }
                },
                onClick = {
                    if (isSelectionMode) {
                        onClick()
                    } else if (entity?.resultPath != null) {
                        // Opens the result screen with a file Uri built from resultPath and the
                        // "creations" tag as its last argument.
                        MakeResultActivity.launch(
                            context,
                            null,
                            Uri.fromFile(File(entity.resultPath)),
                            "creations"
                        )
                    }
                }
            ),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors().copy(containerColor = cardBackgroundColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        border = if (isSelected) BorderStroke(2.dp, primaryColor) else null
    ) {
        if (entity != null) {
            Box(modifier = Modifier.fillMaxSize()) {
                AppImage(
                    modifier = Modifier.fillMaxSize(),
                    model = entity.cover
                )
                // The dark gradient along the bottom keeps the white date text readable over a
                // bright cover.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Transparent, Color.Black.copy(alpha = 0.6f))
                            )
                        )
                )
                // The date comes from updateTime through the view model's formatDate.
                AppText(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(16.dp, (-10).dp),
                    text = vm.formatDate(entity.updateTime),
                    style = baseTextStyle.copy(fontSize = 12.sp)
                )
                // Any typ other than 1 gets the centered overlay icon; deleteProject below also
                // gives typ 1 its own branch.
                if (entity.typ != 1) {
                    AppImage(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(32.dp),
                        model = R.mipmap.ic_video_pause
                    )
                }
                // The single-item delete icon is hidden in selection mode, so taps there go to
                // selection only. Its delete coroutine runs in this item's own scope.
                if (!isSelectionMode) {
                    AppImage(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(16.dp)
                            .offset((-16).dp, (-10).dp)
                            .noRippleClickable {
                                (context as? FragmentActivity)?.let { fragmentActivity ->
                                    NormalWhiteDialog(
                                        message = fragmentActivity.getString(R.string.str_delete_retain),
                                        onConfirm = {
                                            scope.launch {
                                                // Deletes one project after confirmation; the card
                                                // goes away only when allProjects emits a list
                                                // without it.
                                                deleteProject(entity)
                                            }
                                        }
                                    ).showSafely(fragmentActivity)
                                }
                            },
                        model = R.mipmap.icon_delete
                    )
                }
                // The round badge in the corner is filled with the primary color and shows a check
                // when selected; otherwise it is a dark empty circle.
                if (isSelectionMode) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(10.dp)
                            .size(26.dp)
                            .clip(CircleShape)
                            .background(if (isSelected) primaryColor else Color.Black.copy(alpha = 0.55f))
                            .border(1.dp, Color.White.copy(alpha = 0.85f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                                modifier = Modifier.size(17.dp),
                                tint = Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Does nothing when resultPath is null. Each repository call is wrapped in runCatching, so errors
 * are swallowed and never reach the caller. For typ 1 both image and video rows with that path are
 * removed; for any other typ only the video row is removed.
 */
private suspend fun deleteProject(project: ProjectEntity) {
    project.resultPath?.let { path ->
        if (project.typ != 1) {
            runCatching { DatabaseProvider.getAvatarRepository().deleteVideoProjectByResultPath(path) }
        } else {
            runCatching { DatabaseProvider.getAvatarRepository().deleteImageProjectByResultPath(path) }
            // Runs after the image deletion even if that failed, because each call has its own
            // runCatching.
            runCatching { DatabaseProvider.getAvatarRepository().deleteVideoProjectByResultPath(path) }
        }
    }
}

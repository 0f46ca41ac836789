/*
 * Shows template categories as a row of chips above a horizontal pager, and each page is a
 * two-column grid of that category's templates taken from TemplateRepository.templateMap.
 * ComposePage loads the categories through the view model and picks the starting page from the
 * "category_name" intent extra. It then keeps the chip row, the pager and the view model's
 * selected uuid in step, and reports swipes and chip clicks to AnalyticsManager. Each page's
 * TemplateContent fetches its first page once, tracked in a set shared by all pages. It then asks
 * for more when the end of the grid is visible and supports pull-to-refresh. Tapping a template
 * opens NewCreationDetailActivity.
 */
package com.cynorel.faceflare.template

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.DragInteraction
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cynorel.faceflare.R
import com.cynorel.faceflare.analytics.AnalyticsManager
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.components.CoinsBadge as CoinsBadgeIcon
import com.cynorel.faceflare.components.ProBadge
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.data.model.TemplateCategory
import com.cynorel.faceflare.detail.NewCreationDetailActivity
import kotlinx.coroutines.launch
import app.navigation.debounceClickable
import ui.components.FLImage
import ui.components.FLText
import ui.components.FLTopBar

/**
 * Template list page: categories in a horizontal pager, templates of each category in a grid.
 */
class TemplateListActivity : BaseActivity<TemplateViewModel>() {

    /**
     * Page body: state for the whole pager lives here, while per-category loading state lives in
     * each TemplateContent.
     */
    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        // Remembered for the page's lifetime and shared by every pager page. TemplateContent adds
        // a category uuid after its first fetch, so a page that is composed again loads more
        // instead of refetching page one. It is a plain set, not Compose state, so adding to it
        // never triggers recomposition.
        val requestedCategories = remember { mutableSetOf<String>() }
        val coroutineScope = rememberCoroutineScope()
        // Read once. When the extra is absent it is null, and the pager starts on page 0.
        val targetCategoryName = remember { intent.getStringExtra("category_name") }

        // Keyed on Unit, so this runs only on the first composition: it resets the selected uuid
        // and then starts the category load.
        LaunchedEffect(Unit) {
            viewModel.setSelectedUuid("")
            viewModel.loadTemplateCategory()
        }

        val categories by viewModel.categories.collectAsStateWithLifecycle()
        viewModel.loadingState.collectAsStateWithLifecycle()

        // Calculate initial page standard (compute before pager init)
        val initialPage = remember(categories) {
            // Recomputed whenever categories change. Example: with categories [A, B, C], an extra
            // "C" gives 2, and an extra "X" logs a warning and gives 0. Before categories arrive
            // the list is empty, so the result is 0.
            if (targetCategoryName == null || categories.isEmpty()) {
                0
            } else {
                val index = categories.indexOfFirst { it.name == targetCategoryName }
                if (index >= 0) {
                    Log.d("TemplateListActivity", "✅ 找到目标分类: $targetCategoryName, 索引: $index")
                    index
                } else {
                    Log.w("TemplateListActivity", "⚠️ 未找到分类: $targetCategoryName, 使用默认首个分类")
                    0
                }
            }
        }

        LaunchedEffect(categories, initialPage) {
            requestedCategories.add(initialPage.toString())
        }

        // Pager state
        val pagerState = rememberPagerState(
            initialPage = initialPage,
            pageCount = { categories.size }
        )
        // Categories load after the pager is made, so the chosen one is opened once they are here.
        LaunchedEffect(initialPage) { pagerState.scrollToPage(initialPage) }
        // Hoisted here so the effect that follows the pager can scroll the chip row.
        val categoryListState = rememberLazyListState()

        // Page the pager was settled on when the user began dragging it; -1 when no drag is pending.
        var draggedFromPage by remember { mutableStateOf(-1) }
        // Keyed on pagerState, so the collector lives as long as the pager. It records the settled
        // page at each drag start for the settle effect below to compare against.
        LaunchedEffect(pagerState) {
            pagerState.interactionSource.interactions.collect { interaction ->
                if (interaction is DragInteraction.Start) draggedFromPage = pagerState.settledPage
            }
        }

        // Once the pager stops, report a swipe or restore the selection after a drag that settled back
        LaunchedEffect(pagerState.settledPage, pagerState.isScrollInProgress) {
            // The effect restarts on every change of settledPage or isScrollInProgress, so the
            // work below happens only once scrolling has stopped. Example: a drag from page 1 that
            // ends back on 1 re-selects category 1's uuid. A drag from 1 that ends on 2 sends a
            // "swipe" event for category 2. A scroll started by a chip tap leaves draggedFromPage
            // at -1, so it sends nothing here.
            val category = categories.getOrNull(pagerState.settledPage)
            if (pagerState.isScrollInProgress || category == null) return@LaunchedEffect
            if (draggedFromPage == pagerState.settledPage) {
                // A neighbour page composed during the drag may have selected its own uuid.
                viewModel.setSelectedUuid(category.uuid)
            } else if (draggedFromPage >= 0) {
                AnalyticsManager.trackNamedEvent("btn_click_template_page", mapOf(
                    "btn_name" to "category",
                    "category_name" to category.name,
                    "category_uuid" to category.uuid,
                    "switch_method" to "swipe"
                ))
            }
            // Reset so that a later programmatic scroll is not taken for a swipe.
            draggedFromPage = -1
        }

        // Keep the selected category visible in the category row
        LaunchedEffect(pagerState.currentPage) {
            // Guards against scrolling the chip row while categories are still empty, or when
            // currentPage is outside the list.
            if (pagerState.currentPage in categories.indices) {
                categoryListState.animateScrollToItem(pagerState.currentPage)
            }
        }

        val currentCategory by remember {
            derivedStateOf { categories.getOrNull(pagerState.currentPage) }
        }

        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            FLTopBar(
                title = stringResource(R.string.str_template),
                onBack = {
                    AnalyticsManager.trackNamedEvent("btn_click_template_page", mapOf("btn_name" to "back"))
                    finish()
                }
            )

            // The chip row appears only once categories exist. The pager below is still composed,
            // with a page count of zero until then.
            if (categories.isNotEmpty()) {
                CategorySelector(
                    categories = categories,
                    selectedIndex = pagerState.currentPage,
                    listState = categoryListState,
                    onCategorySelected = { index ->
                        coroutineScope.launch {
                            // Jumps to the page without animation. The settle effect then sees no
                            // pending drag, so only the "click" event below is sent for this
                            // change.
                            pagerState.scrollToPage(index)
                        }
                        val category = categories[index]
                        AnalyticsManager.trackNamedEvent("btn_click_template_page", mapOf(
                            "btn_name" to "category",
                            "category_name" to category.name,
                            "category_uuid" to category.uuid,
                            "switch_method" to "click"
                        ))
                    }
                )
            }

            // The page count comes from categories.size, so categories[page] stays in range. Each
            // page gets its own TemplateContent with its own remembered state.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                TemplateContent(
                    category = categories[page],
                    requestedCategories = requestedCategories,
                    padding = padding
                )
            }
        }
    }

    /**
     * Draws one chip per category and passes the tapped index back. The caller owns listState so
     * it can scroll the row to follow the pager.
     */
    @Composable
    fun CategorySelector(
        categories: List<TemplateCategory>,
        selectedIndex: Int,
        listState: LazyListState,
        onCategorySelected: (Int) -> Unit
    ) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(categories.size) { index ->
                CategoryItem(
                    name = categories[index].name,
                    isSelected = selectedIndex == index,
                    onClick = { onCategorySelected(index) }
                )
            }
        }
    }

    /**
     * A selected chip uses the theme's primary colour and bold text, and other chips use
     * translucent gray. The padding comes after debounceClickable, so the whole padded pill
     * responds to taps.
     */
    @Composable
    fun CategoryItem(
        name: String,
        isSelected: Boolean,
        onClick: () -> Unit
    ) {
        val backgroundColor = if (isSelected) {
            MaterialTheme.colorScheme.primary
        } else {
            Color.Gray.copy(alpha = 0.5f)
        }
        val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal

        Box(
            modifier = Modifier
                .background(
                    color = backgroundColor,
                    shape = RoundedCornerShape(20.dp)
                )
                .debounceClickable(
                    onClick = { onClick() }
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = name,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = fontWeight
            )
        }
    }

    /**
     * One category page. Its template list comes from the shared repository map, while hasMoreData
     * and moreDataAvailable are single view-model flags read by every page.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun TemplateContent(
        category: TemplateCategory,
        requestedCategories: MutableSet<String>,
        padding: PaddingValues
    ) {
        val templateMap by TemplateRepository.templateMap.collectAsStateWithLifecycle()
        // A category with no entry in the map yet is treated as an empty list.
        val templates = templateMap[category.uuid] ?: emptyList()
        val hasMoreData by viewModel.hasMoreData.collectAsStateWithLifecycle()
        val moreDataAvailable by viewModel.moreDataAvailable.collectAsStateWithLifecycle()

        val gridState = rememberLazyGridState()
        // A local guard that stops repeated loadNextPage calls while the grid keeps reporting the
        // end as visible. It is cleared when moreDataAvailable turns false or when the page
        // initialises again.
        var isLoadingMore by remember { mutableStateOf(false) }
        var isRefreshing by remember { mutableStateOf(false) }
        val coroutineScope = rememberCoroutineScope()

        // 为每个分类页独立初始化数据
        LaunchedEffect(category.uuid) {
            // Runs on this page's first composition and whenever its uuid changes, marking the
            // category selected before any fetch. The first visit fetches page one and records the
            // uuid in the shared set, and later compositions call loadMoreTemplates instead.
            viewModel.selectUuidAndRefresh(category.uuid)

            // 如果未请求过，则获取第一页数据
            if (!requestedCategories.contains(category.uuid)) {
                viewModel.fetchTemplates(category.uuid, true)
                requestedCategories.add(category.uuid)
            } else {
                // 否则加载更多
                viewModel.loadMoreTemplates()
            }

            // 重置加载状态
            isLoadingMore = false
            isRefreshing = false
        }

        // Load the next page when the end of the grid becomes visible
        LaunchedEffect(gridState, hasMoreData, moreDataAvailable, templates.size) {
            // The effect restarts when the flags or the list size change, so the collector
            // compares against current values. Example: with 10 templates plus a footer item, a
            // last visible index of 9 or 10 meets the condition (at least 9) and requests the next
            // page.
            snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
                .collect { lastVisibleIndex ->
                    if (hasMoreData && !moreDataAvailable && !isLoadingMore &&
                        templates.isNotEmpty() && lastVisibleIndex >= templates.size - 1
                    ) {
                        isLoadingMore = true
                        viewModel.loadNextPage()
                    }
                }
        }

        LaunchedEffect(moreDataAvailable) {
            if (!moreDataAvailable) {
                isLoadingMore = false
            }
        }

        // Load the next page when the current items do not fill the grid
        LaunchedEffect(templates.size, hasMoreData, moreDataAvailable, category.uuid) {
            // Covers grids that never scroll because the items fit on screen. It reads the layout
            // once per restart. Example: with 4 templates all visible, the last index 3 is at
            // least 3, so the next page loads.
            val lastVisibleIndex = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            if (hasMoreData && !moreDataAvailable && !isLoadingMore &&
                templates.isNotEmpty() && lastVisibleIndex >= templates.size - 1
            ) {
                isLoadingMore = true
                viewModel.loadNextPage()
            }
        }

        // Pull to refresh
        val pullRefreshState = rememberPullRefreshState(
            refreshing = isRefreshing,
            onRefresh = {
                coroutineScope.launch {
                    // Sets isRefreshing first so the indicator shows during the fetch. The effect
                    // further down clears it once moreDataAvailable turns false. The uuid is added
                    // so this page is not later treated as never requested.
                    isRefreshing = true
                    isLoadingMore = false
                    requestedCategories.add(category.uuid)
                    viewModel.fetchTemplates(category.uuid, true)
                }
            }
        )

        LaunchedEffect(moreDataAvailable) {
            if (!moreDataAvailable) {
                isRefreshing = false
            }
        }

        // While moreDataAvailable is true and no templates are present, placeholders replace the
        // real grid. The placeholder grid has no gridState and no pull-to-refresh.
        val showSkeleton = moreDataAvailable && templates.isEmpty()

        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            if (showSkeleton) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = 16.dp,
                        end = 16.dp,
                        bottom = padding.calculateBottomPadding() + 16.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Six placeholders make three rows in the two columns.
                    items(6) {
                        SkeletonTemplateItem()
                    }
                }
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier
                        .fillMaxSize()
                        .pullRefresh(pullRefreshState),
                    state = gridState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = 16.dp,
                        end = 16.dp,
                        bottom = padding.calculateBottomPadding() + 16.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    items(
                        templates,
                        key = { template ->
                            template.uuid ?: "${template.hashCode()}_${templates.indexOf(template)}"
                        }
                    ) { template ->
                        TemplateItem(template = template)
                    }

                    // && binds tighter than ||, so the footer shows when isLoadingMore is true, or
                    // when moreDataAvailable and hasMoreData are both true. Either way the list
                    // must be non-empty. maxLineSpan makes the footer span both columns.
                    if ((isLoadingMore || moreDataAvailable && hasMoreData) && templates.isNotEmpty()) {
                        item(key = "loading_more", span = { GridItemSpan(maxLineSpan) }) {
                            LoadingFooter()
                        }
                    }

                    // Shown once hasMoreData is false, but only under a non-empty list, so an
                    // empty category shows neither footer.
                    if (!hasMoreData && templates.isNotEmpty()) {
                        item(key = "end_of_list", span = { GridItemSpan(maxLineSpan) }) {
                            EndOfListFooter()
                        }
                    }
                }

                // Pull refresh indicator
                PullRefreshIndicator(
                    refreshing = isRefreshing,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
        }
    }

    @Composable
    fun TemplateItem(
        template: Template
    ) {
        // The analytics event is sent before the detail screen opens. A templateType of "image"
        // maps to 1, and any other value, null included, maps to 2.
        val onclick = {
            AnalyticsManager.trackNamedEvent("btn_click_template_page", mapOf(
                "btn_name" to "template",
                "template_name" to template.name
            ))

            NewCreationDetailActivity.launch(
                this@TemplateListActivity,
                if (template.templateType == "image") 1 else 2,
                template
            )
        }
        // The card and its image share the same 3:4.5 aspect ratio, matching SkeletonTemplateItem,
        // so swapping placeholders for real items does not change the cell size.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(3f / 4.5f)
                .debounceClickable(
                    onClick = onclick
                )
        ) {
            Column {
                Box {
                    FLImage(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(3f / 4.5f),
                        model = template.thumbnailUrl,
                        placeholder = painterResource(R.mipmap.default_thubnail),
                        error = painterResource(R.mipmap.default_thubnail),
                        contentScale = ContentScale.Crop,
                        contentDescription = template.name
                    )
                    // A 96dp strip along the bottom of the image, shading from transparent to
                    // half-opaque black.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(96.dp)
                            .align(Alignment.BottomCenter)
                            .background(
                                brush = Brush.verticalGradient(
                                    colors = listOf(
                                        Color.Black.copy(alpha = 0f),
                                        Color.Black.copy(alpha = 0.5f)
                                    )
                                )
                            )
                    )
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                    ) {
                        // "vip" shows ProBadge, "paid" shows the coin badge, and "free" takes no
                        // space. Any other pricingType draws nothing, because this when has no
                        // else branch.
                        when (template.pricingType) {
                            "vip" -> {
                                ProBadge(true, Modifier)
                            }
                            "paid" -> {
                                CoinsBadgeIcon(true, Modifier)
                            }
                            "free" -> Spacer(Modifier.size(0.dp))
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty gray card with no content, used only in the six placeholder cells.
     */
    @Composable
    fun SkeletonTemplateItem() {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(3f / 4.5f),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Gray.copy(alpha = 0.15f)
            )
        ) {
        }
    }

    /**
     * Shown as the full-width last grid item while another page is loading: an 18dp spinner beside
     * the "loading more" text.
     */
    @Composable
    fun LoadingFooter() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp
                )
                FLText(
                    text = stringResource(R.string.loading_more),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }

    /**
     * A full-width last grid item that shows the "no more data" text.
     */
    @Composable
    fun EndOfListFooter() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            FLText(
                text = stringResource(R.string.no_more_data),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/*
 * Shows a carousel of banner images that pages horizontally and advances on its own, with a row of
 * page indicators over its bottom edge. HomeBanner collects the banner list from BannerManager,
 * asks for one refresh on entry, and draws nothing while the list is empty. The pager exposes
 * 10000 virtual pages that map onto banners by modulo, starting at page 5000, so swiping feels
 * endless. One effect re-centres the pager near either end, and a coroutine moves forward one page
 * per interval until the composable leaves. Each page is a BannerItem, which passes its click to
 * BannerActionHandler with the current context.
 */
package com.cynorel.faceflare.main.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cynorel.faceflare.data.manager.BannerManager
import com.cynorel.faceflare.utils.BannerActionHandler
import ui.components.FLImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.Banner
import app.navigation.debounceNoRippleClickable
import ui.theme.ColorPalette.primary
import kotlin.math.absoluteValue

@Composable
fun BannerItem(
    item: Banner,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .debounceNoRippleClickable {
                // Clicks go through the debounced modifier without a ripple, and the handler
                // receives the context read from LocalContext during composition.
                BannerActionHandler.handle(context, item)
            },
        contentAlignment = Alignment.Center
    ) {
        val process = item.imageUrl
        FLImage(
            modifier = Modifier
                .fillMaxSize(),
            model = process,
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
fun HomeBanner(
    modifier: Modifier = Modifier,
    autoScrollIntervalMillis: Long = 3000
) {
    val banners by BannerManager.getBannersFlow().collectAsStateWithLifecycle()

    DisposableEffect(Unit) {
        // The Unit key requests the refresh once, when HomeBanner enters composition, and not on
        // recomposition; the new list arrives through the collected flow.
        BannerManager.refreshBannersAsync()
        onDispose {}
    }

    // Returning early keeps the modulo arithmetic below from dividing by a banner count of zero.
    if (banners.isEmpty()) return
    val infinitePageCount = 10000
    val startPage = 5000
    val boundaryThreshold = 100
    val pagerState = rememberPagerState(
        initialPage = startPage,
        pageCount = { infinitePageCount }
    )

    val coroutineScope = rememberCoroutineScope()

    // Maps the virtual page to a real banner index for the indicators; with 3 banners, page 5001
    // gives 5001 % 3 = 0.
    val currentPageIndex by remember {
        derivedStateOf {
            val index = pagerState.currentPage % banners.size
            if (index < 0) index + banners.size else index
        }
    }

    // Jump back to the middle of the virtual page range when the pager nears either end.
    LaunchedEffect(pagerState.currentPage) {
        val currentPage = pagerState.currentPage

        // True when the page is within 100 of either end, that is, below page 100 or above page
        // 9900.
        if (currentPage < boundaryThreshold || currentPage > infinitePageCount - boundaryThreshold) {
            // Waits 50 ms before the instant jump; if the page changes in that time, the effect
            // restarts under the new key and this pending jump is cancelled.
            delay(50)
            // targetPage is the banner index, and equivalentPage is the page near 5000 that shows
            // the same banner; with 3 banners and page 9901: 9901 % 3 = 1, 5000 - 2 + 1 = 4999,
            // and 4999 % 3 = 1.
            val targetPage = (currentPage % banners.size + banners.size) % banners.size
            val equivalentPage = startPage - startPage % banners.size + targetPage
            pagerState.scrollToPage(equivalentPage)
        }
    }

    DisposableEffect(Unit) {
        // The job is cancelled in onDispose, so the loop runs only while HomeBanner is composed;
        // each step waits the interval, then animates one page forward, clamped to the last
        // virtual page.
        val job = coroutineScope.launch {
            while (true) {
                delay(autoScrollIntervalMillis)
                val nextPage = (pagerState.currentPage + 1).coerceIn(0, pagerState.pageCount - 1)
                pagerState.animateScrollToPage(nextPage)
            }
        }
        onDispose {
            job.cancel()
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2.5f)
        ) { page ->
            val actualIndex = page % banners.size
            // page % banners.size stays in range because virtual pages run from 0 to 9999.
            val banner = banners[actualIndex]

            // Distance of this page from the current page, including the drag fraction, clamped to
            // 0..1; at half a swipe it is 0.5, which gives alpha 0.5 and scale 0.95.
            val pageOffset = (
                    (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction
                    ).absoluteValue.coerceIn(0f, 1f)
            val alpha = (1f - pageOffset).coerceIn(0f, 1f)
            val scale = (1f - pageOffset * 0.1f).coerceIn(0.9f, 1f)

            BannerItem(
                item = banner,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        this.alpha = alpha
                        this.scaleX = scale
                        this.scaleY = scale
                    }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .offset(y = (-10).dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One indicator per banner: the selected one is a 32 by 4 dp rounded bar in the
            // primary colour, and the others are 4 dp white dots.
            banners.forEachIndexed { index, _ ->
                val isSelected = index == currentPageIndex

                Box(
                    modifier = Modifier
                        .size(if (isSelected) 32.dp else 4.dp, 4.dp)
                        .clip(if (isSelected) RoundedCornerShape(10.dp) else CircleShape)
                        .background(
                            if (isSelected) primary else Color.White
                        )
                )
            }
        }
    }
}

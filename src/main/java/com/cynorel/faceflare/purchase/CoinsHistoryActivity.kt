/*
 * Shows a credit history screen: a balance header, then a loading view, an empty or failed view,
 * or a paged transaction list with pull-to-refresh. The activity reads the view model's flows
 * (historyList, isLoading, loadFailed, hasMore, isRefreshing, isLoadingMore) and drives it only
 * through reset() and loadMore(). When the page is first composed it reports a page-open event and
 * calls reset(); after that, the list calls loadMore() when its last row scrolls into view. Each
 * row shows a title, a formatted creation time, a signed amount and, for non-negative amounts, an
 * expiry label from parseExpiry.
 */
package com.cynorel.faceflare.purchase

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.CreditHistoryItem
import app.navigation.NoRippleButton
import ui.components.FLDrawableIcon
import ui.components.FLImage
import ui.components.FLText
import ui.components.FLTopBar
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.utils.DateTimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds its whole UI in the ComposePage hook that BaseActivity provides, and gets its
 * CreditHistoryViewModel through BaseActivity's viewModel property.
 */
class CoinsHistoryActivity : BaseActivity<CreditHistoryViewModel>() {
    /**
     * A getter, not a stored copy, so every vm access reads the current value of viewModel.
     */
    private val vm get() = viewModel

    /**
     * parseExpiry returns one of these, or null when no label should be drawn; CreditItem turns
     * each case into a short text label and an amount colour.
     */
    sealed class ExpiryState {
        /** Already expired */
        object Expired : ExpiryState()

        /** 0~2 days left */
        data class WILL_EXPIRE(val days: Int) : ExpiryState()
    }

    /**
     * Maps a record type string to an icon resource, a label and a sign character. Purchases,
     * system grants, failed-refund returns and the new-user bonus get "+"; photo and video
     * face-swap types get "-". It uses the activity's getString rather than stringResource, so it
     * can be called outside composition.
     */
    fun getRecordStyle(recordType: String): Triple<Int, String, String> {
        return when (recordType) {
            "google_play_subscription" -> {
                Triple(R.mipmap.item_credits_purchase, getString(R.string.str_credits_purchase), "+")
            }
            "google_play_purchase" -> {
                Triple(R.mipmap.item_credits_purchase, getString(R.string.str_credits_purchase), "+")
            }
            "order_pay" -> {
                Triple(R.mipmap.item_credits_purchase, getString(R.string.str_credits_purchase), "+")
            }
            "system_add" -> {
                Triple(R.mipmap.item_credits_purchase, getString(R.string.str_system_add), "+")
            }
            "refund_failed" -> {
                Triple(R.mipmap.item_credits_purchase, getString(R.string.str_fail_refund), "+")
            }
            "new_user" -> {
                Triple(R.mipmap.item_new_user, getString(R.string.str_new_user_Bonus), "+")
            }
            "custom_photo_faceswap" -> {
                Triple(R.mipmap.item_image_swap, getString(R.string.str_custom_image_face_swap), "-")
            }
            "template_photo_faceswap" -> {
                Triple(R.mipmap.item_image_swap, getString(R.string.str_template_image_face_swap), "-")
            }
            "custom_video_faceswap" -> {
                Triple(R.mipmap.item_video, getString(R.string.str_custom_video_face_swap), "-")
            }
            "template_video_faceswap" -> {
                Triple(R.mipmap.item_video, getString(R.string.str_template_video_face_swap), "-")
            }
            else -> {
                Triple(R.mipmap.item_image_swap, "-", "-")
            }
        }
    }

    /**
     * Page body. Header and balance always show; the area below switches between the Loading,
     * Empty and CreditsList states.
     */
    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        // Keyed on Unit, so it runs once when the page enters composition and not on later
        // recompositions. reset() starts the first load.
        LaunchedEffect(Unit) {
            CoinsHistoryEvents.onPageOpened()
            vm.reset()
        }

        val historyList by vm.historyList.collectAsStateWithLifecycle()
        val isLoading by vm.isLoading.collectAsStateWithLifecycle()
        val loadFailed by vm.loadFailed.collectAsStateWithLifecycle()

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {

            FLTopBar(
                title = stringResource(R.string.str_credit_history)
            )

            AvailableCoins()

            // Branch order matters: isLoading wins over everything else. loadFailed then shows
            // Empty even when items are already loaded, so 5 cached items plus a failure still
            // show the failure view.
            when {
                isLoading -> Loading()
                loadFailed || (historyList.isEmpty() && !isLoading) -> Empty()
                else -> CreditsList()
            }
        }
    }

    /**
     * Reads the balance from UserManager.creditsState, not from the view model, so it updates
     * separately from the history list and reset() does not reload it.
     */
    @Composable
    fun ColumnScope.AvailableCoins() {
        val coins by UserManager.creditsState.collectAsStateWithLifecycle()

        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = ColorPalette.palette28)
                    .padding(horizontal = 16.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                FLText(
                    text = stringResource(R.string.str_available_coins),
                    style = TextStyles.style5.copy(color = ColorPalette.textSecondary)
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    FLDrawableIcon(icon = R.drawable.icon_coin)
                    FLText(
                        text = coins.toString(),
                        style = TextStyles.style5.copy(fontSize = 24.sp)
                    )
                }
            }
        }
    }

    /**
     * Scrollable list that takes the space left under the header. Refreshing and paging both go
     * through the view model, and the list redraws from historyList as it changes.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun ColumnScope.CreditsList() {
        val hasMore by vm.hasMore.collectAsStateWithLifecycle()
        val historyList by vm.historyList.collectAsStateWithLifecycle()
        // Unlike the other flows here, these two use collectAsState, so they keep collecting while
        // the lifecycle is below STARTED.
        val isRefreshing by vm.isRefreshing.collectAsState()
        val isLoadingMore by vm.isLoadingMore.collectAsState()
        val listState = rememberLazyListState()

        // Pull refresh
        val pullRefreshState = rememberPullRefreshState(isRefreshing, onRefresh = { vm.reset() })

        // Request the next page once the last item becomes visible
        LaunchedEffect(listState) {
            // snapshotFlow emits only when the last visible index changes. A later change to
            // hasMore alone does not re-run this check until the user scrolls the index to a new
            // value.
            snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
                .collect { lastIndex ->
                    if (lastIndex != null &&
                        lastIndex >= listState.layoutInfo.totalItemsCount - 1 &&
                        hasMore && !isLoadingMore
                    ) {
                        // Example: 20 rows, so totalItemsCount is 20 and index 19 visible gives 19
                        // >= 19, which calls loadMore(). hasMore and isLoadingMore are read from
                        // their State at this moment, so a load already in flight blocks a second
                        // call.
                        vm.loadMore()
                    }
                }
        }

        // weight(1f) gives the list all the column height left below the header. pullRefresh
        // attaches the drag gesture that feeds pullRefreshState.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(color = ColorPalette.palette28)
                .pullRefresh(pullRefreshState)
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 20.dp, bottom = 20.dp),
                state = listState,
                contentPadding = PaddingValues(bottom = 40.dp)
            ) {
                items(historyList) { item ->
                    CreditItem(item)
                }

                // The footer spinner is a real list item, so while it shows, totalItemsCount is
                // one higher than historyList.size.
                if (isLoadingMore) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = ColorPalette.accent,
                                strokeWidth = 2.dp
                            )
                        }
                    }
                }
            }

            // Declared after the LazyColumn, so it draws on top of the list at the top centre of
            // the Box.
            PullRefreshIndicator(isRefreshing, pullRefreshState, Modifier.align(Alignment.TopCenter))
        }
    }

    /**
     * Serves both "no records" and "load failed". The text and button label follow loadFailed, but
     * the button calls reset() in both cases.
     */
    @Composable
    fun ColumnScope.Empty() {
        val loadFailed by vm.loadFailed.collectAsStateWithLifecycle()

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(color = ColorPalette.palette28),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            FLDrawableIcon(
                modifier = Modifier.size(64.dp),
                icon = R.drawable.icon_coin,
                tint = ColorPalette.textSecondary
            )

            FLText(
                text = if (loadFailed) {
                    stringResource(R.string.str_load_failed)
                } else {
                    stringResource(R.string.str_no_transtion_records)
                },
                style = TextStyles.style2.copy(color = ColorPalette.textHint)
            )

            Spacer(modifier = Modifier.height(24.dp))

            NoRippleButton(
                onClick = { vm.reset() },
                colors = ButtonDefaults.buttonColors().copy(containerColor = ColorPalette.buttonPrimary)
            ) {
                val buttonText = if (loadFailed) {
                    stringResource(R.string.str_try_again)
                } else {
                    stringResource(R.string.str_refresh)
                }
                FLText(
                    text = buttonText,
                    style = TextStyles.style2
                )
            }
        }
    }

    /**
     * Full-area spinner that fills the same weighted space as the list, so the header does not
     * move between states.
     */
    @Composable
    fun ColumnScope.Loading() {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(color = ColorPalette.palette28),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = ColorPalette.accent,
                    strokeWidth = 4.dp
                )
                FLText(
                    text = stringResource(R.string.loading),
                    style = TextStyles.style2.copy(color = ColorPalette.textSecondary)
                )
            }
        }
    }

    /**
     * One history row. Expiry is computed only when credits >= 0; spends get null, so they never
     * show an expiry label and always use white for the amount.
     */
    @Composable
    fun CreditItem(transaction: CreditHistoryItem) {
        // --- Expiry calculation ---
        val expiryState = if (transaction.credits >= 0) parseExpiry(transaction.expiredAt) else null

        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // Icon
                    FLImage(modifier = Modifier
                        .size(24.dp),
                        model = transaction.icon)

                    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        FLText(text = creditHistoryTitle(transaction), style = TextStyles.style5)

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            FLText(
                                text = formatCreatedAt(transaction.createdAt),
                                style = TextStyles.style2.copy(color = ColorPalette.textSecondary, fontSize = 12.sp)
                            )

                            // Expiry label
                            when (expiryState) {
                                is ExpiryState.WILL_EXPIRE -> {
                                    // days is only 0, 1 or 2, because parseExpiry returns null for
                                    // 3 or more. 0 means less than 24 hours left, not the same
                                    // calendar day.
                                    val expireText = when (val d = expiryState.days) {
                                        0 -> "(expire today)"
                                        1 -> "(expire tomorrow)"
                                        else -> "(expire in $d days)"
                                    }
                                    FLText(
                                        text = expireText,
                                        style = TextStyles.style2.copy(color = Color.Yellow, fontSize = 12.sp)
                                    )
                                }
                                is ExpiryState.Expired -> {
                                    FLText(
                                        text = "(expired)",
                                        style = TextStyles.style2.copy(color = ColorPalette.textSecondary, fontSize = 12.sp)
                                    )
                                }
                                // No label for amounts that are not near expiry, that have no
                                // parsable date, or that are negative.
                                null -> Unit
                            }
                        }
                    }
                }

                // Only positive values get an explicit "+". Zero shows as "0", and negatives
                // already carry their own "-". Colour: negative is white; a zero or positive
                // amount that has expired is grey; any other zero or positive amount is green.
                FLText(
                    text = if (transaction.credits > 0) "+${transaction.credits}" else "${transaction.credits}",
                    style = TextStyles.style5.copy(
                        color = if (transaction.credits < 0) {
                            Color.White
                        } else if (expiryState == ExpiryState.Expired) {
                            ColorPalette.textSecondary
                        } else {
                            Color.Green
                        }
                    )
                )
            }

            // Divider
            Spacer(modifier = Modifier.height(8.dp))

            // A 1dp line at 20% alpha of the secondary text colour, with 8dp spacing above and
            // below.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(color = ColorPalette.textSecondary.copy(alpha = 0.2f)))

            Spacer(modifier = Modifier.height(8.dp))
        }
    }

    /**
     * Composable only because it calls stringResource. Its record-type keys differ from those in
     * getRecordStyle. Any type not listed falls back to the item's own desc text.
     */
    @Composable
    fun creditHistoryTitle(item: CreditHistoryItem): String {
        val resId = when (item.recordType) {

            "photo_single" -> R.string.str_record_photo_single
            "photo_batch" -> R.string.str_record_photo_batch
            "photo_multi" -> R.string.str_record_photo_multi

            "video_single" -> R.string.str_record_video_single
            "video_multi" -> R.string.str_record_video_multi

            "template_free" -> R.string.str_record_template_free
            "template_credits" -> R.string.str_record_template_credits
            "template_member" -> R.string.str_record_template_member

            else -> null
        }

        return if (resId != null) {
            stringResource(resId)
        } else {
            item.desc
        }
    }

    /**
     * Formats the timestamp with the "MM-dd HH:mm" pattern; parsing and the time zone are handled
     * inside DateTimeUtils.formatUtcTime.
     */
    fun formatCreatedAt(createdAt: String): String {
        return DateTimeUtils.formatUtcTime(createdAt, "MM-dd HH:mm")
    }

    /**
     * Returns null for a null or empty input, an unparsable date, or a date 3 or more days away.
     * Otherwise it returns Expired or WILL_EXPIRE(0..2). New SimpleDateFormat instances are
     * created on each call, so no parser object is shared between calls.
     */
    fun parseExpiry(expiredAt: String?): ExpiryState? {
        if (expiredAt.isNullOrEmpty()) return null
        return try {
            val millisOffsetFormat = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                Locale.getDefault()
            )
            // The literal-'Z' patterns do not read a zone from the text, so they set the UTC time
            // zone to read the trailing Z as UTC.
            val millisUtcFormat = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.getDefault()
            ).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val secondsOffsetFormat = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                Locale.getDefault()
            )
            val secondsUtcFormat = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                Locale.getDefault()
            ).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // Tries the patterns in order: millis with offset, millis with Z, seconds with offset,
            // seconds with Z. The first successful parse wins. A ParseException from any pattern
            // just moves on to the next one, and if none match, the function returns null.
            val date = listOf(millisOffsetFormat, millisUtcFormat, secondsOffsetFormat, secondsUtcFormat).firstNotNullOfOrNull { parser ->
                try {
                    parser.parse(expiredAt)
                } catch (_: Exception) {
                    null
                }
            } ?: return null
            val now = Date()

            // A date exactly equal to now is not before it, so it falls into the days branch as 0.
            if (date.before(now)) {
                ExpiryState.Expired
            } else {
                // Integer division truncates toward zero. For example, 47h left gives 169,200,000
                // / 86,400,000 = 1, which shows "expire tomorrow"; 71h59m gives 2; 72h gives 3,
                // which shows no label.
                val diffDays = ((date.time - now.time) / (1000 * 60 * 60 * 24)).toInt()
                if (diffDays < 3) {
                    ExpiryState.WILL_EXPIRE(diffDays)
                } else {
                    null // Not near expiry, no display
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        /**
         * Opens the page with a plain explicit Intent that has no extras or flags. The page loads
         * its own data through reset() once it is composed.
         */
        fun start(context: Context) {
            val intent = Intent(context, CoinsHistoryActivity::class.java)
            context.startActivity(intent)
        }
    }
}

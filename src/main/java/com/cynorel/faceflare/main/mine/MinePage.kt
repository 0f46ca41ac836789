/*
 * Builds the "mine" tab screen in Jetpack Compose: a profile card, a Pro subscription banner and a
 * list of face-swap entry cards, stacked in one vertically scrolling column. MinePage reads the
 * current user and the binding list from UserManager and SubscriptionRepository as lifecycle-aware
 * state. It triggers a balance refresh and a bindings load once when it enters composition, then
 * passes the values down, so the child composables mostly render and forward clicks. An empty
 * binding list selects the login variant of the profile card, and the user's subscription flag
 * selects which Pro banner appears. Clicks that need a FragmentActivity do nothing when the
 * context is not one, and a local boolean toggles a modal login sheet whose buttons forward to the
 * host through LoginHost.
 */
package com.cynorel.faceflare.main.mine

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.BindingInfo
import com.cynorel.faceflare.data.model.User
import com.cynorel.faceflare.data.repository.CreditsRepository
import com.cynorel.faceflare.data.repository.SubscriptionRepository
import com.cynorel.faceflare.detail.NewCreationDetailActivity
import com.cynorel.faceflare.main.home.HomeAnalytics
import com.cynorel.faceflare.purchase.CoinStoreActivity
import com.cynorel.faceflare.purchase.SubscribeActivity
import app.navigation.NoRippleButton as AppButton
import app.navigation.noRippleClickable as clickableWithoutEffect
import ui.components.FLIcon as AppIcon
import ui.components.FLImage as AppImage
import ui.components.FLText as AppText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import com.cynorel.faceflare.main.mine.Quintuple

/**
 * AvatarSize drives the overlap. ProfileSectionCard pushes the card down by half of it (40dp), so
 * the circular avatar straddles the card's top edge.
 */
private val AvatarSize = 80.dp
/**
 * Width of the translucent circular ring drawn around the avatar.
 */
private val CardBorderWidth = 2.dp
/**
 * Corner radius used to clip the profile card's outer box.
 */
private val CardCornerRadius = 16.dp
/**
 * Shared by the card content's side padding and the avatar's start offset, so the avatar lines up
 * with the text and credits strip below it.
 */
private val CardHorizontalPadding = 16.dp

/** 我的页 */
@Composable
fun MinePage(padding: PaddingValues) {
    // The raw context is kept for activity starts that accept any Context. The FragmentActivity
    // cast yields null when the page is hosted elsewhere, and children then skip the navigation
    // that needs it.
    val context = LocalContext.current
    val activity = context as? FragmentActivity
    // The page recomposes whenever the user flow emits a new value while the lifecycle is at least
    // started.
    val currentUser by UserManager.currentUser.collectAsStateWithLifecycle()
    // A null user counts as not subscribed, so a signed-out state shows the unsubscribed banner
    // and no Pro badge.
    val isPro = currentUser?.isSubscribed == true
    // The binding list decides the profile layout: an empty list shows the login variant, and a
    // non-empty list shows its first entry.
    val bindingInfoList by SubscriptionRepository.bindingInfoList.collectAsStateWithLifecycle()
    // remember keeps the flag across recompositions only, so it starts hidden again whenever
    // MinePage re-enters composition.
    var isShowLoginSheet by remember { mutableStateOf(false) }

    // Keyed on Unit, so both calls run once each time MinePage enters composition, not on every
    // recomposition. They run in order, and the bindings load is called only after refreshBalance
    // returns.
    LaunchedEffect(Unit) {
        CreditsRepository.refreshBalance()
        SubscriptionRepository.loadUserBindings(context)
    }

    val profileScrollState = rememberScrollState()
    // The 70dp top padding sits outside the scroll modifier, so content never scrolls into it. The
    // 100dp bottom padding sits inside it and adds scrollable space after the last card.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 70.dp)
            .verticalScroll(profileScrollState)
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 100.dp)
    ) {
        // The section never starts login itself; it only raises the sheet flag through
        // onLoginClick.
        MineProfileSection(
            currentUser = currentUser,
            bindingInfoList = bindingInfoList,
            isPro = isPro,
            activity = activity,
            onLoginClick = { isShowLoginSheet = true }
        )
        Spacer(modifier = Modifier.height(12.dp))
        // isPro switches between the two banners. Only the unsubscribed one takes the context,
        // which its subscribe action needs.
        if (isPro) ProBannerSubscribed() else ProBannerUnsubscribed(context)
        Spacer(modifier = Modifier.height(12.dp))
        MineFeatureList(context = context)
    }

    // The sheet is composed only while the flag is set. Each callback clears the flag first, so
    // the sheet closes before the host is asked to log in.
    if (isShowLoginSheet) {
        // Both login paths cast the context to FragmentActivity and then to LoginHost. If either
        // cast fails, the click only closes the sheet.
        LoginBottomSheet(
            onDismiss = { isShowLoginSheet = false },
            onLoginClick = {
                isShowLoginSheet = false
                val host = context as? FragmentActivity
                if (host != null) {
                    (host as? LoginHost)?.startLogin()
                }
            },
            onAlternateLoginClick = {
                isShowLoginSheet = false
                val host = context as? FragmentActivity
                if (host != null) {
                    (host as? LoginHost)?.startAlternateLogin()
                }
            },
        )
    }
}

/** 个人信息卡片 */
@Composable
private fun MineProfileSection(
    currentUser: User?,
    bindingInfoList: List<BindingInfo>,
    isPro: Boolean,
    activity: FragmentActivity?,
    onLoginClick: () -> Unit,
) {
    // An empty binding list selects the unbound layout, in which both the avatar and the button
    // open the login sheet.
    if (bindingInfoList.isEmpty()) {
        // Nickname wins over username, and a blank value of either is skipped. For example,
        // nickname "" with username "amy" gives "amy"; with both missing, displayName is null.
        val displayName = currentUser?.nickname?.takeIf { it.isNotBlank() }
            ?: currentUser?.username?.takeIf { it.isNotBlank() }
        // Example: displayName "amy" yields "amy(" + the not-linked text + ")". With a null
        // displayName, the title is the not-linked text alone, with no parentheses.
        val headerTitle = displayName?.let {
            it + "(" + stringResource(R.string.str_profile_account_not_linked) + ")"
        } ?: stringResource(R.string.str_profile_account_not_linked)
        ProfileSectionCard(
            activity = activity,
            onAvatarClick = onLoginClick,
            avatarContent = { UnboundAvatarInner() },
            infoContent = {
                AppText(
                    modifier = Modifier.fillMaxWidth(),
                    text = headerTitle,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyles.title.copy(fontSize = 16.sp),
                )
                Spacer(modifier = Modifier.height(8.dp))
                AppButton(
                    onClick = onLoginClick,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors().copy(containerColor = ColorPalette.gradientEnd),
                    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)),
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
                ) {
                    AppText(
                        text = stringResource(R.string.str_login),
                        style = TextStyles.body.copy(color = Color.White, fontSize = 14.sp),
                    )
                }
            },
        )
    } else {
        // Only the first binding is shown; any further entries in the list are not used here.
        val info = bindingInfoList.first()
        // onAvatarClick is null here, so ProfileSectionCard adds no click handling to the bound
        // avatar.
        ProfileSectionCard(
            activity = activity,
            onAvatarClick = null,
            avatarContent = { BoundAvatarInner(info = info) },
            infoContent = {
                // 无昵称时用首字母大写的登录渠道名
                val displayName = info.nickname ?: info.provider.let {
                    // This runs only when nickname is null; a non-null empty nickname is shown as
                    // it is. For example, provider "google" gives "Google", and an empty provider
                    // stays empty, which avoids indexing it[0] on an empty string.
                    if (it.isNotEmpty()) it[0].uppercaseChar() + it.substring(1) else it
                }
                AppText(
                    modifier = Modifier.fillMaxWidth(),
                    text = displayName,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    style = TextStyles.title.copy(fontSize = 16.sp),
                )
                Spacer(modifier = Modifier.height(8.dp))
                if (isPro) {
                    ProfileProBadge()
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickableWithoutEffect {
                                // Without a FragmentActivity host, the subscribe link does
                                // nothing. "mine_profile" is the source tag passed to
                                // SubscribeActivity.
                                if (activity != null) {
                                    SubscribeActivity.start(activity, "mine_profile")
                                }
                            }
                    ) {
                        AppText(
                            text = stringResource(R.string.str_profile_subscribe_pro_cta),
                            textAlign = TextAlign.Center,
                            style = TextStyles.body.copy(
                                color = ColorPalette.accent,
                                fontSize = 14.sp,
                            ),
                        )
                    }
                }
            },
        )
    }
}

/**
 * Draws a gradient square with a white person icon that fills its parent. It is the unbound avatar
 * and also the fallback for a bound user without an image; ProfileSectionCard clips it to a
 * circle.
 */
@Composable
internal fun UnboundAvatarInner() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(ColorPalette.gradientStart, ColorPalette.gradientEnd)
                ),
                shape = RoundedCornerShape(12.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        AppIcon(
            modifier = Modifier.size(36.dp),
            resId = R.drawable.ic_person_placeholder,
            tint = Color.White,
        )
    }
}

/**
 * Shows the binding's avatar image, cropped to fill. With no URL it reuses the unbound
 * placeholder, so the circle is never empty.
 */
@Composable
private fun BoundAvatarInner(
    info: BindingInfo,
) {
    if (info.avatarUrl != null) {
        AppImage(
            modifier = Modifier.fillMaxSize(),
            model = info.avatarUrl,
            contentScale = ContentScale.Crop,
        )
    } else {
        UnboundAvatarInner()
    }
}

/**
 * Draws a gradient pill with the vip icon and the Pro label. wrapContentWidth keeps it only as
 * wide as its content inside the full-width info column.
 */
@Composable
private fun ProfileProBadge() {
    Row(
        modifier = Modifier
            .wrapContentWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(ColorPalette.gradientStart, ColorPalette.gradientEnd)
                )
            )
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        AppIcon(
            modifier = Modifier.size(18.dp),
            resId = R.drawable.icon_vip,
            tint = Color.White,
        )
        AppText(
            text = stringResource(R.string.str_pro),
            style = TextStyles.title.copy(
                color = Color.White,
                fontSize = 13.sp,
            ),
        )
    }
}

/** 头像压在卡片左上角的个人信息卡片 */
@Composable
private fun ProfileSectionCard(
    activity: FragmentActivity?,
    onAvatarClick: (() -> Unit)?,
    avatarContent: @Composable () -> Unit,
    infoContent: @Composable () -> Unit,
) {
    // With AvatarSize 80dp this is 40dp. The card starts 40dp down and its content 50dp below the
    // card top, so the avatar's lower half overlaps the card and the text begins 10dp below the
    // avatar's bottom edge.
    val halfAvatar = AvatarSize / 2
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    ) {
        // The card is declared first in the outer Box, so the avatar Box declared after it is
        // drawn on top.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = halfAvatar)
                .clip(RoundedCornerShape(CardCornerRadius))
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(ColorPalette.cardStart, ColorPalette.cardEnd)
                    ),
                    shape = RoundedCornerShape(12.dp),
                ),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = CardHorizontalPadding,
                        top = halfAvatar + 10.dp,
                        end = CardHorizontalPadding,
                        bottom = 16.dp
                    )
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    infoContent()
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Every profile variant gets the credits strip below the caller's info content.
                ProfileCreditsStrip(activity)
            }
        }
        // The border comes before clip, so the ring is drawn at the avatar's bounds and the
        // content inside is then clipped to the same circle.
        val avatarModifier = Modifier
            .align(Alignment.TopStart)
            .padding(start = CardHorizontalPadding)
            .size(AvatarSize)
            .border(CardBorderWidth, Color.White.copy(alpha = 0.3f), CircleShape)
            .clip(CircleShape)
        // Click handling is chained after the clip and only when a handler is given; with a null
        // handler the avatar does not respond to taps.
        val clickModifier = if (onAvatarClick != null) {
            Modifier.clickableWithoutEffect { onAvatarClick() }
        } else {
            Modifier
        }
        Box(
            modifier = avatarModifier.then(clickModifier),
            contentAlignment = Alignment.Center
        ) {
            avatarContent()
        }
    }
}

@Composable
private fun ProfileCreditsStrip(activity: FragmentActivity?) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        ProfileCreditsToolbar(activity)
    }
}

/** 金币余额 + 充值入口 */
@Composable
private fun ProfileCreditsToolbar(activity: FragmentActivity?) {
    // The balance and loading flags are collected here rather than passed down, so MinePage itself
    // does not read them.
    val coinBalance by UserManager.coinBalance.collectAsStateWithLifecycle()
    val isLoading by CreditsRepository.isLoading.collectAsStateWithLifecycle()
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AppIcon(
                resId = R.drawable.icon_coin,
                tint = Color.White.copy(alpha = 0.95f),
            )
            // While CreditsRepository reports loading, "..." replaces the number, so no balance is
            // shown during a refresh.
            AppText(
                text = if (isLoading) "..." else coinBalance.toString(),
                style = TextStyles.title.copy(fontSize = 24.sp),
            )
        }
        AppButton(
            onClick = {
                if (activity != null) {
                    // Without a FragmentActivity host, the recharge button does nothing.
                    CoinStoreActivity.start(activity)
                }
            },
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors().copy(containerColor = ColorPalette.gradientEnd),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
        ) {
            AppText(
                text = stringResource(R.string.str_recharge),
                style = TextStyles.body.copy(color = Color.White, fontSize = 14.sp),
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LoginBottomSheet(
    onDismiss: () -> Unit,
    onLoginClick: () -> Unit,
    onAlternateLoginClick: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A swipe down or a scrim tap calls onDismiss, as the close icon does, which clears the flag
    // held in MinePage.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        containerColor = ColorPalette.cardStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                AppText(
                    text = stringResource(R.string.str_login),
                    style = TextStyles.title.copy(fontSize = 18.sp),
                )
                // The close icon is tappable through a no-effect click modifier and calls the same
                // onDismiss as the sheet's own dismissal.
                AppIcon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickableWithoutEffect { onDismiss() },
                    resId = R.drawable.icon_close,
                    tint = Color.White.copy(alpha = 0.6f),
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The full-width white button only calls onLoginClick, which in MinePage closes the
            // sheet and asks the host to log in.
            AppButton(
                onClick = onLoginClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors().copy(containerColor = Color.White),
            ) {
                AppText(
                    text = stringResource(R.string.str_login),
                    style = TextStyles.title.copy(color = Color.Black, fontSize = 16.sp),
                )
            }
        }
    }
}

/** 已订阅 Pro 横幅 */
@Composable
private fun ProBannerSubscribed() {
    // The subscribed banner passes no action, so MineProSubscriptionCard lays the text across the
    // full width.
    MineProSubscriptionCard(
        title = stringResource(R.string.str_you_are_pro_member),
        description = stringResource(R.string.str_enjoy_pro_features),
        actionContent = null,
        bannerResId = R.mipmap.subscribe_bg,
    )
}

/** 未订阅 Pro：订阅入口横幅 */
@Composable
private fun ProBannerUnsubscribed(context: Context) {
    // The unsubscribed banner supplies a subscribe button as actionContent, which places it to the
    // right of the text.
    MineProSubscriptionCard(
        title = stringResource(R.string.str_mine_pro_card_title),
        description = stringResource(R.string.str_subscribe_pro_enjoy_all),
        actionContent = {
            AppButton(
                onClick = {
                    HomeAnalytics.trackSubscribeClick(
                        "mine_pro_subscribe",
                        UserManager.currentUser.value
                    )
                    val activity = context as? FragmentActivity
                    if (activity != null) {
                        // The click is tracked with the current user before this check, so it is
                        // recorded even when no FragmentActivity is available to open
                        // SubscribeActivity.
                        SubscribeActivity.start(activity, "mine_pro")
                    }
                },
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors().copy(containerColor = ColorPalette.gradientEnd),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)),
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
            ) {
                AppText(
                    text = stringResource(R.string.str_subscribe_now),
                    style = TextStyles.body.copy(color = Color.White, fontSize = 14.sp),
                )
            }
        },
    )
}

/** Pro 卡片：标题、描述、可选操作按钮和背景图，底部滚动权益标签 */
@Composable
private fun MineProSubscriptionCard(
    title: String,
    description: String,
    actionContent: (@Composable () -> Unit)? = null,
    @DrawableRes bannerResId: Int? = null,
) {
    // The 20dp shape is used to clip the whole card, including the banner image.
    val shape = RoundedCornerShape(20.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(ColorPalette.cardStart, ColorPalette.cardEnd)
                ),
                shape = RoundedCornerShape(12.dp)
            ),
    ) {
        // The banner image is drawn first and fills the card at half opacity, so the text column
        // after it sits on top. TopEnd alignment keeps the image's top-right region when Crop
        // trims it.
        if (bannerResId != null) {
            AppImage(
                modifier = Modifier.matchParentSize(),
                model = bannerResId,
                alpha = 0.5f,
                alignment = Alignment.TopEnd,
                contentScale = ContentScale.Crop,
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            // Title and description are wrapped in one lambda, so the same block can be placed
            // either in the weighted column or at full width.
            val textContent: @Composable () -> Unit = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    AppText(
                        text = title,
                        maxLines = 2,
                        style = TextStyles.title.copy(
                            fontSize = 22.sp,
                            lineHeight = 28.sp,
                        )
                    )
                    AppText(
                        text = description,
                        maxLines = 2,
                        style = TextStyles.body.copy(
                            color = ColorPalette.subtitle.copy(alpha = 0.95f),
                            fontSize = 14.sp,
                            lineHeight = 20.sp
                        )
                    )
                }
            }
            // With an action, the text takes the remaining width through weight(1f) and keeps 12dp
            // before the action. Without one, the text spans the card.
            if (actionContent != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 12.dp)
                    ) {
                        textContent()
                    }
                    actionContent()
                }
            } else {
                Column(modifier = Modifier.fillMaxWidth()) {
                    textContent()
                }
            }
            // The marquee sits below the text in both variants, 18dp apart, and scrolls over
            // 30_000 ms per cycle.
            ProBenefitsChipsMarquee(30_000)
        }
    }
}

/** 单个胶囊权益标签 */
@Composable
private fun ProBenefitChipItem(
    text: String,
    @DrawableRes iconResId: Int,
) {
    // Outline-only pill: a 1dp half-transparent border with no fill behind the icon and label.
    Row(
        modifier = Modifier
            .border(
                1.dp,
                Color.White.copy(alpha = 0.5f),
                RoundedCornerShape(20.dp)
            )
            .padding(
                horizontal = 12.dp,
                vertical = 8.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        AppImage(
            modifier = Modifier.size(18.dp),
            model = iconResId,
        )
        // Single line with Clip overflow, so long labels are cut without an ellipsis and the chip
        // height stays the same.
        AppText(
            text = text,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            style = TextStyles.body.copy(
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 12.sp,
            ),
        )
    }
}

/** 权益标签横向无限滚动 */
@Composable
private fun ProBenefitsChipsMarquee(durationMillis: Int = 30_000) {
    // Four label and icon pairs; the second and third share the same icon.
    val chipItems = listOf(
        stringResource(R.string.str_pro_template) to R.drawable.drawable_features,
        stringResource(R.string.str_pro_chip_batch) to R.mipmap.icon_feat_custom_photo,
        stringResource(R.string.str_pro_chip_multi_photo) to R.mipmap.icon_feat_custom_photo,
        stringResource(R.string.str_pro_chip_video) to R.drawable.drawable_discount,
    )
    // 重复多份保证滚动过程中不出现空白
    val repeatedItems = (1..10).flatMap { chipItems }
    // The transition keeps running for as long as this composable stays in composition.
    val infiniteTransition = rememberInfiniteTransition(label = "pro_benefits_chips_marquee")
    // Goes linearly from 0 to 1 over durationMillis, then restarts at 0, so the row jumps back to
    // its starting position at the end of each cycle.
    val offsetFraction by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = durationMillis,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "pro_chips_scroll"
    )
    // graphicsLayer translation is in pixels, so the row moves 4000px per cycle whatever the
    // screen density. At 30_000 ms that is about 133 px per second.
    val scrollDistance = 4000f
    // A fixed 44dp window; clipToBounds hides chips once they are shifted past its edges.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clipToBounds(),
        contentAlignment = Alignment.CenterStart
    ) {
        // Unbounded wrapContentWidth lets the 40-chip row measure at its full natural width
        // instead of being squeezed to the box. graphicsLayer then shifts it at draw time without
        // re-measuring.
        Row(
            modifier = Modifier
                .wrapContentWidth(unbounded = true)
                .graphicsLayer { translationX = -offsetFraction * scrollDistance }
                .padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            repeatedItems.forEach { (text, iconRes) ->
                ProBenefitChipItem(text = text, iconResId = iconRes)
            }
        }
    }
}

/** 换脸功能入口列表 */
@Composable
private fun MineFeatureList(context: Context) {
    // Each entry pairs a Quintuple of title, description, watermark, tint and feature image with
    // its click action. The first and third start NewCreationDetailActivity with the same numeric
    // argument and differ in isMultipleFaces, while the second passes 2.
    val features = listOf(
        Quintuple(
            stringResource(R.string.str_photo_face_swap_title),
            stringResource(R.string.str_choose_face_photo),
            R.drawable.drawable_single_face_photo,
            ColorPalette.gradientStart,
            R.mipmap.photo_swap,
        ) to { NewCreationDetailActivity.start(context, 1, isMultipleFaces = false) },
        Quintuple(
            stringResource(R.string.str_video_face_swap_title),
            stringResource(R.string.str_choose_face_video),
            R.drawable.drawable_single_face_video,
            ColorPalette.gradientEnd,
            R.mipmap.video_swap,
        ) to { NewCreationDetailActivity.start(context, 2, isMultipleFaces = false) },
        Quintuple(
            stringResource(R.string.str_multiple_face_swap_title),
            stringResource(R.string.str_choose_multiple_faces),
            R.drawable.drawable_multiple_face_photo,
            ColorPalette.accent,
            R.mipmap.multiple_swap,
        ) to { NewCreationDetailActivity.start(context, 1, isMultipleFaces = true) },
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each pair is destructured, and the Quintuple's first to fifth slots map in order onto
        // MineFeatureCard's parameters.
        features.forEach { (feature, onClick) ->
            MineFeatureCard(
                title = feature.first,
                description = feature.second,
                watermarkResId = feature.third,
                tintColor = feature.fourth,
                featureResId = feature.fifth,
                onClick = onClick,
            )
        }
    }
}

/**
 * The outer Box makes the whole card one click target. The gradient runs from transparent on the
 * left to the tint at 50% opacity on the right.
 */
@Composable
private fun MineFeatureCard(
    title: String,
    description: String,
    @DrawableRes watermarkResId: Int,
    tintColor: Color,
    @DrawableRes featureResId: Int,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickableWithoutEffect { onClick() }
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Transparent,
                            tintColor.copy(alpha = 0.5f),
                        ),
                    ),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(16.dp)
        ) {
            // 水印
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The 100dp watermark at 10% tint is declared before the Row, so it draws beneath
                // the text and images.
                AppIcon(
                    modifier = Modifier.size(100.dp),
                    resId = watermarkResId,
                    tint = tintColor.copy(alpha = 0.1f),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // weight(1f) gives the text column whatever width the 128dp feature image and the
                // 12dp gap leave.
                Column(modifier = Modifier.weight(1f)) {
                    AppImage(
                        modifier = Modifier.size(20.dp),
                        model = R.mipmap.icon_create_add
                    )
                    Spacer(modifier = Modifier.height(36.dp))
                    AppText(
                        text = title,
                        style = TextStyles.title
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    AppText(
                        text = description,
                        style = TextStyles.body.copy(
                            color = Color.White.copy(alpha = 0.5f),
                            fontSize = 12.sp,
                        ),
                    )
                    Spacer(modifier = Modifier.height(28.dp))
                }
                // The feature image has a fixed 128dp size on the right and is vertically centred
                // against the text column.
                AppImage(
                    modifier = Modifier.size(128.dp),
                    model = featureResId
                )
            }
        }
    }
}

/*
 * Reusable Jetpack Compose pieces for the app's screens: a bottom navigation bar, small
 * translucent badges with a coin or vip icon, a section header with a "view all" button, and
 * rounded clickable cards for templates and actions. None of the composables hold state of their
 * own. Callers pass in data and click callbacks, and BottomNavBar works out which item is selected
 * only by comparing currentRoute with fixed route strings. The RowScope and BoxScope receivers
 * mean BottomNavItem and the count badge can only be called inside a Row or Box scope, such as the
 * NavigationBar content.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.cynorel.faceflare.R
import com.cynorel.faceflare.model.Template
import ui.components.FLIcon
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings

/**
 * 底部导航栏项
 */
@Composable
fun RowScope.BottomNavItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // selected and onClick are passed positionally, in the order NavigationBarItem declares them.
    // The transparent indicator means selection shows only through the accent versus gray
    // colours.
    NavigationBarItem(
        selected,
        onClick,
        icon = {
            Icon(
                imageVector = icon,
                contentDescription = label,
                tint = if (selected) ColorPalette.accent else Color.Gray,
            )
        },
        label = { Text(text = label) },
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor = ColorPalette.accent,
            selectedTextColor = ColorPalette.accent,
            indicatorColor = Color.Transparent,
            unselectedIconColor = Color.Gray,
            unselectedTextColor = Color.Gray,
        ),
    )
}

/**
 * 金币徽章组件
 */
@Composable
fun BoxScope.CoinsBadge(
    count: Int,
    modifier: Modifier = Modifier,
) {
    // Only positive counts draw anything, so a count of 0 or less renders nothing at all, not even
    // the zero-size Spacer the other badges emit.
    if (count > 0)
        Box(
            modifier
                .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(18.dp))
                .padding(horizontal = 4.dp, vertical = 4.dp),
        ) {
            // The icon and the number are spaced 8dp apart, which is wider than the 4dp used by
            // the icon-only badges.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FLIcon(
                    Modifier.size(12.dp),
                    R.drawable.icon_coin,
                    Color.White,
                )
                // The count is shown as plain digits with no grouping or abbreviation, so 1500
                // appears as "1500".
                FLText(
                    text = count.toString(),
                    style = TextStyles.style2.copy(
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
        }
}

/**
 * 金币徽章组件带图标
 */
@Composable
fun CoinsBadge(show: Boolean, modifier: Modifier = Modifier) {
    // This overload takes a Boolean instead of a count and shows just the coin icon with no
    // number.
    if (show)
        Box(
            modifier
                .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(18.dp))
                .padding(horizontal = 4.dp, vertical = 4.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FLIcon(
                    Modifier.size(12.dp),
                    R.drawable.icon_coin,
                    Color.White,
                )
            }
        }
    else {
        // When hidden it emits a 0dp Spacer, so the call site still gets a composable that takes
        // no room.
        Spacer(modifier = Modifier.size(0.dp))
    }
}

/**
 * PRO徽章组件
 */
@Composable
fun ProBadge(show: Boolean, modifier: Modifier = Modifier) {
    // This has the same shape and colours as the icon-only coin badge; only the vip drawable
    // differs.
    if (show)
        Box(
            modifier
                .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(18.dp))
                .padding(horizontal = 4.dp, vertical = 4.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FLIcon(
                    Modifier.size(12.dp),
                    R.drawable.icon_vip,
                    Color.White,
                )
            }
        }
    else Spacer(modifier = Modifier.size(0.dp))
}

/**
 * 通用组件
 */
@Composable
fun SectionHeader(
    title: String,
    onClick: () -> Unit = {},
) {
    // The context is read during composition, so the "view all" label below resolves against the
    // resources current at that time.
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // onClick defaults to an empty lambda, so the button is always drawn and clickable, but it
        // does nothing unless a handler is passed.
        TextButton(onClick) {
            val viewAll = context.getString(R.string.view_all)
            Text(
                text = viewAll,
                color = ColorPalette.accent,
            )
        }
    }
}

/**
 * The card sets no size of its own and the image fills whatever it gets, so callers must size it
 * through modifier. Clip comes before clickable, so the click ripple stays inside the 16dp rounded
 * corners. The translucent primary background draws behind the image and shows wherever the image
 * has not painted.
 */
@Composable
fun TemplateCard(
    template: Template,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .background(ColorPalette.primary.copy(alpha = 0.4392157f))
    ) {
        // 使用Coil加载在线图片URL
        AsyncImage(
            model = template.imageUrl,
            contentDescription = template.name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * 操作卡片组件
 */
@Composable
fun ActionCard(
    icon: ImageVector,
    title: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding is applied after clickable, so the whole card, padding included, responds to taps,
    // and the 16dp inset affects only the icon and title.
    Box(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(color)
            .clickable(onClick = onClick)
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The Column fills the padded area, so its own arrangement decides the layout: content is
        // centred vertically and kept at the start edge, whatever the Box's centre alignment says.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(32.dp),
                tint = Color.White,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = title,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * 底部导航栏组件
 */
@Composable
fun BottomNavBar(
    currentRoute: String,
    onNavigate: (String) -> Unit,
) {
    // Only the bar's container and content colours are set here; each item's selected and
    // unselected colours come from BottomNavItem.
    NavigationBar(
        containerColor = Color.Black,
        contentColor = Color.White,
    ) {
        // Selection is an exact string match, so a currentRoute outside "home", "templates",
        // "create" and "settings" leaves every item unselected.
        BottomNavItem(
            icon = Icons.Default.Home,
            label = "首页",
            selected = currentRoute == "home",
            onClick = { onNavigate("home") },
        )
        BottomNavItem(
            icon = Icons.Default.Add,
            label = "模板",
            selected = currentRoute == "templates",
            onClick = { onNavigate("templates") },
        )
        BottomNavItem(
            icon = Icons.Default.Add,
            label = "创建",
            selected = currentRoute == "create",
            onClick = { onNavigate("create") },
        )
        // Each item's onClick sends the same route string that it checks for selection, so a
        // tapped item shows as selected only after the caller passes that route back in as
        // currentRoute.
        BottomNavItem(
            icon = Icons.Default.Settings,
            label = "设置",
            selected = currentRoute == "settings",
            onClick = { onNavigate("settings") },
        )
    }
}

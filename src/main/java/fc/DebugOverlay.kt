/*
 * Draws a floating, draggable debug card above the rest of the screen showing login state, points,
 * user details and a shortened token, all read from UserManager's state flows. DebugOverlay keeps
 * the card's pixel offset and its expanded flag in remembered state. Drag events move that offset
 * and clamp it to the screen, while taps on the header flip the flag and animate the detail
 * section in or out. Every shown value comes from a collected flow, so the card recomposes
 * whenever the user, points, token or login flag changes. DebugInfoRow lays out each detail as a
 * label and a value.
 */
package fc

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.navigation.debounceNoRippleClickable
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.User
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles
import kotlin.math.roundToInt

/**
 * 可拖动、可展开/折叠的调试覆盖层
 * 显示用户状态、积分、订阅状态等调试信息
 */
@Composable
fun DebugOverlay(
    isVisible: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Returning before any remember call means the position and expanded state are not kept while
    // hidden; when the overlay is shown again it starts at (0, 100) and expanded.
    if (!isVisible) return

    // Screen size is converted from dp to pixels because the drag offsets and the offset modifier
    // work in pixels.
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenWidth = with(density) { configuration.screenWidthDp.dp.toPx() }
    val screenHeight = with(density) { configuration.screenHeightDp.dp.toPx() }

    // 拖动位置状态
    var offsetX by remember { mutableStateOf(0f) }
    // The starting offset is in pixels, not dp, so the card's first position on screen depends on
    // the display density.
    var offsetY by remember { mutableStateOf(100f) }
    var isExpanded by remember { mutableStateOf(true) }

    // 用户状态
    val user: User? by UserManager.userFlow.collectAsStateWithLifecycle()
    val points by UserManager.quotaFlow.collectAsStateWithLifecycle()
    val token by UserManager.tokenFlow.collectAsStateWithLifecycle()
    // The green/red indicator and the login row both follow loggedInFlow, which is set and cleared
    // with the token.
    val isLoggedIn by UserManager.loggedInFlow.collectAsStateWithLifecycle()

    // The full-size box gives the card the whole screen to move within, and the high zIndex draws
    // it above sibling content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .zIndex(999f) // 确保覆盖在其他内容之上
    ) {
        // The offset lambda is read during layout, so dragging moves the card without recomposing
        // its contents.
        Card(
            modifier = Modifier
                .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
                .shadow(8.dp, RoundedCornerShape(12.dp))
                .pointerInput(screenWidth, screenHeight) {
                    // Consuming each change marks the drag as handled, so other pointer handlers
                    // that check consumption ignore it.
                    detectDragGestures { change, dragAmount ->
                        change.consume()

                        // 更新偏移
                        offsetX += dragAmount.x
                        // The offset is moved first and clamped afterwards in the same callback,
                        // so each update ends within bounds.
                        offsetY += dragAmount.y

                        // 限制在屏幕范围内
                        with(density) {
                            // 300dp minus 20dp is positive, so coerceAtMost(0f) gives 0 and minX
                            // is 0; the same happens for minY with 50dp minus 20dp. As a result
                            // the card's top-left corner cannot move above or left of the screen's
                            // edge.
                            val minX = -((300.dp.toPx() - 20.dp.toPx()).coerceAtMost(0f))
                            // The right and bottom limits keep at least 20dp of the card on
                            // screen. At density 3 on a 1080px-wide screen, 20dp is 60px, so maxX
                            // is 1020px. coerceAtLeast(0f) stops the limit from falling below the
                            // minimum on very small screens.
                            val maxX = (screenWidth - 20.dp.toPx()).coerceAtLeast(0f)
                            val minY = -((50.dp.toPx() - 20.dp.toPx()).coerceAtMost(0f))
                            val maxY = (screenHeight - 20.dp.toPx()).coerceAtLeast(0f)
                            offsetX = offsetX.coerceIn(minX, maxX)
                            offsetY = offsetY.coerceIn(minY, maxY)
                        }
                    }
                },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = ColorPalette.cardBackground.copy(alpha = 0.9f)
            )
        ) {
            // The fixed 300dp width is the same width used in the horizontal drag limit.
            Column(
                modifier = Modifier.width(300.dp)
            ) {
                // 标题栏 - 可点击折叠/展开
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .debounceNoRippleClickable {
                            // Tapping the header toggles the details; the header row itself stays
                            // visible, so the login dot and points can still be seen while
                            // collapsed.
                            isExpanded = !isExpanded
                        }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The header has no padding between the title and the indicator row; both
                    // start at the left because of Arrangement.Start.
                    FLText(
                        text = "🐛 Debug",
                        style = TextStyles.style2.copy(color = ColorPalette.accent)
                    )

                    // 状态指示器
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 登录状态
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(
                                    color = if (isLoggedIn) Color.Green else Color.Red,
                                    shape = RoundedCornerShape(4.dp)
                                )
                        )
                        // 积分显示
                        FLText(
                            text = "$points",
                            style = TextStyles.style2.copy(color = ColorPalette.palette5),
                        )
                        // 展开/折叠图标
                        FLText(
                            text = if (isExpanded) "▲" else "▼",
                            style = TextStyles.style2.copy(color = ColorPalette.palette5),
                        )
                    }
                }

                // 内容区域 - 带动画展开/折叠
                AnimatedVisibility(
                    visible = isExpanded,
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut()
                ) {
                    // This section is composed only while expanded, and it grows and fades in or
                    // out vertically when the flag changes.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(bottom = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // 登录状态详情
                        DebugInfoRow(
                            key = "登录状态",
                            value = if (isLoggedIn) "✅ 已登录" else "❌ 未登录",
                            valueColor = if (isLoggedIn) Color.Green else Color.Red
                        )

                        // 积分信息
                        DebugInfoRow(
                            key = "用户积分",
                            value = "$points",
                            valueColor = ColorPalette.palette5
                        )

                        // 用户 UUID（如果有）
                        user?.let { userData ->
                            DebugInfoRow(
                                key = "UUID",
                                value = userData.uuid.take(8) + "...",
                                valueColor = ColorPalette.palette5
                            )

                            // 订阅状态
                            DebugInfoRow(
                                key = "订阅状态",
                                value = if (userData.isSubscribed) "💎 已订阅" else "🆓 未订阅",
                                valueColor = if (userData.isSubscribed) Color.Yellow else Color.Gray
                            )

                            // 用户名（如果有）
                            userData.username?.let { username ->
                                DebugInfoRow(
                                    key = "用户名",
                                    value = username,
                                    valueColor = ColorPalette.palette5
                                )
                            }

                            // 邮箱（如果有）
                            userData.email?.let { email ->
                                DebugInfoRow(
                                    key = "邮箱",
                                    value = email,
                                    valueColor = ColorPalette.palette5
                                )
                            }
                        }

                        // Token 信息（截断显示）
                        token?.let {
                            // Only the first 16 characters are shown, followed by "..."; a shorter
                            // token is shown whole with "..." still added. The UUID row above does
                            // the same with 8 characters.
                            DebugInfoRow(
                                key = "Token",
                                value = it.take(16) + "...",
                                valueColor = ColorPalette.palette5
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 调试信息行组件
 */
@Composable
fun DebugInfoRow(
    key: String,
    value: String,
    valueColor: Color = ColorPalette.palette5
) {
    // Draws one detail as a label and a value. Both texts have weight 1f, so each one takes half
    // the row's width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start
    ) {
        // A colon is added after the key here, so callers pass bare labels.
        FLText(
            text = "$key:",
            modifier = Modifier.weight(1f),
            style = TextStyles.style2
        )
        // Only the value gets valueColor, while the label keeps the base text style.
        FLText(
            text = value,
            modifier = Modifier.weight(1f),
            style = TextStyles.style2.copy(color = valueColor),
        )
    }
}

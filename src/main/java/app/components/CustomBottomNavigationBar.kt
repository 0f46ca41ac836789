/*
 * Builds the bar from the items list on every composition, with no selection state of its own, so
 * the highlighted tab is whatever currentRoute the caller passes in. Navigation belongs to the
 * caller: a tap only hands the item's route to onItemClick, even when that tab is already
 * selected.
 */
package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.noRippleClickable
import com.cynorel.faceflare.main.model.BottomNavItem
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

// The main screen's tab bar: one slot per item, the current route drawn with its selected icon
// and the accent colour; a tap reports the item's route. The bottom inset is kept clear.
@Composable
fun CustomBottomNavigationBar(
    items: List<BottomNavItem>,
    currentRoute: String?,
    onItemClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(),
) {
    // The bottom padding adds the caller's bottom inset to 8 dp, so a 24 dp inset gives 32 dp
    // below the tabs against 8 dp above.
    Row(
        modifier = modifier
            .background(ColorPalette.palette7)
            .padding(top = 8.dp, bottom = paddingValues.calculateBottomPadding() + 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        items.forEach { item ->
            val selected = item.route == currentRoute
            // A null currentRoute matches no item, so every tab then uses textSecondary.
            val color = if (selected) ColorPalette.accent else ColorPalette.textSecondary
            // weight(1f) gives each slot an equal share of the row's width.
            Column(
                modifier = Modifier.weight(1f).noRippleClickable { onItemClick(item.route) },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val res = if (selected) item.selectedIconRes else item.unselectedIconRes
                // The drawable resource wins over the vector icon. If both are null, the slot
                // shows only its label.
                when {
                    // Color.Unspecified leaves the drawable's own colours untinted, so selection
                    // shows through the swap between the two drawables.
                    res != null -> Icon(painterResource(res), item.title, Modifier.size(24.dp), Color.Unspecified)
                    item.icon != null -> Icon(item.icon, item.title, Modifier.size(24.dp), color)
                }
                // The label takes the same colour that tints the vector icon.
                FLText(text = item.title, style = TextStyles.style1.copy(color = color, fontSize = 11.sp))
            }
        }
    }
}

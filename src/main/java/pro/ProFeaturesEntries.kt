/*
 * Stateless composables for the Pro page. The tab row does not own the selected tab: it reports a
 * tapped index through onTabSelected and highlights whatever index the caller passes back as
 * currentTab. The two content entries render fixed lists of string ids, so editing those lists is
 * the only way to change their rows or their order.
 */
package pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.navigation.debounceNoRippleClickable
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.pro.BenefitHeader
import ui.pro.BenefitLine
import ui.pro.proBenefitItems
import ui.theme.ColorPalette
import ui.theme.TextStyles

// The two tabs of ProFeaturesActivity: a tab row, the free/Pro benefit table and the credit cost rules.

@Composable
fun tabNavigationEntry(currentTab: Int, tabs: List<String>, onTabSelected: (Int) -> Unit) {
    // Each tab gets equal weight, so two tabs split the row in half.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Only the tab whose index equals currentTab is drawn white with the accent underline; an
        // out-of-range currentTab highlights none.
        tabs.forEachIndexed { index, title ->
            Column(
                modifier = Modifier.weight(1f).debounceNoRippleClickable { onTabSelected(index) },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                FLText(
                    text = title,
                    style = TextStyles.style5.copy(color = if (index == currentTab) Color.White else ColorPalette.textSecondary)
                )
                // The underline is always 2dp tall and is only transparent when unselected, so
                // every tab keeps the same height and selecting one does not shift the layout.
                Box(
                    Modifier.padding(top = 6.dp).fillMaxWidth().height(2.dp)
                        .background(if (index == currentTab) ColorPalette.accent else Color.Transparent)
                )
            }
        }
    }
}

@Composable
fun proFeaturesContentEntry() {
    // The padding comes before the background, so the rounded card sits 16dp in from the edges.
    Column(
        modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState())
            .background(ColorPalette.palette20.copy(alpha = 0.45f), RoundedCornerShape(12.dp))
    ) {
        // The header and the rows share the 1.3/1/1 column weights defined in BenefitTable.
        BenefitHeader()
        // Rows appear in the order of proBenefitItems.
        proBenefitItems.forEach { BenefitLine(it) }
    }
}

@Composable
fun coinRulesContentEntry() {
    // Each pair is a label id and its cost id, both resolved at composition; list order is display
    // order.
    val rules = listOf(
        R.string.str_credit_rule_single_photo to R.string.str_credit_rule_single_photo_value,
        R.string.str_credit_rule_batch to R.string.str_credit_rule_batch_value,
        R.string.str_credit_rule_multi_photo to R.string.str_credit_rule_multi_photo_value,
        R.string.str_credit_rule_single_video to R.string.str_credit_rule_single_video_value,
        R.string.str_credit_rule_multi_video to R.string.str_credit_rule_multi_video_value,
        R.string.str_credit_rule_template_paid to R.string.str_credit_rule_template_paid_value,
        R.string.str_credit_rule_template_pro to R.string.str_credit_rule_template_pro_value
    )
    // The 19dp spacing applies between the heading and every rule row alike.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(19.dp)) {
        FLText(text = stringResource(R.string.str_photo_credit_rule), style = TextStyles.style2.copy(color = ColorPalette.subtitle))
        // Each pair destructures into label and value ids.
        rules.forEach { (title, value) ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Weight makes the label take the leftover width, so long labels wrap while the
                // cost keeps its natural width at the end.
                FLText(modifier = Modifier.weight(1f), text = stringResource(title), style = TextStyles.style2)
                FLText(text = stringResource(value), style = TextStyles.style2.copy(color = ColorPalette.accent))
            }
        }
    }
}

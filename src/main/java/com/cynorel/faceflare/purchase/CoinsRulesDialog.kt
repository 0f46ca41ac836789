/*
 * Shows a bottom sheet listing how many coins each kind of generation costs, drawn with Jetpack
 * Compose inside a view-binding root. The dialog inflates the binding, then in onViewReady puts
 * the Rules composable into the root, wrapped in AppTheme. Rules draws a drag handle, a title, a
 * divider, an intro text and seven CreditRuleRow entries, each pairing a label string resource
 * with a value string resource.
 */
package com.cynorel.faceflare.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.base.BaseBottomSheetDialog
import com.cynorel.faceflare.databinding.ViewComposeBinding
import ui.components.FLText
import ui.theme.AppTheme
import ui.theme.ColorPalette
import ui.theme.TextStyles

/**
 * The suppression covers the capitalized composable function names Rules and CreditRuleRow, which
 * Kotlin naming checks would otherwise flag.
 */
@Suppress("FunctionName")
class CoinsRulesDialog : BaseBottomSheetDialog<ViewComposeBinding>() {

    /**
     * Set to ViewGroup.LayoutParams.MATCH_PARENT, which asks the base sheet to let the content
     * fill the parent's height rather than a fixed pixel cap.
     */
    override val maxSheetHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewComposeBinding {
        // Inflates without the container, so the root is not attached to a parent here.
        return ViewComposeBinding.inflate(inflater)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        // setContent is available because the binding root is a ComposeView; viewBinding must
        // already hold the inflated binding when this runs.
        viewBinding.root.setContent {
            AppTheme {
                Rules()
            }
        }
    }

    @Composable
    fun Rules() {
        // Only the top corners are rounded at 16dp, so the sheet's bottom edge meets the screen
        // edge squarely.
        Column (
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = ColorPalette.palette9,
                    shape = RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                        bottomStart = 0.dp,
                        bottomEnd = 0.dp
                    )
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(8.dp))

            // Drag handle of the bottom sheet
            Box(
                modifier = Modifier
                    .width(40.dp)
                    .height(4.dp)
                    .align(Alignment.CenterHorizontally)
                    .clip( RoundedCornerShape(2.dp))
                    .background(Color.Black.copy(alpha = 0.3f))
            )

            Spacer(Modifier.height(12.dp))

            // The Row holds a single child, so SpaceBetween places the title at the start.
            Row (
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                FLText(
                    text = stringResource(R.string.str_about_coins_rules),
                    style = TextStyles.style4.copy(color = Color.Black),
                )
            }

            Spacer(Modifier.height(16.dp))
            // The divider runs edge to edge because it sits outside the 16dp horizontal padding
            // used by the text around it.
            HorizontalDivider(thickness = 1.dp, color = Color.Black.copy(alpha = 0.2f))
            Spacer(Modifier.height(16.dp))

            FLText(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = stringResource(R.string.str_photo_credit_rule),
                style = TextStyles.style2.copy(color = ColorPalette.subtitle)
            )

            Spacer(Modifier.height(20.dp))

            // spacedBy puts 19dp between neighbouring rows only, so the seven rows get six gaps
            // and none above the first or below the last.
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(19.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The order of these calls is the order the rules appear on screen.
                CreditRuleRow(R.string.str_credit_rule_single_photo, R.string.str_credit_rule_single_photo_value)
                CreditRuleRow(R.string.str_credit_rule_batch, R.string.str_credit_rule_batch_value)
                CreditRuleRow(R.string.str_credit_rule_multi_photo, R.string.str_credit_rule_multi_photo_value)
                CreditRuleRow(R.string.str_credit_rule_single_video, R.string.str_credit_rule_single_video_value)
                CreditRuleRow(R.string.str_credit_rule_multi_video, R.string.str_credit_rule_multi_video_value)
                CreditRuleRow(R.string.str_credit_rule_template_paid, R.string.str_credit_rule_template_paid_value)
                CreditRuleRow(R.string.str_credit_rule_template_pro, R.string.str_credit_rule_template_pro_value)
            }

            Spacer(Modifier.height(42.dp))
        }
    }

    @Composable
    fun CreditRuleRow(title: Int, value: Int) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            FLText(
                modifier = Modifier.weight(1f),
                text = stringResource(title),
                style = TextStyles.style2,
            )
            Spacer(Modifier.width(12.dp))
            // The value has no weight and is measured at its own width first, which keeps it flush
            // against the right edge in the accent colour.
            FLText(
                text = stringResource(value),
                style = TextStyles.style2.copy(color = ColorPalette.accent),
            )
        }
    }
}

/*
 * Shows a scrolling benefit guide on a black full-screen Compose page, with a top bar whose back
 * action finishes the activity. Below the bar sit a short note and a translucent rounded card that
 * holds a header followed by one line per entry of proBenefitItems. The companion start function
 * is the way in, and no extras are passed.
 */
package com.cynorel.faceflare.features

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import ui.components.FLText
import ui.components.FLTopBar
import ui.pro.BenefitHeader
import ui.pro.proBenefitItems
import ui.pro.BenefitLine
import ui.theme.ColorPalette
import ui.theme.TextStyles

class BenefitGuideActivity : BaseActivity<BaseViewModel>() {

    companion object {
        /**
         * Builds an explicit intent for this class and starts it from the given context with no
         * flags or data.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, BenefitGuideActivity::class.java))
        }
    }

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            FLTopBar(
                title = stringResource(R.string.str_benefit_guide),
                onBack = { finish() }
            )
            // Each entry holds three string resource ids: the row label, then two value strings.
            // The list order is the display order.
            val benefitItems = proBenefitItems
            // Because verticalScroll comes before the paddings, they lie inside the scrolled
            // content. The last row can therefore scroll clear of the bottom inset plus 24dp, so a
            // 48dp inset gives 72dp.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .padding(bottom = padding.calculateBottomPadding() + 24.dp)
            ) {
                Spacer(modifier = Modifier.height(16.dp))
                FLText(
                    text = stringResource(R.string.str_benefit_guide_note),
                    style = TextStyles.style2.copy(
                        color = ColorPalette.subtitle,
                        fontSize = 13.sp
                    )
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The card is filled with palette20 at 45% alpha, drawn as a 12dp rounded shape
                // behind the header and rows.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = ColorPalette.palette20.copy(alpha = 0.45f),
                            shape = RoundedCornerShape(12.dp)
                        )
                ) {
                    BenefitHeader()
                    // Rows keep the list order after the header, with no divider between the
                    // header and the first row. The index check adds a divider only before rows
                    // after the first, so three items give two 1dp lines.
                    benefitItems.forEachIndexed { index, item ->
                        // Divider between rows
                        if (index > 0) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(Color.White.copy(alpha = 0.08f))
                            )
                        }
                        BenefitLine(item)
                    }
                }
            }
        }
    }
}

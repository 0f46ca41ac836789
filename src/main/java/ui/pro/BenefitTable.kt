/*
 * Renders a two-column comparison table of benefits. A header row carries the free and pro labels,
 * and each BenefitItem becomes one line with its title and two values. Both row kinds give the
 * title column a weight of 1.3 and each value column a weight of 1, so the header labels line up
 * over the values beneath them. BenefitLine passes each value to BenefitValue, which chooses one
 * of three looks from the string resource id: a green pill, a two-colour split text, or plain
 * muted text.
 */
package ui.pro

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynorel.faceflare.R
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

@Composable
internal fun BenefitHeader() {
    Row(
        Modifier
            .fillMaxWidth()
            .background(
                color = ColorPalette.primary.copy(alpha = 0.28f),
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The empty 1.3-weight spacer takes the place of BenefitLine's title column, so the free
        // and pro labels sit above the matching value columns.
        Spacer(Modifier.weight(1.3f))
        FLText(
            text = stringResource(R.string.str_free),
            style = TextStyles.style2.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            ),
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f)
        )
        // The pro label differs from the free label only in its palette5 colour.
        FLText(
            text = stringResource(R.string.str_pro),
            style = TextStyles.style2.copy(
                fontSize = 13.sp,
                color = ColorPalette.palette5,
                fontWeight = FontWeight.SemiBold
            ),
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f)
        )
    }
}

@Composable
internal fun BenefitLine(item: BenefitItem) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        FLText(
            text = stringResource(item.title),
            style = TextStyles.style5.copy(
                fontSize = 14.sp
            ),
            modifier = Modifier.weight(1.3f)
        )
        // The first value is never highlighted and the second always is, so only the column under
        // the pro label can show the green pill.
        BenefitValue(
            valueRes = item.firstValue,
            modifier = Modifier.weight(1f),
            highlighted = false
        )
        BenefitValue(
            valueRes = item.secondValue,
            modifier = Modifier.weight(1f),
            highlighted = true
        )
    }
}

@Composable
private fun BenefitValue(
    @StringRes valueRes: Int,
    modifier: Modifier,
    highlighted: Boolean
) {
    // The match is by resource id, not by the text itself, so only these two resources get split
    // colouring. Any other string containing a slash is drawn plain.
    val isVideoValue = valueRes == R.string.str_benefit_video_15s ||
        valueRes == R.string.str_benefit_video_2_15s

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The pill needs both the highlighted column and the str_benefit_free resource. The same
        // resource in the first column is neither a pill nor a video value, so it falls through to
        // the plain branch.
        if (highlighted && valueRes == R.string.str_benefit_free) {
            FLText(
                text = stringResource(valueRes),
                style = TextStyles.style2.copy(
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .background(
                        color = Color(0xFF10B981),
                        shape = RoundedCornerShape(percent = 50)
                    )
                    .padding(horizontal = 10.dp, vertical = 3.dp)
            )
        } else if (isVideoValue) {
            // The part after the '/' is drawn in the highlight color.
            val text = stringResource(valueRes)
            // The slash stays with the prefix. For a text "A/B", slashIndex is 1, so the prefix is
            // "A/" in muted white and the suffix "B" is green. With no slash, the prefix is empty
            // and the whole text is green.
            val slashIndex = text.indexOf('/')
            val prefix = if (slashIndex >= 0) text.substring(0, slashIndex + 1) else ""
            val suffix = if (slashIndex >= 0) text.substring(slashIndex + 1) else text

            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(color = Color.White.copy(alpha = 0.86f))
                    ) {
                        append(prefix)
                    }
                    withStyle(
                        SpanStyle(color = Color(0xFF10B981), fontWeight = FontWeight.SemiBold)
                    ) {
                        append(suffix)
                    }
                },
                style = TextStyles.style2.copy(fontSize = 13.sp, color = Color.Unspecified),
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            // Every value that is neither a highlighted free resource nor a video value uses the
            // same muted white as the video prefix.
            FLText(
                text = stringResource(valueRes),
                style = TextStyles.style2.copy(
                    color = Color.White.copy(alpha = 0.86f),
                    fontSize = 13.sp
                ),
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

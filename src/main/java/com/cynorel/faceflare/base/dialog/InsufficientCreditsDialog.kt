package com.cynorel.faceflare.base.dialog

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.navigation.debounceNoRippleClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.base.BaseComposeDialog
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

/**
 * Shown when the balance is below what a make costs: the two amounts and a "get more" action.
 */
class InsufficientCreditsDialog(
    private val requiredCredits: Int = 0,
    private val currentCredits: Int = 0,
    private val isSubscribed: Boolean = false,
    private val onGetMore: () -> Unit = {}
) : CreditDialog() {

    @Composable
    override fun renderContent() = CreditDialogCard(
        stringResource(R.string.str_need_more_coins), "$currentCredits / $requiredCredits",
        stringResource(R.string.str_get_more) to onGetMore
    )
}

/** A dialog about credits: its compose content is [renderContent]. */
abstract class CreditDialog : BaseComposeDialog() {
    override fun onDialogViewCreated(savedInstanceState: Bundle?) {
        super.onDialogViewCreated(savedInstanceState)
        setComposeContent { renderContent() }
    }

    @Composable
    abstract fun renderContent()
}

/**
 * The credit dialogs' card: a title, a detail line and a text action per entry (the first in the
 * accent colour); an action closes the dialog before it runs.
 */
@Composable
internal fun BaseComposeDialog.CreditDialogCard(title: String, detail: String, vararg actions: Pair<String, () -> Unit>) {
    Column(
        modifier = Modifier.fillMaxWidth().background(ColorPalette.sheetBackground, RoundedCornerShape(12.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        FLText(text = title, style = TextStyles.style5.copy(color = Color.White))
        FLText(text = detail, style = TextStyles.style5.copy(color = Color.White.copy(0.6f)))
        actions.forEachIndexed { i, (label, action) ->
            FLText(
                modifier = Modifier.debounceNoRippleClickable { dismiss(); action() },
                text = label,
                style = TextStyles.style5.copy(color = if (i == 0) ColorPalette.primary else Color.White)
            )
        }
    }
}

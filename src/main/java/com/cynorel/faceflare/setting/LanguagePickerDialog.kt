/*
 * Shows a language list in a dialog whose selection lives in one MutableState. Each row reads that
 * state to draw its radio button, and each row's LanguageSelectAction writes the row's tag into
 * it. Nothing leaves the dialog until Confirm, which passes the current tag on. The dismissible
 * flag decides whether back press and outside taps may close it.
 */
package com.cynorel.faceflare.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.navigation.NoRippleButton
import app.navigation.noRippleClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.utils.LanguageHelper
import ui.components.FLText
import ui.theme.ColorPalette
import ui.theme.TextStyles

/** Language list dialog: a row per LanguageHelper option; Confirm hands the chosen tag to onTagSelected. */
@Composable
fun LanguagePickerDialog(
    selectedTag: String,
    dismissible: Boolean,
    onDismiss: () -> Unit,
    onTagSelected: (String) -> Unit,
) {
    val context = LocalContext.current
    // Computed once while the dialog stays in composition, so the options are not reloaded when
    // the context changes.
    val languages = remember { LanguageHelper.getLanguageOptions(context) }
    // Seeded from selectedTag only on first composition, so a later change to that parameter does
    // not reset the user's pick.
    val selected = remember { mutableStateOf<String?>(selectedTag) }
    // Called through its own type: the Compose compiler gives a class no bridge for the lambda interface
    val itemContent = remember { LanguagePickerItemContent(languages, selected) }
    // With dismissible false, back press and outside taps are ignored, so onTagSelected is the
    // only callback the user can trigger.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = dismissible, dismissOnClickOutside = dismissible),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().background(ColorPalette.cardBackground, RoundedCornerShape(16.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            FLText(text = stringResource(R.string.str_language_dialog_title), style = TextStyles.title)
            FLText(text = stringResource(R.string.str_language_dialog_subtitle), style = TextStyles.style2.copy(color = ColorPalette.textSecondary))
            // fill = false lets the list shrink to its content, capped at 400dp, so the title and
            // button keep their space.
            LazyColumn(modifier = Modifier.weight(1f, fill = false).heightIn(max = 400.dp)) {
                // Items are keyed by option tag, so tags must be unique because LazyColumn rejects
                // duplicate keys. Every row shares one content type.
                items(
                    languages.size,
                    LazyItemKeyAdapter({ (it as LanguageHelper.LanguageOption).tag }, languages),
                    LazyItemTypeAdapter({ null }, languages),
                ) { index -> itemContent.invoke(this, index) }
            }
            // Falls back to the incoming tag if the state holds null.
            NoRippleButton(
                onClick = { onTagSelected(selected.value ?: selectedTag) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.buttonPrimary),
                content = LanguagePickerDialogComposables.confirmButtonLambda,
            )
        }
    }
}

/** Click action of a language row: makes its option the selected one. */
class LanguageSelectAction(
    private val option: LanguageHelper.LanguageOption,
    private val state: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Writing the shared state recomposes the rows that read it, which moves the radio
        // selection to this option.
        state.value = option.tag
    }
}

@Composable
fun languageOptionRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The Row and the RadioButton call the same onClick, so a tap on either selects the option.
    Row(
        modifier = Modifier.fillMaxWidth().noRippleClickable(onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick, colors = RadioButtonDefaults.colors(selectedColor = ColorPalette.accent))
        FLText(text = label, style = TextStyles.body)
    }
}

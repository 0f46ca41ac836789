/*
 * Draws one row of the lazy language list: looks up the option at the given index, marks it
 * selected when its tag equals the shared selection state, and passes the option's name and a
 * click action to the row composable.
 */
package com.cynorel.faceflare.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cynorel.faceflare.utils.LanguageHelper

/** Item content for the language list: shows one option row and selects that option on click. */
class LanguagePickerItemContent(
    private val languages: List<LanguageHelper.LanguageOption>,
    private val selectedLanguage: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val option = languages[index]
        val selected = option.tag == selectedLanguage.value
        // The action is remembered per state and option, so recomposing the row keeps the same
        // action object.
        val onClick =
            remember(selectedLanguage, option) {
                LanguageSelectAction(option, selectedLanguage)
            }
        languageOptionRow(
            label = option.displayName,
            selected = selected,
            onClick = onClick,
        )
    }
}

/*
 * Runs the first-run gate before the app opens. The gate has three steps in order: language
 * picker, legal disclaimer, then routing. Two remembered states hold the progress: whether a
 * language tag has been chosen and whether the disclaimer has been accepted. Each dialog callback
 * flips one of these states. That causes recomposition and recomputes the continue flag. When the
 * flag becomes true, a keyed effect hands control to SplashManager and closes this screen.
 */
package com.cynorel.faceflare.splash

import android.app.Activity
import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.components.LegalDisclaimerDialog
import com.cynorel.faceflare.main.MainActivity
import com.cynorel.faceflare.setting.LanguagePickerDialog
import com.cynorel.faceflare.utils.LanguageHelper
import com.cynorel.faceflare.utils.PreferenceHelper
import ui.components.FLImage

class WelcomeActivity : BaseActivity<BaseViewModel>() {


    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        // Used by the preference and language helpers. If the user declines the disclaimer, it is
        // cast to Activity to close the app.
        val context = LocalContext.current

        // Check first launch
        val isFirstLaunch = SplashManager.isFirstLaunch(this@WelcomeActivity)

        // Whether the language picker is still due: first launch and no language chosen yet
        val hasUserSetLanguage = LanguageHelper.shouldShowLanguageSetup(context)

        // The language picker is pending while this is false
        var isTagSelected = remember {
            // Starts false only when language setup is due, so users who already picked a language
            // skip the picker entirely. The value is remembered so it survives recomposition.
            mutableStateOf(!hasUserSetLanguage)
        }

        // On first launch the user must accept the legal disclaimer before entering the app
        val isGuideCompleted = remember {
            // Seeded from the stored preference, so an acceptance saved on an earlier launch is
            // not asked for again.
            mutableStateOf(PreferenceHelper.isLegalDisclaimerAccepted(context))
        }

        val isGuideOverBool = isGuideCompleted.value

        // Example: first launch with setup due starts as false && (false || false) = false.
        // Picking a tag gives true && (false || false) = false. Agreeing gives true. On a later
        // launch with a language already set, true && (true || …) is true at once.
        val isContinueBool = isTagSelected.value && (!isFirstLaunch || isGuideOverBool)

        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                FLImage(
                    modifier = Modifier.size(128.dp),
                    model = R.mipmap.ic_launcher_round
                )

                Spacer(Modifier.height(100.dp))

                Box(
                    modifier = Modifier.clip(RectangleShape),
                    contentAlignment = Alignment.Center
                ) {
                    FLImage(
                        modifier = Modifier.height(32.dp),
                        model = R.mipmap.app_brand
                    )
                }

            }
        }

        // When all required steps are complete, route on launch
        LaunchedEffect(isContinueBool) {
            // The effect restarts whenever the key changes. The early return makes the false runs
            // do nothing, so routing starts only once every step is done.
            if (!isContinueBool) return@LaunchedEffect

            // Passes this activity and a callback that calls MainActivity.moveToBackground with
            // it.
            SplashManager.routeOnLaunch(this@WelcomeActivity) {
                MainActivity.moveToBackground(this@WelcomeActivity)
            }
            // Closes the welcome screen after routing so it does not stay open behind the next
            // screen.
            finish()
        }

        // Language selection dialog (not dismissible by outside tap).
        // Selecting a tag closes it and continues.
        if (hasUserSetLanguage && !isTagSelected.value) {
            // onDismiss does nothing, so picking a tag is the only way out. Picking stores the
            // tag, refreshes the locale and sets the state that hides this dialog and may open the
            // disclaimer.
            LanguagePickerDialog(
                selectedTag = "system",
                dismissible = false,
                onDismiss = { /* must choose a language, do nothing */ },
                onTagSelected = { tag ->
                    LanguageHelper.setLanguageTag(tag)
                    LanguageHelper.refreshLanguage(context)
                    isTagSelected.value = true
                },
            )
        }

        // Only on first launch does a missing acceptance block, which matches the condition in
        // isContinueBool.
        if (isFirstLaunch && isTagSelected.value && !isGuideOverBool) {
            // Agreeing saves acceptance before it flips the state. Declining finishes the task's
            // activities only when context is an Activity.
            LegalDisclaimerDialog(
                onAgree = {
                    PreferenceHelper.setLegalDisclaimerAccepted(context, true)
                    isGuideCompleted.value = true
                },
                // Declined → exit app
                onDecline = { (context as? Activity)?.finishAffinity() },
            )
        }
    }

    /**
     * Only forwards to the base class; the screen content comes from ComposePage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}

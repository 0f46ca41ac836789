/*
 * Builds the settings screen as one scrolling Compose column of rows, with every dialog drawn
 * after it and driven by local remembered state. Rows only change that state or call helpers: the
 * rating rows set dialog, the update row sets update from a coroutine, and the language row sets
 * showLanguage. Dialogs react to that state on the next recomposition, and their callbacks reset
 * it to close them. The save folder is read once from preferences and then kept in sync by the
 * folder picker and the restore link.
 */
package com.cynorel.faceflare.setting

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import app.navigation.NoRippleButton
import app.navigation.debounceNoRippleClickable
import app.rating.RatingAnalytics
import app.rating.RatingManager
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.components.ApkDownloadProgressDialog
import com.cynorel.faceflare.components.AppUpdateDialog
import com.cynorel.faceflare.data.manager.AppUpdateManager
import com.cynorel.faceflare.data.model.AppUpdateData
import com.cynorel.faceflare.result.sendFeedbackEmail
import com.cynorel.faceflare.utils.BrowserOpener
import com.cynorel.faceflare.utils.LanguageHelper
import com.cynorel.faceflare.utils.PreferenceHelper
import com.cynorel.faceflare.utils.SaveLocationStore
import com.cynorel.faceflare.utils.ToastHelper
import kotlinx.coroutines.launch
import ui.components.FLText
import ui.components.FLTopBar
import ui.theme.ColorPalette
import ui.theme.TextStyles

/** Settings: language, save location, share, rate, feedback, update check, terms and privacy; every tap is tracked. */
class SettingActivity : BaseActivity<BaseViewModel>() {

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        // While true, LanguagePickerDialog is composed at the end of the page, and both of its
        // callbacks reset this flag.
        var showLanguage by remember { mutableStateOf(false) }
        // The open dialog: "rate", "thanks", "feedback", or none ("").
        var dialog by remember { mutableStateOf("") }
        // Non-null only after a check found a newer version; AppUpdateDialog is shown while it is
        // set.
        var update by remember { mutableStateOf<AppUpdateData?>(null) }
        // Id returned by enqueueDownload; while it is set, the progress dialog follows that
        // download.
        var downloadId by remember { mutableStateOf<Long?>(null) }
        // Read from preferences once and remembered; afterwards only the picker and the restore
        // link change it. Null means the default location.
        var saveFolder by remember { mutableStateOf(PreferenceHelper.getSaveFolderUri(this@SettingActivity)) }
        // The system folder picker returns null when the user backs out, which leaves everything
        // unchanged.
        val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
            if (uri == null) return@rememberLauncherForActivityResult
            // The state and the success toast change only when SaveLocationStore.saveUri reports
            // true; otherwise the old folder stays shown.
            if (SaveLocationStore.saveUri(this@SettingActivity, uri)) {
                saveFolder = uri.toString()
                ToastHelper.show(getString(R.string.str_save_location_updated))
            } else ToastHelper.show(getString(R.string.str_save_location_failed))
        }
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            FLTopBar(title = stringResource(R.string.settings), onBack = { finish() })
            SettingRow(stringResource(R.string.language), LanguageHelper.getCurrentDisplayName(this@SettingActivity)) {
                SettingButtonTracker.trackButtonClick("language")
                showLanguage = true
            }
            // The hint switches between default and custom depending on whether saveFolder is
            // null. The empty lambda means tapping this row does nothing; choosing a folder is
            // done with the button below.
            SettingRow(
                stringResource(R.string.str_save_location),
                stringResource(if (saveFolder == null) R.string.str_save_location_hint_default else R.string.str_save_location_hint_custom),
            ) {}
            Row(Modifier.padding(horizontal = 16.dp)) {
                // launch(null) opens the picker with no starting folder, and the result comes back
                // in pickFolder's callback above.
                NoRippleButton(
                    onClick = { SettingButtonTracker.trackButtonClick("save_location"); pickFolder.launch(null) },
                    colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.buttonPrimary),
                    content = SettingActivityComposables.chooseSaveLocationLambda,
                )
                // The restore link appears only once a custom folder is set.
                if (saveFolder != null) {
                    FLText(
                        modifier = Modifier.padding(16.dp).debounceNoRippleClickable {
                            // Clears the stored folder first, then sets saveFolder to null so the
                            // hint and this link update together.
                            SaveLocationStore.clear(this@SettingActivity)
                            saveFolder = null
                            ToastHelper.show(getString(R.string.str_save_location_restored))
                        },
                        text = stringResource(R.string.str_save_location_restore),
                        style = TextStyles.style2.copy(color = ColorPalette.accent),
                    )
                }
            }
            SettingRow(stringResource(R.string.share), null) {
                SettingButtonTracker.trackButtonClick("share")
                shareRecommendation(this@SettingActivity)
            }
            SettingRow(stringResource(R.string.setting_rate_facepika), null) {
                SettingButtonTracker.trackButtonClick("rate")
                // Opens RatingDialog through the when block below. The feedback row skips straight
                // to FeedbackDialog.
                dialog = "rate"
            }
            SettingRow(stringResource(R.string.feedback_dialog_title), null) {
                SettingButtonTracker.trackButtonClick("feedback")
                dialog = "feedback"
            }
            SettingRow(stringResource(R.string.str_check_update), stringResource(R.string.version_info) + ": " + versionName()) {
                SettingButtonTracker.trackButtonClick("check_update")
                // Runs in lifecycleScope, so the check is cancelled if the activity is destroyed.
                lifecycleScope.launch {
                    // On an exception, the catch shows a toast and returns from launch before
                    // assigning, so the previous update value stays. On success, a null result
                    // means there is no newer version.
                    update = try {
                        AppUpdateManager.checkForUpdateOrThrow(this@SettingActivity, false)
                    } catch (e: Exception) {
                        ToastHelper.show(getString(R.string.str_check_update_failed)); return@launch
                    }
                    if (update == null) ToastHelper.show(getString(R.string.str_current_latest_version))
                }
            }
            SettingRow(stringResource(R.string.str_user_agreement), null) {
                SettingButtonTracker.trackButtonClick("terms")
                BrowserOpener.openTermsOfService(this@SettingActivity)
            }
            SettingRow(stringResource(R.string.str_privacy_agreement), null) {
                SettingButtonTracker.trackButtonClick("privacy")
                BrowserOpener.openPrivacyPolicy(this@SettingActivity)
            }
        }
        // As on the result page: 5 stars thank and ask for a recommendation, 1 to 4 ask what to improve.
        when (dialog) {
            "rate" -> RatingDialog(
                onDismiss = { dialog = "" },
                onRate5 = { dialog = "thanks"; RatingManager.recordUserRated() },
                onRate1To4 = { dialog = "feedback"; RatingAnalytics.trackUserRated1To4Stars() },
            )
            "thanks" -> ThankYouDialog(onDismiss = { dialog = "" }, onConfirm = { dialog = ""; shareRecommendation(this@SettingActivity) })
            "feedback" -> FeedbackDialog(
                onDismiss = { dialog = "" },
                onSubmit = { problems ->
                    dialog = ""
                    RatingAnalytics.trackUserFeedbackSubmitted(problems)
                    problems.forEach(RatingAnalytics::trackFeedbackProblemSelected)
                },
                onContactUs = { dialog = ""; sendFeedbackEmail() },
            )
        }
        // onUpdate closes this dialog and opens the progress dialog only when enqueueDownload
        // returns an id; on null, the update dialog stays open.
        update?.let {
            AppUpdateDialog(
                data = it,
                onUpdate = { AppUpdateManager.enqueueDownload(this@SettingActivity, it)?.let { id -> update = null; downloadId = id } },
                onDismiss = { update = null },
            )
        }
        // Dismissing only forgets the id; nothing in this callback cancels the download.
        downloadId?.let { ApkDownloadProgressDialog(downloadId = it, onDismiss = { downloadId = null }) }
        // Picking a tag closes the picker first, then stores the tag and asks LanguageHelper to
        // refresh this activity.
        if (showLanguage) {
            LanguagePickerDialog(
                selectedTag = LanguageHelper.getAppLocaleTag(),
                dismissible = true,
                onDismiss = { showLanguage = false },
                onTagSelected = { tag ->
                    showLanguage = false
                    LanguageHelper.setLanguageTag(tag)
                    LanguageHelper.refreshLanguage(this@SettingActivity)
                },
            )
        }
    }

    /**
     * Reads this app's own package. A null versionName becomes an empty string, so the row then
     * shows the label followed by ": ".
     */
    private fun versionName(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    /**
     * The whole row is one debounced, ripple-free tap target. value is optional; when given, it
     * takes the remaining width and is right-aligned.
     */
    @Composable
    private fun SettingRow(title: String, value: String?, onClick: () -> Unit) {
        Row(
            Modifier.fillMaxWidth().debounceNoRippleClickable(onClick).padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FLText(modifier = Modifier.padding(end = 12.dp), text = title, style = TextStyles.body)
            if (value != null) FLText(modifier = Modifier.weight(1f), text = value, textAlign = TextAlign.End,
                style = TextStyles.style2.copy(color = ColorPalette.textSecondary))
        }
    }

    companion object {
        /**
         * Starts the screen with a plain explicit Intent; ComposePage reads no extras from it.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}

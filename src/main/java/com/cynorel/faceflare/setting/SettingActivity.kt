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
import app.navigation.NoRippleButton
import app.navigation.debounceNoRippleClickable
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.BaseActivity
import com.cynorel.faceflare.base.BaseViewModel
import com.cynorel.faceflare.utils.BrowserOpener
import com.cynorel.faceflare.utils.LanguageHelper
import com.cynorel.faceflare.utils.PreferenceHelper
import com.cynorel.faceflare.utils.ToastHelper
import ui.components.FLText
import ui.components.FLTopBar
import ui.theme.ColorPalette
import ui.theme.TextStyles

/** Settings: language, save location, share, terms and privacy; every tap is tracked. */
class SettingActivity : BaseActivity<BaseViewModel>() {

    @Composable
    override fun BoxScope.ComposePage(padding: PaddingValues) {
        var showLanguage by remember { mutableStateOf(false) }
        var saveFolder by remember { mutableStateOf(PreferenceHelper.getSaveFolderUri(this@SettingActivity)) }
        val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
            if (uri == null) return@rememberLauncherForActivityResult
            runCatching {
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                PreferenceHelper.setSaveFolderUri(this@SettingActivity, uri.toString())
            }.onSuccess {
                saveFolder = uri.toString()
                ToastHelper.show(getString(R.string.str_save_location_updated))
            }.onFailure { ToastHelper.show(getString(R.string.str_save_location_failed)) }
        }
        Column(Modifier.fillMaxSize().padding(padding)) {
            FLTopBar(title = stringResource(R.string.settings), onBack = { finish() })
            SettingRow(stringResource(R.string.language), LanguageHelper.getCurrentDisplayName(this@SettingActivity)) {
                SettingButtonTracker.trackButtonClick("language")
                showLanguage = true
            }
            SettingRow(
                stringResource(R.string.str_save_location),
                stringResource(if (saveFolder == null) R.string.str_save_location_hint_default else R.string.str_save_location_hint_custom),
            ) {}
            Row(Modifier.padding(horizontal = 16.dp)) {
                NoRippleButton(
                    onClick = { SettingButtonTracker.trackButtonClick("save_location"); pickFolder.launch(null) },
                    colors = ButtonDefaults.buttonColors(containerColor = ColorPalette.buttonPrimary),
                    content = SettingActivityComposables.chooseSaveLocationLambda,
                )
                if (saveFolder != null) {
                    FLText(
                        modifier = Modifier.padding(16.dp).debounceNoRippleClickable {
                            PreferenceHelper.clearSaveFolderUri(this@SettingActivity)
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
            SettingRow(stringResource(R.string.str_user_agreement), null) {
                SettingButtonTracker.trackButtonClick("terms")
                BrowserOpener.openTermsOfService(this@SettingActivity)
            }
            SettingRow(stringResource(R.string.str_privacy_agreement), null) {
                SettingButtonTracker.trackButtonClick("privacy")
                BrowserOpener.openPrivacyPolicy(this@SettingActivity)
            }
        }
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
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}

/*
 * Supplies the settings top bar's title text and white back-arrow icon as composables, and also as
 * lambda properties for slots that take a composable lambda.
 */
package com.cynorel.faceflare.setting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.cynorel.faceflare.R

/**
 * 设置页顶部栏的可组合内容：标题文字与返回图标。
 */
object SettingsComposables {
    /**
     * Each lambda only calls the composable below it, so both forms draw the same thing.
     */
    val settingsTitleLambda: @Composable () -> Unit = { settingsTitle() }
    val backButtonIconLambda: @Composable () -> Unit = { backButtonIcon() }

    @Composable
    fun settingsTitle() {
        // Only the localized settings string is supplied; every other argument keeps its
        // default value.
        Text(stringResource(R.string.settings))
    }

    @Composable
    fun backButtonIcon() {
        // The back string is the icon's content description for accessibility services, and the
        // tint overrides the current content color.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), tint = Color.White)
    }
}

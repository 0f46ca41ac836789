package com.cynorel.faceflare.splash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import ui.components.FLText

import ui.theme.TextStyles

/**
 * NewUserRewardDialog 中 DebouncedButton 的 content lambda 单例。
 * */
internal object RewardDialogSingletons {
    /** 领取按钮的内容 lambda（用于 DebouncedButton 的 content） */
    val debouncedButton: @Composable RowScope.() -> Unit = { debouncedButtonContent() }

    /**
     * The object-level val wraps this function once, so callers always get the same lambda
     * instance.
     */
    @Composable
    private fun RowScope.debouncedButtonContent() {
        FLText(text = "Get", style = TextStyles.style5)
    }
}

/*
 * A dialog whose layout is ViewComposeBinding; callers pass composable content to
 * setComposeContent, which wraps it in AppTheme.
 */
package com.cynorel.faceflare.base.dialog.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import com.cynorel.faceflare.databinding.ViewComposeBinding
import ui.theme.AppTheme

/**
 * 兼容Compose UI的对话框基类
 */
open class BaseComposeDialog : BaseDialogFragment<ViewComposeBinding>() {

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewComposeBinding {
        return ViewComposeBinding.inflate(inflater, container, false)
    }

    /**
     * 设置内容为Compose UI
     * @param content Compose可组合内容
     */
    fun setComposeContent(content: @Composable () -> Unit) {
        // viewBinding is set only in onCreateView, so calling this earlier throws.
        viewBinding.root.setContent {
            AppTheme(content = content)
        }
    }
}

/*
 * Holds reusable composable lambdas that fill content slots in an image upload flow: a localized
 * "next" label, a small white close icon for deleting an avatar, and a white "done" text. The two
 * text lambdas have a RowScope receiver, so they fit a button-style content slot that lays its
 * children out in a row. The icon lambda takes no receiver. Each is a val inside an object, so
 * every caller gets the same lambda instance.
 */
package com.cynorel.faceflare.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cynorel.faceflare.R

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close

/**
 * 提供图片上传相关的可重用 Composable 组件。
 */
object ImageUploadComposables {

    /**
     * “下一步”按钮的内容。
     */
    val nextButtonLambda: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is resolved through stringResource during composition, so it follows the
            // current locale. The Row's 8.dp spacing only matters if another child, such as an
            // icon, is placed beside this Text.
            Text(
                stringResource(R.string.next),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }

    /**
     * 自定义删除图标。
     */
    val deleteIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "删除头像",
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }

    /**
     * 自定义完成按钮的文本。
     */
    val doneTextLambda: @Composable RowScope.() -> Unit = {
        Text("完成", color = Color.White)
    }
}

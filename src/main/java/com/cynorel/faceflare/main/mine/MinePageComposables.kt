/*
 * Holds ready-made composable lambdas for row-shaped slots, and each lambda just calls a RowScope
 * extension that draws the label. Because the lambdas are vals, each is a single instance wherever
 * it is passed. Labels take their text from string resources and copy TextStyles.style5 with a new
 * colour and size.
 */
package com.cynorel.faceflare.main.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cynorel.faceflare.R

import ui.components.FLImage
import ui.components.FLText

import ui.theme.TextStyles

object MinePageComposables {

    val loginButtonContent: @Composable RowScope.() -> Unit = {
        loginButton()
    }

    val getMoreButtonContent: @Composable RowScope.() -> Unit = {
        getMoreButton()
    }

    @Composable
    fun RowScope.loginButton() {
        // The copy keeps the rest of style5 and overrides only the colour and size, here white at
        // 14sp.
        FLText(text = stringResource(R.string.str_login), style = TextStyles.style5.copy(color = Color.White, fontSize = 14.sp))
    }

    @Composable
    fun RowScope.getMoreButton() {
        FLText(text = stringResource(R.string.str_get_more), style = TextStyles.style5.copy(color = Color.White, fontSize = 14.sp))
    }

    /**
     * Unlike the button lambdas, this one has no receiver, so it fits a plain composable slot.
     */
    val previewLambda : @Composable () -> Unit = {
        previewContent()
    }

    @Composable
    fun previewContent() {
        UnboundAvatarInner()
    }

    val subscribeButtonContent : @Composable RowScope.() -> Unit = {
        subscribeButton()
    }

    @Composable
    fun RowScope.subscribeButton() {
        FLText(text = stringResource(R.string.str_subscribe), style = TextStyles.style5.copy(color = Color.White, fontSize = 14.sp))
    }

    val googleSignInButtonContent: @Composable RowScope.() -> Unit = {
        googleSignInButton()
    }

    @Composable
    fun RowScope.googleSignInButton() {
        // The Row fills the parent's width and centres the icon and text in both directions, with
        // 6dp of padding above and below.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FLImage(modifier = Modifier.size(24.dp), R.mipmap.icon_google)
            Spacer(modifier = Modifier.width(12.dp))
            // Unlike the other labels, this text is dark grey at 15sp.
            FLText(text = stringResource(R.string.str_sign_in_with_google), style = TextStyles.style5.copy(color = Color(0xFF333333), fontSize = 15.sp))
        }
    }
}

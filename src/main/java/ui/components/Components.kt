/*
 * Wraps Compose and Material 3 building blocks in shared app defaults: white icon tints, a bundled
 * font for text, a transparent top bar with centred title, and images that take either a resource
 * id or any other model handed to Coil. FLTopBar reads the navigation controller and context from
 * composition and passes them to FLTopBarNavigationIcon. That icon's click goes to navigateBack,
 * which picks one back action in a fixed order. FLImage is reused for the back arrow, so it goes
 * through the resource-id branch.
 */
package ui.components

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import com.cynorel.faceflare.R
import app.navigation.LocalNavController
import app.navigation.noRippleClickable
import ui.theme.TextStyles
import logging.AppLog
import com.cynorel.faceflare.utils.ToastHelper

/**
 * Draws a drawable resource through Material Icon, tinted white unless another tint is given,
 * which suits a dark background.
 */
@Composable
fun FLIcon(modifier: Modifier = Modifier,resId: Int, tint: Color = Color.White, contentDescription: String? = null) {
    Icon(
        painter = painterResource(resId),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

/**
 * Same as the resource overload but for a vector; it never sets a content description, so
 * accessibility services get no label.
 */
@Composable
fun FLIcon(modifier: Modifier = Modifier,imageVector: ImageVector, tint: Color = Color.White) {
    Icon(
        imageVector = imageVector,
        contentDescription = null,
        modifier = modifier,
        tint = tint
    )
}

/**
 * Picks the loader by the model's runtime type: only an Int is treated as a resource id, and
 * anything else, including null, goes to Coil. The placeholder, error and state callbacks apply
 * only on the Coil path.
 */
@Composable
fun FLImage(
    modifier: Modifier = Modifier,
    model: Any?,
    placeholder: Painter? = null,
    error: Painter? = null,
    alpha: Float = 1.0f,
    placeholderRes: Int ?= null,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    contentDescription: String? = null,
    allowHardware: Boolean = true,
    onLoading: ((AsyncImagePainter.State.Loading) -> Unit)? = null,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
    onError: ((AsyncImagePainter.State.Error) -> Unit)? = null
){
    when (model) {
        // 本地资源：使用Painter加载
        is Int -> {
            // If resolving the id throws, the default rectangle image is drawn instead, so a bad
            // id still shows something.
            val painter = runCatching {
                painterResource(model)
            }.getOrNull() ?: painterResource(R.mipmap.icon_image_rect_default)
            Image(
                painter = painter,
                contentDescription = contentDescription,
                modifier = modifier,
                alignment = alignment,
                contentScale = contentScale,
                alpha = alpha
            )
        }
        // URL：使用AsyncImage加载
        else -> {
            // The request is rebuilt on every recomposition, and the context comes from
            // composition, so this branch must run inside it.
            val context = LocalContext.current
            val request = ImageRequest.Builder(context)
                .allowHardware(allowHardware)
                .listener(
                    object : ImageRequest.Listener {
                        // Start, cancel and success are no-ops; only failures are logged, and
                        // callers still get their own onError through AsyncImage.
                        override fun onStart(request: ImageRequest) {
                        }

                        override fun onCancel(request: ImageRequest) {
                        }

                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            AppLog.tag("Coil_ttt").e(result.throwable)
                        }

                        override fun onSuccess(
                            request: ImageRequest,
                            result: SuccessResult
                        ) {
                        }
                    }
                )
                .data(model)
                .build()

            // In inspection mode (previews), Coil loads nothing, so placeholderRes or the default
            // image is shown and any passed placeholder painter is ignored. At runtime only the
            // placeholder painter is used and placeholderRes has no effect.
            AsyncImage(
                model = request,
                contentDescription = contentDescription,
                modifier = modifier,
                placeholder = if (LocalInspectionMode.current) painterResource(placeholderRes ?: R.mipmap.icon_image_rect_default) else placeholder,
                error = error,
                onLoading = onLoading,
                onSuccess = onSuccess,
                onError = onError,
                alignment = alignment,
                contentScale = contentScale,
                alpha = alpha
            )
        }
    }
}

 
/**
 * Accepts any value and shows its toString(), so a null shows as an empty string. The default
 * fontFamily is non-null and overrides whatever family the style carries unless the caller passes
 * null.
 */
@Composable
fun FLText(
    modifier: Modifier = Modifier,
    text: Any?,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    fontFamily: FontFamily? = FontFamily(Font(R.font.mulish_semi_bold)),
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = TextStyles.textStyle.bodyLarge,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    brush: Brush? = null
){
    // A brush can only be set through the style, so it is copied in; otherwise the style passes
    // through unchanged.
    val finalStyle: TextStyle = if (brush != null) {
        style.copy(brush = brush)
    } else {
        style
    }
    // Explicit parameters such as color or fontSize win over the style only when specified;
    // Unspecified values fall back to finalStyle.
    Text(
        modifier = modifier,
        text = text?.toString() ?: "",
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        textAlign = textAlign,
        lineHeight = lineHeight,
        maxLines = maxLines,
        minLines = minLines,
        overflow = overflow,
        style = finalStyle
    )
}

  
/**
 * The 16 dp horizontal padding is applied before the caller's modifier, so the caller's padding or
 * size sits inside it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FLTopBar(
    modifier: Modifier = Modifier,
    title: String?,
    titleStyle: TextStyle = TextStyles.style7,
    navigationIconRes: Int ?= R.mipmap.navigation_white_icon,
    onBack: (() -> Unit) ?= null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The controller is null when the lookup throws, which navigateBack then treats as having no
    // back stack.
    val navController = runCatching { LocalNavController.current }.getOrNull()
    val context = LocalContext.current
    // Read here and passed down so the back arrow can be mirrored for right-to-left layouts.
    val layoutDirection = LocalLayoutDirection.current
    TopAppBar(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .then(modifier),
        title = {
            FLTopBarTitle(title = title, style = titleStyle)
        },
        navigationIcon = {
            FLTopBarNavigationIcon(
                iconRes = navigationIconRes,
                layoutDirection = layoutDirection,
                onClick = onBack,
                navController = navController,
                context = context
            )
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}

/**
 * Nothing is drawn for a null title.
 */
@Composable
private fun FLTopBarTitle(
    title: String?,
    style: TextStyle
) {
    title?.let {
        // The end padding shifts the centre left by 12 dp, which helps offset the navigation icon
        // sitting on the left so the text looks centred across the bar.
        val contentPadding = 24.dp
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = contentPadding),
            contentAlignment = Alignment.Center
        ) {
            FLText(
                text = it,
                style = style,
            )
        }
    }
}

/**
 * A null iconRes hides the back control entirely, leaving no way back from the bar.
 */
@Composable
private fun FLTopBarNavigationIcon(
    iconRes: Int?, 
    layoutDirection: LayoutDirection,
    onClick: (() -> Unit)?,
    navController: NavController?,
    context: Context,
) {
    // remember is keyed on all three inputs, so the click lambda is rebuilt whenever any of them
    // changes.
    iconRes?.let { res ->
        val onBackClick = remember(onClick, navController, context) {
            { navigateBack(onClick, navController, context) }
        }
        // A horizontal scale of -1 in RTL flips the arrow image; the click has no ripple.
        FLImage(
            modifier = Modifier
                .scale(scaleX = if (layoutDirection == LayoutDirection.Rtl) -1f else 1f, scaleY = 1f)
                .noRippleClickable(onBackClick),
            model = res,
            contentDescription = "back"
        )
         
    }
}

/**
 * Exactly one back action runs, chosen in priority order.
 */
private fun navigateBack(
    onClick: (() -> Unit)?,
    navController: NavController?,
    context: Context
) {
    when {
        // A caller-supplied handler always wins, even when there is a back stack.
        onClick != null -> {
            onClick.invoke()
        }
        // Pops only when there is an earlier entry. On the start destination
        // previousBackStackEntry is null, so control falls through to finishing the activity.
        navController?.previousBackStackEntry != null -> {
            navController.popBackStack()
        }
        else -> {
            (context as? Activity)?.finish()
        }
    }
}

// A short toast with the message; callable from effects, not only from composition.
fun FLToast(message: String) {
    ToastHelper.show(message)
}

// A drawable resource drawn in its own colours unless a tint is given.
@Composable
fun FLDrawableIcon(modifier: Modifier = Modifier, icon: Int, tint: Color = Color.Unspecified) {
    // Passing Color.Unspecified as the tint keeps the drawable's own colours, unlike FLIcon's
    // white default.
    Icon(
        painter = painterResource(icon),
        contentDescription = null,
        modifier = modifier,
        tint = tint
    )
}

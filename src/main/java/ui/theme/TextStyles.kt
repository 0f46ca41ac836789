package ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object TextStyles {
    /**
     * Static members initialize in textual order, so the static block sets textStyle before style1
     * to style8 are built.
     */
    val textStyle: Typography

    init {
        // baseStyle uses weight Normal at size 16, like createStyle3, and also sets the font family,
        // line height 24 and letter spacing 0.5.
        val fontFamily = FontFamily.Default
        val fontWeight = FontWeight.Normal
        val fontSize = 16.sp
        val lineHeight = 24.sp
        val letterSpacing = 0.5.sp
        val baseStyle = TextStyle(fontSize = fontSize, fontWeight = fontWeight, fontFamily = fontFamily,
                letterSpacing = letterSpacing, lineHeight = lineHeight)

        // textStyle is built once and shared by every getTextStyle call, with baseStyle as its
        // only non-null object argument.
        textStyle = Typography(bodyLarge = baseStyle)
    }

    /**
     * createStyle1 and createStyle2 pass identical arguments: weight Medium at size 14. Each call
     * returns a new TextStyle.
     */
    fun createStyle1(): TextStyle {
        // Every createStyle method reads Color.White as its color, so all eight styles share it.
        val color = Color.White
        val fontWeight = FontWeight.Medium
        val fontSize = 14.sp
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    }

    fun createStyle2(): TextStyle {
        val color = Color.White
        val fontWeight = FontWeight.Medium
        val fontSize = 14.sp
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    }

    /**
     * Styles 5 to 8 share weight Bold and differ only in size: 16, 17, 18 and 24.
     */
    fun createStyle5(): TextStyle {
        val color = Color.White
        val fontWeight = FontWeight.Bold
        val fontSize = 16.sp
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    }

    /**
     * This matches createStyle5 except that it uses weight Medium instead of Bold.
     */
    fun createStyle4(): TextStyle {
        val color = Color.White
        val fontWeight = FontWeight.Medium
        val fontSize = 16.sp
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    }

    /**
     * This matches createStyle4 except that it uses weight Normal, the same weight and size as
     * baseStyle.
     */
    fun createStyle3(): TextStyle {
        val color = Color.White
        val fontWeight = FontWeight.Normal
        val fontSize = 16.sp
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    }

    fun createStyle6(): TextStyle {
        val color = Color.White
        val fontWeight = FontWeight.Bold
        val fontSize = 17.sp
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    }

    fun createStyle7(): TextStyle {
        val color = Color.White
        val fontWeight = FontWeight.Bold
        val fontSize = 18.sp
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    }

    fun createStyle8(): TextStyle {
        val color = Color.White
        val fontWeight = FontWeight.Bold
        val fontSize = 24.sp
        return TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    }

    /**
     * Each holder is built from the createStyle method with the same number, and the getters'
     * casts to TextStyle rely on that pairing.
     */
    val style1 by lazy(TextStyles::createStyle1)
    val style2 by lazy(TextStyles::createStyle2)
    val style3 by lazy(TextStyles::createStyle3)
    val style4 by lazy(TextStyles::createStyle4)
    val style5 by lazy(TextStyles::createStyle5)
    val style6 by lazy(TextStyles::createStyle6)
    val style7 by lazy(TextStyles::createStyle7)
    val style8 by lazy(TextStyles::createStyle8)

    // Names the screens use, taken from the styles above.
    val body get() = style3
    val title get() = style7
    val headerText get() = style6
    val buttonText get() = style5
    val caption get() = style1
    val style10 get() = style5.copy(color = ColorPalette.palette7)
}

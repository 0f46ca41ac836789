package ui.theme

import androidx.compose.ui.graphics.Color

object ColorPalette {

    /**
     * Each value comes from a call to Color(Long), so none is a compile-time constant and all are set
     * when the class initializes. The L suffix matters: without it 0xFF087F5B is a negative int
     * that widens to 0xFFFFFFFFFF087F5B.
     */
    val primary = Color(0xFF087F5B)
    val palette2 = Color(0xFF065F46)
    val palette3 = Color(0xFF0B7564)
    val accent = Color(0xFF24E59A)
    val palette5 = Color(0xFFB8F5D8)
    // accent at 40% alpha
    val palette6 = accent.copy(alpha = 0.4f)
    /**
     * palette7 onward are independent literals; only palette6 depends on another field.
     */
    val palette7 = Color(0xFF080E0B)
    val palette8 = Color(0xFF141D18)
    val palette9 = Color(0xFF20362B)
    val sheetBackground = Color(0xFF16171D)
    val palette11 = Color(0xFF0C111D)
    val textSecondary = Color(0xFF85888E)
    val textColor = Color(0xFFECECED)
    val palette14 = Color(0xFF26272C)
    val palette15 = Color(0xFF1E1E1E)
    val subtitle = Color(0xFF9CA3AF)
    val palette17 = Color(0xFF888888)
    val cardBackground = Color(0xFF252525)
    val palette19 = Color(0xFF121212)
    val palette20 = Color(0xFF314155)
    val palette21 = Color(0xFFF5F5F5)
    val palette22 = Color(0xFF1F2937)
    val palette23 = Color(0xFF8F949B)
    val buttonDisabled = Color(0xFF5E5E5E)
    val palette25 = Color(0xFFFFEB3B)
    val textHint = Color(0xFF6B7280)
    val palette27 = Color(0xFFD1D5DB)
    val palette28 = Color(0xFF374151)
    val palette29 = Color(0xFFF87171)
    val palette30 = Color(0xFF10B981)
    val palette31 = Color(0xFF6C727F)
    val palette32 = Color(0xFF666666)
    val palette33 = Color(0xFF435568)

    // Names the screens use, taken from the palette above.
    val accentStart = primary
    val gradientStart = primary
    val gradientEnd = palette2
    val cardStart = palette9
    val cardEnd = palette8
    val headerBackground = palette7
    val buttonPrimary = primary
    val featurePhoto = primary
    val featureVideo = palette3
    val featureMultiple = palette30
    val featureBatchPhoto = palette2

    fun background() = palette7
    fun topBar() = palette7
    fun surface() = palette8
    fun palette19Color() = palette19
}

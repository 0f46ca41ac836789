package ui.pro

import androidx.annotation.StringRes

// One row of the benefit table: what it is, then the free and the PRO value (string ids).
data class BenefitItem(
    @StringRes val title: Int,
    @StringRes val firstValue: Int,
    @StringRes val secondValue: Int,
)

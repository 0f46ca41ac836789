package ui.pro

import androidx.annotation.StringRes
import com.cynorel.faceflare.R

// One row of the benefit table: what it is, then the free and the PRO value (string ids).
data class BenefitItem(
    @StringRes val title: Int,
    @StringRes val firstValue: Int,
    @StringRes val secondValue: Int,
)

/** The free/PRO benefit table, in display order (the benefit guide and the Pro features page show it). */
val proBenefitItems = listOf(
        BenefitItem(R.string.str_credit_rule_single_photo, R.string.str_benefit_free, R.string.str_benefit_free),
        BenefitItem(R.string.str_credit_rule_batch, R.string.str_benefit_one_credit, R.string.str_benefit_free),
        BenefitItem(R.string.str_credit_rule_multi_photo, R.string.str_benefit_one_credit, R.string.str_benefit_free),
        BenefitItem(R.string.str_free_templates, R.string.str_benefit_free, R.string.str_benefit_free),
        BenefitItem(R.string.str_pro_templates, R.string.str_benefit_subscribe_required, R.string.str_benefit_free),
        BenefitItem(R.string.str_credit_rule_single_video, R.string.str_benefit_video_10s, R.string.str_benefit_video_15s),
        BenefitItem(R.string.str_credit_rule_multi_video, R.string.str_benefit_video_2_10s, R.string.str_benefit_video_2_15s),
        BenefitItem(R.string.str_coin_templates, R.string.str_benefit_listed_price, R.string.str_benefit_listed_price)
)

package model

import androidx.annotation.Keep

/**
 * A home banner from the remote-config key "home_banner": [type] names the action
 * (open_home, open_templates, open_category, open_special_offer, open_subscription, website,
 * custom_photo, custom_video), [value] its argument.
 */
@Keep
data class Banner(
    val type: String = "",
    val value: String = "",
    val imageUrl: String = ""
)

/** The "home_banner" settings: `{banners: [...]}`. */
@Keep
data class BannerResponse(
    val banners: List<Banner> = emptyList()
)

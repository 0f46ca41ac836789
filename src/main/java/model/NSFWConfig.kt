package model

import androidx.annotation.Keep

/** NSFW thresholds (0..1) from the remote-config key "nsfw"; null leaves a threshold unchanged. */
@Keep
data class NSFWConfig(
    val imageThreshold: Float? = null,
    val videoThreshold: Float? = null,
    val templateThreshold: Float? = null
)

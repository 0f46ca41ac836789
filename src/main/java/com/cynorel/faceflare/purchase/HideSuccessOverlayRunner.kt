/*
 * Waits three seconds, runs the hide callback, then closes the subscribe activity.
 */
package com.cynorel.faceflare.purchase

import kotlinx.coroutines.delay

private suspend fun HideSuccessOverlayRunner(onHide: () -> Unit, activity: SubscribeActivity) {
    delay(3000)
    onHide.invoke()
    activity.finish()
}

/*
 * Starts the make process directly, with no credit check, passing each state's value as read at
 * call time to the activity's static starter.
 */
package com.cynorel.faceflare.detail

import android.net.Uri
import androidx.compose.runtime.State
import com.cynorel.faceflare.db.entity.AvatarEntity
import com.cynorel.faceflare.detail.model.DetectedFace

suspend fun startMakeCoroutine(activity: NewCreationDetailActivity, avatarEntity: State<AvatarEntity>, tempCustomUri: State<Uri?>, detectedFaces: State<List<DetectedFace>>, coinCostToShow: State<Int>) {
    NewCreationDetailActivity.startMakeProcessStatic(activity, avatarEntity.value, tempCustomUri.value, detectedFaces.value, coinCostToShow.value)
}

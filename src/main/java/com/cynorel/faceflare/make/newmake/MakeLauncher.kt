/*
 * Context extension that forwards an avatar and a target Uri to NewMakeActivity.startTemplateMake,
 * defaulting to type 0 and not from a template.
 */
package com.cynorel.faceflare.make.newmake

import android.content.Context
import android.net.Uri
import com.cynorel.faceflare.db.entity.AvatarEntity

fun Context.startMakeActivity(
    avatarEntity: AvatarEntity,
    targetSource: Uri,
    type: Int = 0,
    fromTemplate: Boolean = false
) {
    NewMakeActivity.startTemplateMake(
        context = this,
        customFileFrom = avatarEntity,
        targetSource = targetSource,
        type = type,
        fromTemplate = fromTemplate
    )
}

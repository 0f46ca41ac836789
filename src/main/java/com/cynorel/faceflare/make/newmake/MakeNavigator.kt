package com.cynorel.faceflare.make.newmake

import android.content.Context
import android.net.Uri
import com.cynorel.faceflare.db.entity.AvatarEntity

/**
 * Make 模块统一导航入口
 * */
object MakeNavigator {
    /**
     * 开始MVP-创建（type 与 fromTemplate 使用 NewMakeActivity 的默认值）
     *
     * @param context 上下文
     * @param avatarEntity 头像实体
     * @param targetUri 目标 Uri  (image or video)
     */
    fun startMake(context: Context, avatarEntity: AvatarEntity, targetUri: Uri) {
        // type and fromTemplate are omitted, so both take the defaults of
        // NewMakeActivity.startTemplateMake.
        NewMakeActivity.startTemplateMake(
            context = context,
            customFileFrom = avatarEntity,
            targetSource = targetUri
        )
    }

    /**
     * 开始MVP-创建
     *
     * @param context 上下文
     * @param avatarEntity 头像实体
     * @param targetUri 目标 Uri  (image or video)
     */
    fun startMakeFromTarget(context: Context, avatarEntity: AvatarEntity, targetUri: Uri) {
        // In FaceSwapAnalytics, fromTemplate false reports file_from and template_type as custom,
        // so type 10 does not affect template_type.
        NewMakeActivity.startTemplateMake(
            context = context,
            customFileFrom = avatarEntity,
            targetSource = targetUri,
            type = 10,
            fromTemplate = false
        )
    }

    /**
     * 开始MVP-创建（来自模板）
     *
     * @param context 上下文
     * @param avatarEntity 头像实体
     * @param templateUri 目标模板 Uri  (image or video)
     */
    fun startTemplateMake(context: Context, avatarEntity: AvatarEntity, templateUri: Uri) {
        // type 5 is outside 0..2, so FaceSwapAnalytics reports template_type pro for this route.
        NewMakeActivity.startTemplateMake(
            context = context,
            customFileFrom = avatarEntity,
            targetSource = templateUri,
            type = 5,
            fromTemplate = true
        )
    }

    /**
     * 开始MVP-选择
     *
     * @param context 上下文
     * @param avatarEntity 头像实体
     * @param targetUri 目标 Uri  (image or video)
     */
    fun startMakeWithType(context: Context, avatarEntity: AvatarEntity, targetUri: Uri) {
        // Same arguments as startMakeFromTarget.
        NewMakeActivity.startTemplateMake(
            context = context,
            customFileFrom = avatarEntity,
            targetSource = targetUri,
            type = 10,
            fromTemplate = false
        )
    }
}

/*
 * Persists splash-flow flags in one private SharedPreferences file and uses them to route the app
 * after the splash. Absent keys read as first launch true, reward false and demo not shown, so a
 * fresh install starts at the guide. Each mark method writes one flag, while routeOnLaunch only
 * reads them.
 */
package com.cynorel.faceflare.splash

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

/**
 * Splash 相关 SharedPreferences 的抽象。
 * 负责首次启动判断、新用户奖励标记等持久化逻辑。
 */
object SplashManager {

    const val PREFS_NAME = "splash_prefs"
    const val KEY_FIRST_LAUNCH = "is_first_launch"
    const val KEY_NEW_REWARD = "new_reward"
    const val KEY_FACE_SWAP_DEMO_SHOWN = "face_swap_demo_shown"

    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)


    /** 是否为首次启动 */
    fun isFirstLaunch(context: Context): Boolean =
        getPrefs(context).getBoolean(KEY_FIRST_LAUNCH, true)

    /** 标记首次启动已完成 */
    fun markFirstLaunchDone(context: Context) {
        // The core-ktx edit block applies asynchronously, so the value may reach disk later, but
        // reads in the same process see it at once.
        getPrefs(context).edit { putBoolean(KEY_FIRST_LAUNCH, false) }
    }

    /** 标记新用户奖励 */
    fun markNewReward(context: Context) {
        getPrefs(context).edit { putBoolean(KEY_NEW_REWARD, true) }
    }

    /** 是否已新用户奖励 */
    fun isNewReward(context: Context): Boolean =
        getPrefs(context).getBoolean(KEY_NEW_REWARD, false)

    /** Face Swap 引导演示页是否已展示过 */
    fun isFaceSwapDemoShown(context: Context): Boolean =
        getPrefs(context).getBoolean(KEY_FACE_SWAP_DEMO_SHOWN, false)

    /** 标记 Face Swap 引导演示页已展示，后续启动不再弹出 */
    fun markFaceSwapDemoShown(context: Context) {
        getPrefs(context).edit { putBoolean(KEY_FACE_SWAP_DEMO_SHOWN, true) }
    }

    /**
     * Splash 之后的启动路由。
     *
     * - 未展示过 Face Swap 引导（没有 KEY_FACE_SWAP_DEMO_SHOWN 标记）→ NewUserGuideActivity
     * - 引导已展示过 & 是首次启动 → NewUserActivity
     * - 其他情况 → 调用方自行走 MainActivity
     */
    fun routeOnLaunch(activity: Activity, onMainActivity: () -> Unit) {
        // Order matters: a fresh install has first launch true and the demo unshown, so it takes
        // the guide branch first. Only after the demo flag is set does first launch lead to
        // NewUserActivity.
        if (!isFaceSwapDemoShown(activity)) {
            NewUserGuideActivity.start(activity)
        } else if (isFirstLaunch(activity)) {
            NewUserActivity.start(activity)
        } else {
            onMainActivity()
        }
    }
}

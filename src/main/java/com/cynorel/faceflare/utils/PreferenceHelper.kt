package com.cynorel.faceflare.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences帮助类
 * 用于处理应用中的偏好设置存储
 */
object PreferenceHelper {
    /**
     * All keys below share this one private file; renaming the file or any key drops values stored
     * earlier.
     */
    const val PREFS_NAME = "faceflare_preferences"
    const val TERMS_ACCEPTED_KEY = "terms_accepted"
    const val PRIVACY_ACCEPTED_KEY = "privacy_accepted"
    const val USAGE_NOTICE_SHOWN_KEY = "usage_notice_shown"
    const val LEGAL_DISCLAIMER_ACCEPTED_KEY = "legal_disclaimer_accepted"
    const val SKIP_PAYMENT_REDIRECT_NOTICE_KEY = "skip_payment_redirect_notice"
    
    /** 保存目标文件夹的 SAF tree URI 字符串；未设置时为 null */
    const val SAVE_FOLDER_TREE_URI_KEY = "save_folder_tree_uri"
    const val LANGUAGE_INITIAL_SELECTED_KEY = "language_initial_selected"
    
    /**
     * 获取SharedPreferences实例
     * 
     * @param context 上下文
     * @return SharedPreferences实例
     */
    fun getPreferences(context: Context): SharedPreferences {
        // Fetched on every call; the platform caches one instance per file name.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
    
    /**
     * 设置用户是否同意条款
     * 
     * @param context 上下文
     * @param accepted 是否同意
     */
    fun setTermsAccepted(context: Context, accepted: Boolean) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getPreferences(context).edit().putBoolean(TERMS_ACCEPTED_KEY, accepted).apply()
    }
    
    /**
     * 检查用户是否同意条款
     * 
     * @param context 上下文
     * @return 是否同意
     */
    fun isTermsAccepted(context: Context): Boolean {
        // Defaults to false, so a fresh install counts as not accepted.
        return getPreferences(context).getBoolean(TERMS_ACCEPTED_KEY, false)
    }
    
    /**
     * 设置用户是否同意隐私政策
     * 
     * @param context 上下文
     * @param accepted 是否同意
     */
    fun setPrivacyAccepted(context: Context, accepted: Boolean) {
        getPreferences(context).edit().putBoolean(PRIVACY_ACCEPTED_KEY, accepted).apply()
    }
    
    /**
     * 检查用户是否同意隐私政策
     * 
     * @param context 上下文
     * @return 是否同意
     */
    fun isPrivacyAccepted(context: Context): Boolean {
        return getPreferences(context).getBoolean(PRIVACY_ACCEPTED_KEY, false)
    }
    
    /**
     * 检查用户是否同意隐私政策和条款
     * 
     * @param context 上下文
     * @return 是否同意
     */
    fun areTermsAndPrivacyAccepted(context: Context): Boolean {
        // Both flags must be true; if either was never stored, the result is false.
        return isTermsAccepted(context) && isPrivacyAccepted(context)
    }
    
    /**
     * 设置合法使用条款通知是否已显示
     * 
     * @param context 上下文
     * @param shown 是否已显示
     */
    fun setUsageNoticeShown(context: Context, shown: Boolean) {
        getPreferences(context).edit().putBoolean(USAGE_NOTICE_SHOWN_KEY, shown).apply()
    }
    
    /**
     * 检查用户是否已查看合法使用条款通知
     * 
     * @param context 上下文
     * @return 是否已查看
     */
    fun isUsageNoticeShown(context: Context): Boolean {
        return getPreferences(context).getBoolean(USAGE_NOTICE_SHOWN_KEY, false)
    }
    
    /**
     * 设置用户是否同意法律免责声明
     * 
     * @param context 上下文
     * @param accepted 是否同意
     */
    fun setLegalDisclaimerAccepted(context: Context, accepted: Boolean) {
        getPreferences(context).edit().putBoolean(LEGAL_DISCLAIMER_ACCEPTED_KEY, accepted).apply()
    }
    
    /**
     * 检查用户是否已同意法律免责声明
     * 
     * @param context 上下文
     * @return 是否已同意
     */
    fun isLegalDisclaimerAccepted(context: Context): Boolean {
        // Defaults to false, like the other consent flags.
        return getPreferences(context).getBoolean(LEGAL_DISCLAIMER_ACCEPTED_KEY, false)
    }
    
    /**
     * 设置是否跳过支付跳转提示。
     *
     * @param context 上下文
     * @param value true 表示跳过提示
     */
    fun setSkipPaymentRedirectNotice(context: Context, value: Boolean) {
        getPreferences(context).edit().putBoolean(SKIP_PAYMENT_REDIRECT_NOTICE_KEY, value).apply()
    }

    /**
     * 检查是否跳过支付跳转提示。默认 false。
     *
     * @param context 上下文
     * @return true 表示跳过提示
     */
    fun isSkipPaymentRedirectNotice(context: Context): Boolean {
        return getPreferences(context).getBoolean(SKIP_PAYMENT_REDIRECT_NOTICE_KEY, false)
    }

    /**
     * 设置保存目标文件夹；传入 SAF 返回的 tree URI 字符串。
     *
     * @param context 上下文
     * @param uri 目录树 URI，如 content://.../tree/primary/Movies
     */
    fun setSaveFolderUri(context: Context, uri: String) {
        // Stored unchanged; a blank string reads back as null through getSaveFolderUri.
        getPreferences(context).edit().putString(SAVE_FOLDER_TREE_URI_KEY, uri).apply()
    }

    /**
     * 获取已设置的保存文件夹 URI；未设置或为空白时返回 null。
     *
     * @param context 上下文
     * @return 目录树 URI 字符串，未设置返回 null
     */
    fun getSaveFolderUri(context: Context): String? {
        val uri = getPreferences(context).getString(SAVE_FOLDER_TREE_URI_KEY, null)
        // A stored blank value is treated the same as no value.
        return if (uri.isNullOrBlank()) null else uri
    }

    /**
     * 清除已设置的保存文件夹。
     *
     * @param context 上下文
     */
    fun clearSaveFolderUri(context: Context) {
        // After removal getSaveFolderUri returns null again.
        getPreferences(context).edit().remove(SAVE_FOLDER_TREE_URI_KEY).apply()
    }

    /**
     * 标记「首次安装选择语言」已完成。
     */
    fun markLanguageInitialSelected(context: Context) {
        // Only ever written as true; nothing in this helper resets it.
        getPreferences(context).edit().putBoolean(LANGUAGE_INITIAL_SELECTED_KEY, true).apply()
    }

    /**
     * 检查「首次安装选择语言」是否已完成。默认 false。
     */
    fun isLanguageInitialSelected(context: Context): Boolean {
        return getPreferences(context).getBoolean(LANGUAGE_INITIAL_SELECTED_KEY, false)
    }
}

/*
 * Groups small system helpers: checking whether a given package is installed, opening this app's
 * details page in system settings, opening a link, and showing a dialog. showPermissionDialog ties
 * the dialog's confirm button to openAppSettings, while the other helpers work on their own.
 */
package com.cynorel.faceflare.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.cynorel.faceflare.R
import com.cynorel.faceflare.base.dialog.NormalWhiteDialog

object PermissionHelper {
    /**
     * 检查WhatsApp是否安装
     */
    fun isWhatsAppInstalled(context: Context): Boolean {
        // getPackageInfo throws NameNotFoundException when the package is not found, so the catch
        // branch is the "not installed" answer.
        return try {
            context.packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 跳转到应用设置页面
     */
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The "package" scheme URI picks which app's details screen opens, and here it is
            // always this app.
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }

    /**
     * 打开群链接
     */
    fun openGroupUrl(context: Context, groupUrl: String) {
        // Any failure, such as no installed app being able to handle the link, is printed and not
        // rethrown, so the caller gets no result.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(groupUrl))
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示权限检查弹窗
     */
    fun showPermissionDialog(
        context: Context,
        titleResId: Int,
        messageResId: Int
    ) {
        // Only a FragmentActivity can host the dialog, so for any other context the call shows
        // nothing.
        if (context is FragmentActivity) {
            NormalWhiteDialog(
                title = context.getString(titleResId),
                message = context.getString(messageResId),
                confirmText = context.getString(R.string.str_allow),
                onConfirm = { openAppSettings(context) }
            ).showSafely(context)
        }
    }
}

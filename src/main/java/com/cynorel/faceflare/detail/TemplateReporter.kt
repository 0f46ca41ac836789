/*
 * Lets the user report a faulty template by opening an email draft to the support address. The
 * Context extension gathers template fields and the current user's id into a plain-text body. It
 * then URL-encodes the subject and body into a mailto URI and starts an ACTION_VIEW activity. If
 * starting that activity throws, a toast is shown instead.
 */
package com.cynorel.faceflare.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cynorel.faceflare.R
import com.cynorel.faceflare.data.manager.UserManager
import com.cynorel.faceflare.data.model.Template
import com.cynorel.faceflare.utils.ToastHelper

/**
 * 支持邮箱
 */
const val SUPPORT_EMAIL = "support@mail.example"

/**
 * 发送模板错误上报邮件
 * @param template 模板对象
 */
fun Context.sendTemplateReport(
    template: Template
) {
    val context = this
    // The user may be null, in which case user_id in the body reads "-".
    val user = UserManager.getUser()
    
    // 邮件主题
    val emailSubject = context.getString(R.string.template_report_email_subject)
    
    // Uses the nested category's uuid first, then the flat categoryUuid, then "-".
    val categoryUuid = template.category?.uuid ?: template.categoryUuid ?: "-"
    template.category?.name
    
    // 生成邮件正文
    val body = buildString {
        // Body A - 模板信息
        appendLine(context.getString(R.string.template_report_body_header))
        
        appendLine("template_uuid: ${template.uuid ?: "-"}")
        appendLine("category_uuid: $categoryUuid")
        // Unlike the uuid lines, templateType, pricingType and creditsRequired are interpolated
        // with no "-" fallback.
        appendLine("template_type: ${template.templateType}")
        appendLine("pricing_type: ${template.pricingType}")
        appendLine("credits_required: ${template.creditsRequired}")
        appendLine()
        
        // Body B - 上报人信息
        appendLine(context.getString(R.string.template_report_reporter_header))
        appendLine("user_id: ${user?.uuid ?: "-"}")
        appendLine("app_version: 1.1.0 (2)")
        appendLine()
        
        // Body C - 结尾
        appendLine(context.getString(R.string.template_report_body_footer))
        appendLine()
    }
    
    // 使用 mailto Intent 打开邮件客户端
    try {
        // Uri.encode escapes spaces, newlines, "&" and "?", so the multi-line body cannot break
        // the query string.
        val mailUri = "mailto:$SUPPORT_EMAIL" +
                "?subject=${Uri.encode(emailSubject)}" +
                "&body=${Uri.encode(body)}"
        
        val emailIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mailUri))
        // When no app handles mailto, startActivity throws ActivityNotFoundException, and the
        // catch below turns that into a toast.
        context.startActivity(emailIntent)
    } catch (e: Exception) {
        // 如果无法打开邮件客户端，显示错误提示
        ToastHelper.show(context.getString(R.string.send_email))
    }
}

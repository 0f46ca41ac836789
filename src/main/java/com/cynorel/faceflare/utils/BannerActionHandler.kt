/*
 * Sends a tapped banner to a screen by matching its type string, then reads its value as a URL, a
 * category name or a plan id, depending on the branch. handle is the entry point, but the public
 * open methods can also be called directly. A type with no match is only logged. The website and
 * category branches launch nothing when the value is empty, while the templates and special-offer
 * branches still open a screen.
 */
package com.cynorel.faceflare.utils

import android.content.Context
import android.content.Intent
import model.Banner
import com.cynorel.faceflare.detail.NewCreationDetailActivity
import com.cynorel.faceflare.main.MainActivity
import com.cynorel.faceflare.purchase.SubscribeActivity
import com.cynorel.faceflare.template.TemplateListActivity
import com.cynorel.faceflare.web.WebViewActivity
import timber.log.Timber

/**
 * Banner 跳转统一处理类
 * 集中管理所有 banner 的跳转逻辑
 */
object BannerActionHandler {

    private const val TAG = "BannerActionHandler"

    /**
     * 处理 banner 点击跳转
     * @param context 上下文
     * @param banner banner 信息
     */
    fun handle(context: Context, banner: Banner) {
        val log = Timber.tag(TAG)
        log.d("Call handle type=${banner.type} value=${banner.value}")
        // Type matching is exact and case-sensitive, so a type such as "Website" goes to the else
        // branch and nothing opens.
        when (banner.type) {
            "open_home" -> openHome(context)
            "open_templates" -> openTemplates(context, banner)
            "open_category" -> openCategory(context, banner)
            "open_special_offer" -> openSpecialOffer(context, banner)
            "open_subscription" -> openSubscription(context)
            "website" -> openWebsite(context, banner)
            "custom_photo" -> openCustomPhoto(context, banner)
            "custom_video" -> openCustomVideo(context, banner)
            else -> Timber.tag(TAG).d("Call handle fallback unknownType=${banner.type}")
        }
    }

    /**
     * 打开自定义照片
     */
    fun openCustomPhoto(context: Context, template: Banner) {
        val log = Timber.tag(TAG)
        log.d("Call openCustomPhoto")

        // The photo and video branches differ only in the number passed to
        // NewCreationDetailActivity.launch: 1 here and 2 for video.
        NewCreationDetailActivity.launch(context, 1)
    }

    /**
     * 打开自定义视频
     */
    fun openCustomVideo(context: Context, template: Banner) {
        val log = Timber.tag(TAG)
        log.d("Call openCustomVideo")

        NewCreationDetailActivity.launch(context, 2)
    }

    /**
     * 打开网页
     */
    fun openWebsite(context: Context, template: Banner) {
        val url = template.value
        // With no URL there is no page to load, so the tap is logged and nothing opens.
        if (url.isEmpty()) {
            Timber.tag(TAG).d("Call openWebsite url is empty, skip launch")
            return
        }
        Timber.tag(TAG).d("Call openWebsite url=$url")
        WebViewActivity.launch(context, url, showToolbar = false)
    }

    /**
     * 打开特殊优惠页面
     */
    fun openSpecialOffer(context: Context, template: Banner) {
        val value = template.value
        // 未指定时默认使用 yearly
        val defaultSku = value.ifEmpty { "yearly" }

        Timber.tag(TAG).d("Call openSpecialOffer defaultSku=$defaultSku")
        // Both subscription paths pass "home_banner" as the source. For example, a banner with an
        // empty value opens the "yearly" plan, while a value of "monthly" opens "monthly".
        SubscribeActivity.launchWithPlan(context, "home_banner", defaultSku)
    }

    /**
     * 打开订阅页面
     */
    private fun openSubscription(context: Context) {
        Timber.tag(TAG).d("Call openSubscription")
        SubscribeActivity.launch(context, "home_banner")
    }

    /**
     * 打开分类模板列表
     */
    private fun openCategory(context: Context, template: Banner) {
        val categoryName = template.value
        // Unlike openTemplates, an empty name does not fall back to the unfiltered list, and the
        // tap is dropped.
        if (categoryName.isEmpty()) {
            Timber.tag(TAG).d("Call openCategory categoryName is empty, skip launch")
            return
        }
        Timber.tag(TAG).d("Call openCategory categoryName=$categoryName")
        val intent = Intent(context, TemplateListActivity::class.java)
        // This is the same extra key that openTemplates uses, so both types open the same list for
        // the same value.
        intent.putExtra("category_name", categoryName)
        context.startActivity(intent)
    }

    /**
     * 打开指定分类模板列表
     */
    fun openTemplates(context: Context, template: Banner) {
        Timber.tag(TAG).d("Call openTemplates extraData=${template.value}")
        val intent = Intent(context, TemplateListActivity::class.java)
        // The extra is added only when a value is set, so an empty value opens the list with no
        // category extra at all.
        if (template.value.isNotEmpty()) {
            intent.putExtra("category_name", template.value)
        }
        context.startActivity(intent)
    }

    /**
     * 打开首页
     */
    private fun openHome(context: Context) {
        Timber.tag(TAG).d("Call openHome")
        MainActivity.launch(context)
    }
}

/*
 * Supplies the fixed event-name strings for analytics: account login, registration and logout;
 * face-swap start, success and failure; model download outcomes and initialisation; template
 * viewing, selection and download; credit spending, purchase and shortage; the subscription flow;
 * and generic page views, button clicks, sharing and result saving. Each value is the constant's
 * name in lowercase snake_case, so a new event should keep that pattern to match the existing
 * ones. Face swaps and model downloads each get a start event plus separate success and failure
 * events rather than one event carrying a status. The class holds no behaviour, and the keys that
 * go with these events are defined in AnalyticsParams.
 */
package com.cynorel.faceflare.analytics;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * 事件名称常量
 */
@StabilityInferred(parameters = 1)
public final class AnalyticsEvents {
    
    /**
     * 用户登录
     */
    @NotNull
    public static final String USER_LOGIN = "user_login";
    
    /**
     * 用户注册
     */
    @NotNull
    public static final String USER_REGISTER = "user_register";
    
    /**
     * 用户登出
     */
    @NotNull
    public static final String USER_LOGOUT = "user_logout";
    
    /**
     * 换脸操作 - 开始
     */
    @NotNull
    public static final String FACE_SWAP_START = "face_swap_start";
    
    /**
     * 换脸操作 - 成功
     */
    @NotNull
    public static final String FACE_SWAP_SUCCESS = "face_swap_success";
    
    /**
     * 换脸操作 - 失败
     */
    @NotNull
    public static final String FACE_SWAP_FAILED = "face_swap_failed";
    
    /**
     * 模型下载开始
     */
    @NotNull
    public static final String MODEL_DOWNLOAD_START = "model_download_start";
    
    /**
     * 模型下载成功
     */
    @NotNull
    public static final String MODEL_DOWNLOAD_SUCCESS = "model_download_success";
    
    /**
     * 模型下载失败
     */
    @NotNull
    public static final String MODEL_DOWNLOAD_FAILED = "model_download_failed";
    
    /**
     * 模型初始化完成
     */
    @NotNull
    public static final String MODEL_INIT_COMPLETE = "model_init_complete";
    
    /**
     * 换脸模板浏览
     */
    @NotNull
    public static final String TEMPLATE_VIEW = "template_view";
    
    /**
     * 选择换脸模板
     */
    @NotNull
    public static final String TEMPLATE_SELECT = "template_select";
    
    /**
     * 下载换脸模板
     */
    @NotNull
    public static final String TEMPLATE_DOWNLOAD = "template_download";
    
    /**
     * 消耗积分
     */
    @NotNull
    public static final String CREDITS_CONSUME = "credits_consume";
    
    /**
     * 购买积分
     */
    @NotNull
    public static final String CREDITS_PURCHASE = "credits_purchase";
    
    /**
     * 积分不足
     */
    @NotNull
    public static final String CREDITS_INSUFFICIENT = "credits_insufficient";
    
    /**
     * 订阅页面浏览
     */
    @NotNull
    public static final String SUBSCRIPTION_VIEW = "subscription_view";
    
    /**
     * 开始订阅
     */
    @NotNull
    public static final String SUBSCRIPTION_START = "subscription_start";
    
    /**
     * 订阅成功
     */
    @NotNull
    public static final String SUBSCRIPTION_SUCCESS = "subscription_success";
    
    /**
     * 取消订阅
     */
    @NotNull
    public static final String SUBSCRIPTION_CANCEL = "subscription_cancel";
    
    /**
     * 页面浏览
     */
    @NotNull
    public static final String PAGE_VIEW = "page_view";
    
    /**
     * 按钮点击
     */
    @NotNull
    public static final String BUTTON_CLICK = "button_click";
    
    /**
     * 内容分享
     */
    @NotNull
    public static final String CONTENT_SHARE = "content_share";
    
    /**
     * 保存结果
     */
    @NotNull
    public static final String RESULT_SAVE = "result_save";

    public static final int STABLE = 0;

    /**
     * Single shared instance created when the class loads; every constant is static, so reading a
     * name never needs it, and it holds no state of its own.
     */
    @NotNull
    public static final AnalyticsEvents INSTANCE = new AnalyticsEvents();
}

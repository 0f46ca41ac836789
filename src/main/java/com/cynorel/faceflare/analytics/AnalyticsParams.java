/*
 * Supplies the parameter keys attached to analytics events: user and timestamp, page and button
 * names, content and swap type, template identity and category, timings, error details, download
 * details, model state, credit amounts and balance, subscription product and pricing, and share
 * platform. Values are the constant names in lowercase snake_case. Each doc-comment heading labels
 * a group, and the uncommented constants after it belong to that same group.
 */
package com.cynorel.faceflare.analytics;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * 事件参数常量
 */
@StabilityInferred(parameters = 1)
public final class AnalyticsParams {
    
    /**
     * 用户 ID
     */
    @NotNull
    public static final String USER_ID = "user_id";
    
    /**
     * 通用参数
     */
    @NotNull
    public static final String TIMESTAMP = "timestamp";
    
    /**
     * 页面相关
     */
    @NotNull
    public static final String PAGE_NAME = "page_name";
    
    /**
     * 按钮相关
     */
    @NotNull
    public static final String BUTTON_NAME = "button_name";
    
    /**
     * 内容类型
     */
    @NotNull
    public static final String CONTENT_TYPE = "content_type";
    
    /**
     * 换脸类型
     */
    @NotNull
    public static final String SWAP_TYPE = "swap_type";
    
    /**
     * 模板相关
     */
    @NotNull
    public static final String TEMPLATE_ID = "template_id";
    
    @NotNull
    public static final String TEMPLATE_NAME = "template_name";
    
    @NotNull
    public static final String TEMPLATE_CATEGORY = "template_category";
    
    /**
     * 性能相关
     */
    @NotNull
    public static final String PROCESSING_TIME = "processing_time";
    
    @NotNull
    public static final String ERROR_CODE = "error_code";
    
    @NotNull
    public static final String ERROR_MESSAGE = "error_message";
    
    /**
     * 下载相关
     */
    @NotNull
    public static final String DOWNLOAD_TIME = "download_time";
    
    @NotNull
    public static final String DOWNLOAD_URL = "download_url";
    
    @NotNull
    public static final String FILE_SIZE = "file_size";
    
    /**
     * Failure reason is grouped with the download keys rather than with the error code and message
     * above.
     */
    @NotNull
    public static final String FAIL_REASON = "fail_reason";
    
    /**
     * 模型相关
     */
    @NotNull
    public static final String DOWNLOAD_REQUIRED = "download_required";
    
    @NotNull
    public static final String INIT_TIME = "init_time";
    
    /**
     * 积分相关
     */
    @NotNull
    public static final String CREDITS_AMOUNT = "credits_amount";
    
    /**
     * Kept apart from the amount key so that one event can carry both the change and the resulting
     * total.
     */
    @NotNull
    public static final String CREDITS_BALANCE = "credits_balance";
    
    @NotNull
    public static final String TRANSACTION_TYPE = "transaction_type";
    
    /**
     * 订阅相关
     */
    @NotNull
    public static final String PRODUCT_ID = "product_id";
    
    @NotNull
    public static final String SUBSCRIPTION_TYPE = "subscription_type";
    
    /**
     * Price and currency are separate keys, so a price value carries no currency of its own.
     */
    @NotNull
    public static final String PRICE = "price";
    
    @NotNull
    public static final String CURRENCY = "currency";
    
    /**
     * 分享相关
     */
    @NotNull
    public static final String SHARE_PLATFORM = "share_platform";

    public static final int STABLE = 0;

    /**
     * Single shared instance; the constants are static, so it is not needed to read them.
     */
    @NotNull
    public static final AnalyticsParams INSTANCE = new AnalyticsParams();
}

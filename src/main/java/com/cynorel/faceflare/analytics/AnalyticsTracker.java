package com.cynorel.faceflare.analytics;

import android.content.Context;

import java.util.Map;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 分析追踪器接口
 */
public interface AnalyticsTracker {

    /**
     * trackPageView 的默认参数版本：位 2 置位时使用空参数表
     */
    static void trackPageView$default(AnalyticsTracker tracker, String pageName, Map params, int mask, Object marker) {
        // A non-null marker means a super call with default arguments, which this helper rejects.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trackPageView");
        }
        // Bit 2 of the mask marks params as omitted. Mask 2 sends an empty map and ignores params,
        // while mask 0 passes params through.
        tracker.trackPageView(pageName, (mask & 2) != 0 ? MapsKt.emptyMap() : params);
    }

    /**
     * initialize 的默认参数版本：位 2 置位时使用空配置
     */
    static void initialize$default(AnalyticsTracker tracker, Context context, Map config, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: initialize");
        }
        // Same mask rule as trackPageView: with bit 2 set, config is replaced by an empty map
        // whatever was passed.
        tracker.initialize(context, (mask & 2) != 0 ? MapsKt.emptyMap() : config);
    }
    
    /**
     * 获取当前会话 ID
     */
    @NotNull
    String getSessionId();
    
    /**
     * 初始化追踪器
     * @param context Application Context
     * @param config 配置参数
     */
    void initialize(@NotNull Context context, @NotNull Map<String, ? extends Object> config);
    
    /**
     * 记录页面浏览
     * @param pageName 页面名称
     * @param params 附加参数
     */
    void trackPageView(@NotNull String pageName, @NotNull Map<String, ? extends Object> params);
    
    /**
     * 设置用户 ID
     * @param userId 用户 ID
     */
    void setUserId(@Nullable String userId);
    
    /**
     * 设置用户属性
     * @param properties 用户属性
     */
    void setUserProperties(@NotNull Map<String, ? extends Object> properties);
    
    /**
     * 设置用户
     */
    void setUser(@NotNull UserProperties properties);
    
    /**
     * 立即发送所有待发送的数据
     */
    void flush();
    
    /**
     * 启用/禁用分析
     */
    void setEnabled(boolean enabled);
    
    /**
     * 重置用户数据
     */
    void reset();
    
    /**
     * 是否启用
     */
    boolean isEnabled();
    
    /**
     * 设置监听器
     */
    void setListener(@NotNull AnalyticsEvent listener);
}

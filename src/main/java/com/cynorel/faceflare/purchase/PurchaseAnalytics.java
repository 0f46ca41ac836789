/*
 * Sends the analytics event for the coin history page being shown.
 */
package com.cynorel.faceflare.purchase;

import com.cynorel.faceflare.analytics.AnalyticsManager;

import kotlin.collections.MapsKt;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * 金币记录页埋点。
 */
@StabilityInferred(parameters = 1)
public final class PurchaseAnalytics {
    public static final int $stable = 0;
    @NotNull
    public static final PurchaseAnalytics INSTANCE = new PurchaseAnalytics();

    /**
     * Uses a fixed event name with an empty map, so the event carries no parameters.
     */
    public void logCoinHistoryPageShown() {
        AnalyticsManager.INSTANCE.trackNamedEvent("page_show_coin_history",
                MapsKt.emptyMap());
    }
}

/*
 * Defines the store product ID strings for subscriptions and credit packs. Each subs_ SKU is
 * paired with an offer ID of matching name. The static getters return the same constants.
 */
package com.cynorel.faceflare.purchase;

import org.jetbrains.annotations.NotNull;

/**
 * 订阅与金币商品 ID 定义。
 */
public final class ProductIds {
    /**
     * The weekly and yearly plans each have a regular and a discount SKU, and each SKU has its own
     * offer ID.
     */
    @NotNull
    public static final String proYearlyDiscountSku = "subs_pro_yearly_discount_0724";
    @NotNull
    public static final String yearlyDiscountOfferId = "yearly-discount-0724";
    @NotNull
    public static final String proWeeklyDiscountSku = "subs_pro_weekly_discount_0724";
    @NotNull
    public static final String weeklyDiscountOfferId = "weekly-discount-0724";
    /**
     * Credit packs carry no offer ID. Only the 40 and 100 packs have discount variants.
     */
    @NotNull
    public static final String credits5Sku = "inapp_credits_5_0127";
    @NotNull
    public static final String credits20Sku = "inapp_credits_20_0127";
    @NotNull
    public static final String credits40Sku = "inapp_credits_40_0127";
    @NotNull
    public static final String credits100Sku = "inapp_credits_100_0127";
    @NotNull
    public static final String credits40DiscountSku = "inapp_credits_40_discount_0127";
    @NotNull
    public static final String credits100DiscountSku = "inapp_credits_100_discount_0127";
    @NotNull
    public static final String proYearlySku = "subs_pro_yearly_0805";
    @NotNull
    public static final String proWeeklySku = "subs_pro_weekly_0805";
    @NotNull
    public static final String yearlyOfferId = "yearly-0805";
    @NotNull
    public static final String weeklyOfferId = "weekly-0805";

    /**
     * Each getter simply returns its constant, so it always gives the same string as reading the
     * field directly.
     */
    @NotNull
    public static String getWeeklyOfferId() {
        return weeklyOfferId;
    }

    @NotNull
    public static String getWeeklyDiscountOfferId() {
        return weeklyDiscountOfferId;
    }

    @NotNull
    public static String getYearlyOfferId() {
        return yearlyOfferId;
    }

    @NotNull
    public static String getYearlyDiscountOfferId() {
        return yearlyDiscountOfferId;
    }

    @NotNull
    public static String getCredits100Sku() {
        return credits100Sku;
    }

    @NotNull
    public static String getCredits100DiscountSku() {
        return credits100DiscountSku;
    }

    @NotNull
    public static String getCredits20Sku() {
        return credits20Sku;
    }

    @NotNull
    public static String getCredits40Sku() {
        return credits40Sku;
    }

    @NotNull
    public static String getCredits40DiscountSku() {
        return credits40DiscountSku;
    }

    @NotNull
    public static String getCredits5Sku() {
        return credits5Sku;
    }

    @NotNull
    public static String getProWeeklySku() {
        return proWeeklySku;
    }

    @NotNull
    public static String getProWeeklyDiscountSku() {
        return proWeeklyDiscountSku;
    }

    @NotNull
    public static String getProYearlySku() {
        return proYearlySku;
    }

    @NotNull
    public static String getProYearlyDiscountSku() {
        return proYearlyDiscountSku;
    }
}

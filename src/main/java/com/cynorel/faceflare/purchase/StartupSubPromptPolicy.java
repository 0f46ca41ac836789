/*
 * Decides when to show the startup subscription prompt and, once regular prompts run out, a
 * one-time discount. All state lives in SPUtils under the four keys, so it survives restarts.
 * Callers must call incrementLaunchesSincePrompt on each launch and recordPromptShown after
 * showing, or the gates never open or never reset.
 */
package com.cynorel.faceflare.purchase;

import com.blankj.utilcode.util.SPUtils;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * 启动订阅弹窗频控策略：
 * - 最多弹出 5 次
 * - 上次弹出距今至少 3 天
 * - 上次弹出后至少启动 3 次
 */
@StabilityInferred(parameters = 1)
public final class StartupSubPromptPolicy {
    @NotNull
    public static final StartupSubPromptPolicy INSTANCE = new StartupSubPromptPolicy();

    @NotNull
    public static final String lastPromptTimeKey = "startup_sub_last_prompt_time";
    @NotNull
    public static final String promptCountKey = "startup_sub_prompt_count_total";
    @NotNull
    public static final String launchesSinceLastPromptKey = "startup_sub_launches_since_last_prompt";
    @NotNull
    public static final String discountOnceShownKey = "startup_sub_discount_once_shown";

    public static final int minLaunchesBetweenPrompts = 3;
    public static final int minDaysBetweenPrompts = 3;
    public static final int maxPromptCount = 5;
    public static final int $stable = 0;

    /**
     * Raises the total count, stamps the current time, and resets the launch counter to 0, so
     * three more launches are needed before the next prompt.
     */
    public static void recordPromptShown() {
        int promptCount = SPUtils.getInstance().getInt(promptCountKey, 0);
        SPUtils spUtils = SPUtils.getInstance();
        spUtils.put(promptCountKey, promptCount + 1);
        spUtils.put(lastPromptTimeKey, System.currentTimeMillis());
        spUtils.put(launchesSinceLastPromptKey, 0);
    }

    /**
     * The counter starts at 0 on a fresh install, so even the first prompt needs three recorded
     * launches.
     */
    public static void incrementLaunchesSincePrompt() {
        int launches = SPUtils.getInstance().getInt(launchesSinceLastPromptKey, 0);
        SPUtils.getInstance().put(launchesSinceLastPromptKey, launches + 1);
    }

    /**
     * Checks run from cheapest to most expensive, and the first failing rule returns false.
     * Subscribers are never prompted.
     */
    public static boolean shouldPrompt(boolean isSubscribed) {
        if (isSubscribed) {
            return false;
        }
        int promptCount = SPUtils.getInstance().getInt(promptCountKey, 0);
        if (promptCount >= maxPromptCount) {
            return false;
        }
        int launchesSinceLast = SPUtils.getInstance().getInt(launchesSinceLastPromptKey, 0);
        if (launchesSinceLast < minLaunchesBetweenPrompts) {
            return false;
        }
        long lastPromptTime = SPUtils.getInstance().getLong(lastPromptTimeKey, 0L);
        // A stored time of 0 means no prompt has been recorded, so the day gap is skipped.
        if (lastPromptTime != 0L) {
            long currentTime = System.currentTimeMillis();
            // Integer division floors, so 2.9 days counts as 2 and blocks, while exactly
            // 259,200,000 ms counts as 3 and passes. A clock set back gives a negative gap, which
            // also blocks.
            long daysBetween = (currentTime - lastPromptTime) / 86_400_000L;
            if (daysBetween < minDaysBetweenPrompts) {
                return false;
            }
        }
        return true;
    }

    /**
     * The discount is offered only to non-subscribers who have used all 5 regular prompts, and
     * only until markDiscountShown sets the flag.
     */
    public static boolean shouldShowDiscount(boolean isSubscribed) {
        if (isSubscribed) return false;
        if (!hasReachedPromptLimit()) return false;
        return !SPUtils.getInstance().getBoolean(discountOnceShownKey, false);
    }

    public static void markDiscountShown() {
        SPUtils.getInstance().put(discountOnceShownKey, true);
    }

    /**
     * Shares the same threshold as shouldPrompt, so the discount becomes available exactly when
     * regular prompts stop.
     */
    public static boolean hasReachedPromptLimit() {
        return SPUtils.getInstance().getInt(promptCountKey, 0) >= maxPromptCount;
    }
}

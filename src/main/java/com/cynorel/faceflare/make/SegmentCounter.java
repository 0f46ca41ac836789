/*
 * Turns a video duration into a segment count, with longer segments for pro users and doubled
 * counts when a master track is present.
 */
package com.cynorel.faceflare.make;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * 按视频时长计算分段数量。
 */
@StabilityInferred(parameters = 1)
public final class SegmentCounter {
    public static final int minSegmentCount = 1;
    public static final int $stable = 0;

    @NotNull
    public static final SegmentCounter INSTANCE = new SegmentCounter();

    /**
     * Pro uses 15 s segments and others use 10 s. For 25,999 ms the duration becomes 25 s, so
     * non-pro gives ceil(2.5) = 3 (6 with a master) and pro gives ceil(1.67) = 2.
     */
    public static int countSegments(long videoDurationMs, boolean pro, boolean hasMaster) {
        double segmentDuration = pro ? 15.0 : 10.0;
        // 时长先按整秒截断，再按分段时长向上取整
        int masterSegments = (int) Math.ceil(Math.max(videoDurationMs, 0L) / 1000L / segmentDuration);
        // A zero or negative duration gives 0 segments, which is raised here to the minimum of 1.
        masterSegments = Math.max(masterSegments, 1);
        return hasMaster ? masterSegments * 2 : masterSegments;
    }
}

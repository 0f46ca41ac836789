/*
 * Keeps process-wide performance counters in static atomic longs, which reset zeroes and
 * buildReport turns into a multi-line snapshot with per-frame averages; formatDuration renders a
 * millisecond count as minutes, seconds and milliseconds. The counters are static, so every caller
 * shares them, while reset, buildReport and formatDuration are reached through the single
 * INSTANCE.
 */
package com.cynorel.faceflare.utils;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class PerfMonitor {

    public static final long THRESHOLD_HIGH_MS = 500L;
    public static final long THRESHOLD_LOW_MS = 140L;
    public static final long TARGET_FRAME_MS = 360L;

    @NotNull
    public static final PerfMonitor INSTANCE = new PerfMonitor();

    // 统计数据（线程安全）
    @NotNull
    public static final AtomicLong eventCount = new AtomicLong(0L);
    @NotNull
    public static final AtomicLong frameCount = new AtomicLong(0L);
    @NotNull
    public static final AtomicLong extractTotalMs = new AtomicLong(0L);
    @NotNull
    public static final AtomicLong processTotalMs = new AtomicLong(0L);

    public static final int $stable;

    static {
        $stable = 8;
    }

    public static void recordEvent(long durationMs, int faceNum) {}

    public final void recordFrame(
        long extractMs,
        long processMs,
        int faceNum,
        long mouthX,
        long mouthY,
        long frameSize,
        float distance
    ) {}

    public static void recordExtractTime(long extractMs) {}

    public static void recordProcessTime(long processMs) {}

    /**
     * 重置统计数据
     */
    public final void reset() {
        eventCount.set(0L);
        frameCount.set(0L);
        extractTotalMs.set(0L);
        processTotalMs.set(0L);
    }

    public static void flush() {}

    /**
     * 获取当前性能报告字符串
     */
    @NotNull
    public final String buildReport() {
        // The frame count is read once so both averages divide by the same value; with no frames
        // both averages print 0 instead of dividing by zero, and division truncates, so 250 ms
        // over 4 frames shows 62. trimIndent strips the shared leading indentation and the blank
        // first and last lines.
        long frames = frameCount.get();
        return StringsKt.trimIndent("\n            \u5f53\u524d\u6027\u80fd\u5feb\u7167:\n            \u5df2\u5904\u7406\u5e27\u6570: "
                + frames + "\n            \u5e73\u5747\u63d0\u53d6\u65f6\u95f4: " + (frames > 0L ? extractTotalMs.get() / frames : 0L)
                + "ms/\u5e27\n            \u5e73\u5747\u5904\u7406\u65f6\u95f4: " + (frames > 0L ? processTotalMs.get() / frames : 0L)
                + "ms/\u5e27\n            \u7d2f\u8ba1\u63d0\u53d6\u65f6\u95f4: " + extractTotalMs.get()
                + "ms\n            \u7d2f\u8ba1\u5904\u7406\u65f6\u95f4: " + processTotalMs.get() + "ms\n        ");
    }

    /**
     * 格式化时间为可读字符串（分秒毫秒）
     * @param ms 毫秒数
     * @return 格式化字符串
     */
    public final String formatDuration(long ms) {
        // Example: 125300 gives minutes 2, seconds 5 and millis 300; a whole-minute value still
        // prints its zero seconds, and a negative input such as -1500 fails both checks and
        // returns only -500ms.
        long minutes = ms / 60000;
        long seconds = (ms % 60000) / 1000;
        long millis = ms % 1000;

        if (minutes > 0L) {
            return minutes + "\u5206" + seconds + "\u79d2" + millis + "ms";
        }
        if (seconds > 0L) {
            return seconds + "\u79d2" + millis + "ms";
        }
        return millis + "ms";
    }
}

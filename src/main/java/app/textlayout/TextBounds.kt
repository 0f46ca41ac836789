/*
 * Measures the pixel bounds of a character range. When metric-affecting spans are present, the
 * range is split at their boundaries so that each run is measured with a paint changed by its own
 * spans. Run bounds are joined by adding widths and widening the vertical extent, while text
 * without such spans is measured in one pass. On API 29 and newer, measuring uses the CharSequence
 * overload; before that, it uses a String copy.
 */
package app.textlayout

import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import kotlin.math.max
import kotlin.math.min

private fun unionRect(
    rect: Rect,
    other: Rect,
) {
    // Runs sit side by side, so widths add while top and bottom take the extremes; for example,
    // starting from an empty rect, runs 12 wide with top -10 and 8 wide with top -14 give right 20
    // and top -14.
    rect.right += other.width()
    rect.top = min(rect.top, other.top)
    rect.bottom = max(rect.bottom, other.bottom)
}

private fun getTextBoundsCompat(
    paint: Paint,
    cs: CharSequence,
    start: Int,
    end: Int,
    bounds: Rect,
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        getTextBoundsApi29(paint, cs, start, end, bounds)
    } else {
        @Suppress("UseKtx")
        paint.getTextBounds(cs.toString(), start, end, bounds)
    }
}

internal fun measureTextBounds(
    paint: TextPaint,
    s: CharSequence,
    start: Int,
    end: Int,
): Rect {
    if (s is Spanned) {
        if (hasSpansOfType(s, MetricAffectingSpan::class.java, start, end)) {
            // measure each span run with its own metrics and join the bounds
            val measuredRect = Rect()
            val rectCache = Rect()
            val textPaint = TextPaint()
            var i = start
            while (i < end) {
                val next =
                    s.nextSpanTransition(
                        i,
                        end,
                        MetricAffectingSpan::class.java,
                    )
                val spans =
                    s.getSpans(
                        i,
                        next,
                        MetricAffectingSpan::class.java,
                    )
                // Resets to the base paint for each run so that a span applied to the previous run
                // does not carry over.
                textPaint.set(paint)
                for (span in spans) {
                    // Empty spans cover no characters, so they must not alter this run's metrics.
                    if (s.getSpanStart(span) != s.getSpanEnd(span)) {
                        span.updateMeasureState(textPaint)
                    }
                }
                getTextBoundsCompat(textPaint, s, i, next, rectCache)
                unionRect(measuredRect, rectCache)
                i = next
            }
            return measuredRect
        }
    }
    // no metric affecting span: measure the whole range in one pass
    return getTextBounds(paint, s, start, end)
}

internal fun getTextBounds(
    paint: Paint,
    s: CharSequence,
    start: Int,
    end: Int,
): Rect {
    val rect = Rect()
    getTextBoundsCompat(paint, s, start, end, rect)
    return rect
}

@androidx.annotation.RequiresApi(Build.VERSION_CODES.Q)
private fun getTextBoundsApi29(paint: Paint, cs: CharSequence, start: Int, end: Int, bounds: Rect) =
    paint.getTextBounds(cs, start, end, bounds)

// True when a span of the type starts, ends or covers any part of [start, end).
private fun hasSpansOfType(s: Spanned, type: Class<*>, start: Int, end: Int): Boolean =
    s.nextSpanTransition(start - 1, end, type) != end

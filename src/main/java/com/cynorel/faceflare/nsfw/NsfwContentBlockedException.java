/*
 * A checked exception with no added fields or constructors, used to report blocked NSFW content.
 */
package com.cynorel.faceflare.nsfw;

import androidx.compose.runtime.internal.StabilityInferred;

/**
 * 内容因 NSFW 被拦截时抛出的异常。
 */
@StabilityInferred(parameters = 0)
public final class NsfwContentBlockedException extends Exception {
    public static final int $stable = 8;
}

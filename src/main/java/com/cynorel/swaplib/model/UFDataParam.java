/*
 * Mutable, serializable holder with the same fields as FrameInfo: width, height, format, stride
 * and a nullable byte buffer, all accessed through plain getters and setters with no checks. The
 * ints stay 0 and the buffer null until set.
 */
package com.cynorel.swaplib.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@Keep
public final class UFDataParam implements Serializable {
    private int width;
    private int height;

    @Nullable
    private byte[] pCache;

    private int format;


    private int stride;

    public final int getFormat() {
        return format;
    }

    public final int getHeight() {
        return height;
    }

    @Nullable
    public final byte[] getPCache() {
        return pCache;
    }

    public final int getStride() {
        return stride;
    }

    public final int getWidth() {
        return width;
    }

    public final void setFormat(int format) {
        this.format = format;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Keeps a reference to the caller's array rather than copying it.
     */
    public final void setPCache(@Nullable byte[] pCache) {
        this.pCache = pCache;
    }

    public final void setStride(int stride) {
        this.stride = stride;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}

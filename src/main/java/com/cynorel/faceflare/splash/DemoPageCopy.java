/*
 * Immutable value holding four int resource ids for one demo page: a title, a description, and two
 * raw video resources, the original and the effect version. Equality and hashing use all four
 * fields, copy builds a new instance with chosen fields replaced, and the componentN methods and
 * getters are plain field reads.
 */
package com.cynorel.faceflare.splash;

import androidx.annotation.RawRes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DemoPageCopy {
    public final int titleRes;
    public final int descriptionRes;
    public final int originalVideoRes;
    public final int effectVideoRes;

    public DemoPageCopy(int titleRes, int descriptionRes, @RawRes int originalVideoRes, @RawRes int effectVideoRes) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.originalVideoRes = originalVideoRes;
        this.effectVideoRes = effectVideoRes;
    }

    /**
     * Each mask bit marks an argument to ignore and take from original instead: bit 1 titleRes, 2
     * descriptionRes, 4 originalVideoRes, 8 effectVideoRes; marker is not read. For example, mask
     * 5 with arguments (7, 8, 9, 10) keeps original's title and original video and takes 8 and 10
     * for the other two.
     */
    public static DemoPageCopy copy$default(DemoPageCopy original, int titleRes, int descriptionRes, int originalVideoRes, int effectVideoRes, int mask, Object marker) {
        if ((mask & 1) != 0) {
            titleRes = original.titleRes;
        }

        if ((mask & 2) != 0) {
            descriptionRes = original.descriptionRes;
        }

        if ((mask & 4) != 0) {
            originalVideoRes = original.originalVideoRes;
        }

        if ((mask & 8) != 0) {
            effectVideoRes = original.effectVideoRes;
        }

        return original.copy(titleRes, descriptionRes, originalVideoRes, effectVideoRes);
    }

    public final int component1() {
        return this.titleRes;
    }

    public final int component2() {
        return this.descriptionRes;
    }

    public final int component3() {
        return this.originalVideoRes;
    }

    public final int component4() {
        return this.effectVideoRes;
    }

    /**
     * Always returns a new instance; the receiver's fields are not read, so all four values come
     * from the arguments.
     */
    @NotNull
    public final DemoPageCopy copy(int titleRes, int descriptionRes, @RawRes int originalVideoRes, @RawRes int effectVideoRes) {
        return new DemoPageCopy(titleRes, descriptionRes, originalVideoRes, effectVideoRes);
    }

    public final int getDescriptionRes() {
        return this.descriptionRes;
    }

    public final int getEffectVideoRes() {
        return this.effectVideoRes;
    }

    public final int getOriginalVideoRes() {
        return this.originalVideoRes;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DemoPageCopy)) {
            return false;
        } else {
            DemoPageCopy that = (DemoPageCopy)other;
            if (this.titleRes != that.titleRes) {
                return false;
            } else if (this.descriptionRes != that.descriptionRes) {
                return false;
            } else if (this.originalVideoRes != that.originalVideoRes) {
                return false;
            } else {
                return this.effectVideoRes == that.effectVideoRes;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the four fields in the same order as equals with multiplier 31, so equal pages
        // hash alike; for ids 1, 2, 3, 4 it gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((Integer.hashCode(this.titleRes) * 31 + Integer.hashCode(this.descriptionRes)) * 31 + Integer.hashCode(this.originalVideoRes)) * 31 + Integer.hashCode(this.effectVideoRes);
    }

    @Override
    @NotNull
    public String toString() {
        return "FaceSwapDemoPageCopy(titleRes=" + this.titleRes + ", descriptionRes=" + this.descriptionRes + ", originalVideoRes=" + this.originalVideoRes + ", effectVideoRes=" + this.effectVideoRes + ")";
    }
}

/*
 * Mutable, serializable record of a face count plus a rectangle int array and two landmark float
 * arrays, each nullable with a plain getter and setter. Nothing ties faceNum to the array lengths;
 * the setters store whatever they are given.
 */
package com.cynorel.swaplib.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@Keep
public final class UltraFaceInfo implements Serializable {

    private int faceNum;
    @Nullable
    private int[] faceRect;
    @Nullable
    private float[] faceLandmark;
    @Nullable
    private float[] maxFaceLandmark;

    @Nullable
    public final float[] getFaceLandmark() {
        return faceLandmark;
    }

    public final int getFaceNum() {
        return faceNum;
    }

    @Nullable
    public final int[] getFaceRect() {
        return faceRect;
    }

    @Nullable
    public final float[] getMaxFaceLandmark() {
        return maxFaceLandmark;
    }

    /**
     * The array is kept by reference, so the caller and this object see each other's later
     * changes.
     */
    public final void setFaceLandmark(@Nullable float[] faceLandmark) {
        this.faceLandmark = faceLandmark;
    }

    public final void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    public final void setFaceRect(@Nullable int[] faceRect) {
        this.faceRect = faceRect;
    }

    public final void setMaxFaceLandmark(@Nullable float[] maxFaceLandmark) {
        this.maxFaceLandmark = maxFaceLandmark;
    }
}
